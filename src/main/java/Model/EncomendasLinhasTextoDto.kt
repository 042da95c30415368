/*
 * Holds one mutable designacao string, empty by default.
 */
package Model

class EncomendasLinhasTextoDto {
    var designacao: String = ""
}
