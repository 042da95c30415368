/*
 * Shows the invoices of the saved branch and the lines of an invoice picked from that list.
 * onCreate asks getFaturas for the filial; the two adapters report taps through a local broadcast
 * on "custom-message", and the receiver either opens Classificacoes for an item starting with LONG
 * or asks getLinhasFatura. Both replies go to mostra, which fills the RecyclerView matching its
 * flag.
 */
package com.example.teste

import Connection.Connection
import Model.EncomendasCabDto
import Model.EncomendasLinDto
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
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

        // The receiver property is initialized when the Activity is constructed, before onCreate,
        // so it exists here though declared further down.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter("custom-message"))

        // filial is the second part of the saved armazem, e.g. "3|1" gives "1"; a value without
        // "|" throws.
        val filial = SharedPreference(this).getValueString("armazem")!!.split("|")[1]
        ChamadaServico(this) { output -> mostra(output, false) }.execute(Connection("getFaturas", listOf("filial|$filial"), null))
    }

    /**
     * Broadcasts sent while the screen is stopped are not received; onRestart registers again when
     * it comes back.
     */
    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    override fun onRestart() {
        super.onRestart()
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter("custom-message"))
    }

    /**
     * LocalBroadcastManager holds the receiver, which refers to this Activity, until it is
     * unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    // AdapterListaEncomendas envia o número da fatura; AdapterFaturas envia "LONG"+código de barras
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent?) {
            // A missing intent or extra becomes the text "null", which takes the else branch as an
            // invoice number.
            val item = intent?.getStringExtra("item").toString()
            if (item.startsWith("LONG")) {
                val i = Intent(this@ListaFaturas, Classificacoes::class.java)
                // Example: "LONG5601234" opens Classificacoes with codigoBarras "5601234".
                i.putExtra("codigoBarras", item.removePrefix("LONG"))
                startActivity(i)
            } else {
                // A missing tipo extra is sent as "tipo|null".
                val params = listOf("nrFatura|$item", "tipo|" + intent?.getStringExtra("tipo"))
                ChamadaServico(this@ListaFaturas) { output -> mostra(output, true) }.execute(Connection("getLinhasFatura", params, null))
            }
        }
    }

    // Mostra a lista de faturas, ou as linhas de uma fatura quando linhas é true
    private fun mostra(output: String, linhas: Boolean) {
        if (output == "erroRede") {
            Toast.makeText(this, "Erro de Rede", Toast.LENGTH_LONG).show()
            return
        }
        val gson = Gson()
        // Each reply sets a new layout manager and adapter, replacing what that RecyclerView
        // showed; invoices and lines use separate views, so picking an invoice keeps the invoice
        // list.
        if (linhas) {
            val linhasFatura: List<EncomendasLinDto> =
                gson.fromJson(output, object : TypeToken<List<EncomendasLinDto>>() {}.type)
            findViewById<RecyclerView>(R.id.listaLinhasFatura).apply {
                layoutManager = LinearLayoutManager(this@ListaFaturas)
                adapter = AdapterFaturas(this@ListaFaturas, linhasFatura)
            }
        } else {
            val faturas: List<EncomendasCabDto> =
                gson.fromJson(output, object : TypeToken<List<EncomendasCabDto>>() {}.type)
            findViewById<RecyclerView>(R.id.listaFaturas).apply {
                layoutManager = LinearLayoutManager(this@ListaFaturas)
                adapter = AdapterListaEncomendas(this@ListaFaturas, faturas)
            }
        }
    }
}
