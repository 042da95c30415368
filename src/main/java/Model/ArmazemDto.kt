/*
 * Warehouse record that Gson fills from the getArmazem reply in ListaArmazens.
 */
package Model

class ArmazemDto {
    var codigo: String = ""
    var nome: String = ""
    var abreviatura: String = ""
    var filial: String = ""
}
