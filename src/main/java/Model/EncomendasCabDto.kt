/*
 * Header record Gson builds from the getFaturas reply; ListaFaturas hands the list to
 * AdapterListaEncomendas.
 */
package Model

class EncomendasCabDto {
    var id: Int = 0
    var tipo: String = ""
    var cliente: String = ""
    var cor: Int = 0
    var parcialmenteSeparado: Boolean = false
    var prioritario: String? = null
    var urgente: String? = null
    var balcao: String? = null
    var stock: String? = null
}
