package Connection

import okhttp3.RequestBody

// A call to the web service: the function's name, its "nome|valor" parameters and an optional body
class Connection_2(
    var nomeFuncao: String = "",
    var parametros: List<String>? = null,
    var body: RequestBody? = null
)

// CriaEncomenda's name for the same class
typealias Connection = Connection_2
