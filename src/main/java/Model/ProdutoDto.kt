package Model

class ProdutoDto {
    var Id: Int = 0
    var Referencia: String = ""
    var Designacao: String = ""
    var Marca: String = ""
    var Familia: String = ""
    var SubFamilia: String = ""
    var Localizacao: String = ""
    var Referencia1: String = ""
    var Referencia2: String = ""
    var Referencia3: String = ""
    var Referencia4: String = ""
    var Referencia5: String = ""
    var Pvp1: Double = 0.0
    var Pvp2: Double = 0.0
    var Pvp3: Double = 0.0
    var Pvp4: Double = 0.0
    var Pvp5: Double = 0.0
    var Stock: Float = 0f
    var StockArmazem: Float = 0f
    var Falta: Float = 0f
    var Requisicoes: Float = 0f
    var StockArrumado: Double = 0.0
    var StockAcerto: Float = 0f
    var DataEntrada: String = ""
    var DataSaida: String = ""
    var DataCriacao: String = ""
    var ReferenciaFornecedor: String = ""
    var PrecoMedio: Double = 0.0
    var PrecoUltimo: Double = 0.0
    var PvpComIva: Double = 0.0
    var CodigoBarras: String = ""
    var PrecoCusto: Double = 0.0
    var Unidade: String = ""
    var Grupo: String = ""
    var Suspenso: Boolean = false
    var qtArrumo: Int = 0
    var qtCodigosBarras: Int = 0
}
