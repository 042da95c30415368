/*
 * Builds an OkHttp call to the web service, reading its host and port from the stored "URL"
 * preference. The function name goes under the "Servico.svc" path, and each "nome|valor" parameter
 * becomes a query parameter. With no body the request is a GET, otherwise a POST. The caller still
 * has to execute or enqueue the returned Call. The Connection class just holds these three inputs.
 */
package Connection

import android.content.Context

import com.example.MyApplication

import definicoes.SharedPreference

import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

fun createCall(nomeFuncao: String, parametros: List<String>?, postBody: RequestBody?): Call {
    // A new client is created on every call; none is shared between requests.
    val client = OkHttpClient()
    var URL = ""
    var porta = 94
    val appContext: Context = MyApplication.getAppContext()
    // Stored server address has the form "host:port"
    val t = SharedPreference(appContext).getValueString("URL")
    if (t != null) {
        // For "srv:8080" this gives host "srv" and port 8080, and a value without ":" makes get(1)
        // throw.
        URL = t.split(":").get(0)
        porta = t.split(":").get(1).toInt()
    }

    var url: HttpUrl = HttpUrl.Builder()
        .scheme("http")
        .host(URL)
        .port(porta)
        .addPathSegment("Servico.svc")
        .addPathSegment(nomeFuncao)
        .build()

    if (parametros != null) {
        for (item in parametros) {
            // For "id|5" this adds ?id=5; any text after a second "|" is ignored.
            val nome = item.split("|")[0]
            val valor = item.split("|")[1]
            url = url.newBuilder().addQueryParameter(nome, valor).build()
        }
    }

    val request: Request

    // A null body means a GET request, and any body turns it into a POST.
    if (postBody == null)
        request = Request.Builder().url(url).build()
    else
        request = Request.Builder().url(url).post(postBody).build()

    return client.newCall(request)
}

// A call to the web service: the function's name, its "nome|valor" parameters and an optional body
class Connection(
    var nomeFuncao: String = "",
    var parametros: List<String>? = null,
    var body: RequestBody? = null
)
