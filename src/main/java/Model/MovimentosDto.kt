/*
 * Pairs a linha string with an integer quantidade, defaulting empty and zero.
 */
package Model

class MovimentosDto {
    var linha: String = ""
    var quantidade: Int = 0
}
