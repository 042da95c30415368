/*
 * Mutable holder for one product's data: references, five price levels, stock quantities, dates,
 * barcode and flags. Every field has a zero, empty or false default, so a new instance is complete
 * before any value is assigned.
 */
package Model

class ProdutoDto {
    var id: Int = 0
    var referencia: String = ""
    var designacao: String = ""
    var marca: String = ""
    var familia: String = ""
    var subFamilia: String = ""
    var localizacao: String = ""
    var referencia1: String = ""
    var referencia2: String = ""
    var referencia3: String = ""
    var referencia4: String = ""
    var referencia5: String = ""
    /**
     * Prices are five separate Double fields, not a list.
     */
    var pvp1: Double = 0.0
    var pvp2: Double = 0.0
    var pvp3: Double = 0.0
    var pvp4: Double = 0.0
    var pvp5: Double = 0.0
    var stock: Float = 0f
    var stockArmazem: Float = 0f
    var falta: Float = 0f
    var requisicoes: Float = 0f
    /**
     * This is a Double, while the other stock quantities are Float.
     */
    var stockArrumado: Double = 0.0
    var stockAcerto: Float = 0f
    /**
     * Dates are plain strings and are not parsed here.
     */
    var dataEntrada: String = ""
    var dataSaida: String = ""
    var dataCriacao: String = ""
    var referenciaFornecedor: String = ""
    var precoMedio: Double = 0.0
    var precoUltimo: Double = 0.0
    var pvpComIva: Double = 0.0
    var codigoBarras: String = ""
    var precoCusto: Double = 0.0
    var unidade: String = ""
    var grupo: String = ""
    var suspenso: Boolean = false
    var qtArrumo: Int = 0
    var qtCodigosBarras: Int = 0
}
