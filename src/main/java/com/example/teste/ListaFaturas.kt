package com.example.teste

import Connection.Connection_2
import Connection.createCall
import Model.EncomendasCabDto
import Model.EncomendasLinDto
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference
import unnamed.AdapterFaturas
import unnamed.AdapterListaEncomendas

// Lista das faturas da filial e das linhas da fatura escolhida
class ListaFaturas : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_faturas)

        findViewById<TextView>(R.id.armazem).text =
            SharedPreference(this).getValueString("operador")!!.split("|")[1] + "" +
                    SharedPreference(this).getValueString("armazemNome")

        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter("custom-message"))

        val filial = SharedPreference(this).getValueString("armazem")!!.split("|")[1]
        getFaturas(this, false).execute(Connection_2("getFaturas", listOf("filial|$filial"), null))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    override fun onRestart() {
        super.onRestart()
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter("custom-message"))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    // AdapterListaEncomendas envia o número da fatura; AdapterFaturas envia "LONG"+código de barras
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent?) {
            val item = intent?.getStringExtra("item").toString()
            if (item.startsWith("LONG")) {
                val i = Intent(this@ListaFaturas, Classificacoes::class.java)
                i.putExtra("codigoBarras", item.removePrefix("LONG"))
                startActivity(i)
            } else {
                val params = listOf("nrFatura|$item", "tipo|" + intent?.getStringExtra("tipo"))
                getFaturas(this@ListaFaturas, true).execute(Connection_2("getLinhasFatura", params, null))
            }
        }
    }

    // Carrega a lista de faturas, ou as linhas de uma fatura quando linhas é true
    class getFaturas(private val contexto: ListaFaturas, private val linhas: Boolean) :
        AsyncTask<Connection_2, Void, String>() {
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
        override fun doInBackground(vararg conn: Connection_2): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                json = call.execute().body!!.string()
            } catch (e: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String) {
            super.onPostExecute(output)
            alert.dismiss()
            if (output == "erroRede") {
                Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG).show()
                return
            }
            val gson = Gson()
            if (linhas) {
                val linhasFatura: List<EncomendasLinDto> =
                    gson.fromJson(output, object : TypeToken<List<EncomendasLinDto>>() {}.type)
                contexto.findViewById<RecyclerView>(R.id.listaLinhasFatura).apply {
                    layoutManager = LinearLayoutManager(contexto)
                    adapter = AdapterFaturas(contexto, linhasFatura)
                }
            } else {
                val faturas: List<EncomendasCabDto> =
                    gson.fromJson(output, object : TypeToken<List<EncomendasCabDto>>() {}.type)
                contexto.findViewById<RecyclerView>(R.id.listaFaturas).apply {
                    layoutManager = LinearLayoutManager(contexto)
                    adapter = AdapterListaEncomendas(contexto, faturas)
                }
            }
        }
    }
}
