/*
 * Line record Gson builds from the getLinhasFatura reply, also listed in EncomendasRequestDto;
 * codbarras2 alone is nullable, and precoVenda is a BigDecimal starting at zero.
 */
package Model

import java.math.BigDecimal

class EncomendasLinDto {
    var codigo: String = ""
    var codigoBarras: String = ""
    var codbarras2: String? = null
    var referencia: String = ""
    var designacao: String = ""
    var descricao: String = ""
    var marca: String = ""
    var quantidade: Float = 0f
    var confirmados: Int = 0
    var movimentos: Int = 0
    var stock: Float = 0f
    var stockFixo: Float = 0f
    var precoVenda: BigDecimal = BigDecimal.ZERO
    var ordenaLinhasPicadas: Boolean = false
}
