/*
 * Runs one web-service call on a background thread behind a loading dialog that cannot be
 * dismissed. onPreExecute shows the dialog, doInBackground builds the call from the first
 * Connection's fields and returns the body text, and onPostExecute closes the dialog before
 * handing the text to resposta on the main thread.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import android.app.Activity
import android.os.AsyncTask
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog

// Chamada ao web service dos ecrãs Login, ListaArmazens, Etiquetas e ListaFaturas: mostra o popup de loading
// e entrega a resposta, ou "erroRede" quando a chamada falha
class ChamadaServico(private val contexto: Activity, private val resposta: (String) -> Unit) :
    AsyncTask<Connection, Void, String>() {
    val alert = AlertDialog.Builder(contexto).create()

    @Deprecated("Deprecated in Java")
    override fun onPreExecute() {
        super.onPreExecute()
        val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
        alert.setView(inflator)
        alert.setCancelable(false)
        alert.show()
    }

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg conn: Connection): String {
        // Any exception, including a missing body, leaves this value as the result.
        var json = "erroRede"
        try {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            json = call.execute().body!!.string()
        } catch (e: Exception) {
        }
        return json
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(output: String) {
        super.onPostExecute(output)
        alert.dismiss()
        resposta(output)
    }
}
