/*
 * Mutable request made of header strings, all empty by default, and two line lists that start
 * empty and can be appended to in place.
 */
package Model

class EncomendasRequestDto {
    var armazemFilial: String = ""
    var tipo: String = ""
    var armazem: String = ""
    var cliente: String = ""
    var operador: String = ""
    var info: String = ""
    var carga: String = ""
    var descarga: String = ""
    var expedicao: String = ""
    var dataExpedicao: String = ""
    var requisicao: String = ""
    var encomendaLinhas: MutableList<EncomendasLinDto> = mutableListOf()
    var encomendaLinhasArmazem: MutableList<EncomendasArmazemDto> = mutableListOf()
}
