/*
 * Mutable line record whose fields all start empty, zero or false; EncomendasRequestDto keeps a
 * list of these in encomendaLinhasArmazem.
 */
package Model

class EncomendasArmazemDto {
    var codigo: String = ""
    var artigo: Int = 0
    var codigo_Barras: String = ""
    var referencia: String = ""
    var descricao: String = ""
    var marca: String = ""
    var quantidade: Float = 0f
    var confirmados: Int = 0
    var stockOrigem: Float = 0f
    var stockOrigemFixo: Float = 0f
    var armazem_Origem: Int = 0
    var armazem_Destino: Int = 0
    var ordenaLinhasPicadas: Boolean = false
}
