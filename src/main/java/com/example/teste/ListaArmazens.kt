/*
 * Fetches all warehouses through getArmazem when the screen opens, drops the one whose abreviatura
 * equals the saved armazemNome, shows the rest by nome and opens EncomendasArmazem for the tapped
 * one.
 */
package com.example.teste

import Connection.Connection
import Model.ArmazemDto
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference

// Escolha do armazém de destino das encomendas entre armazéns
class ListaArmazens : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_armazens)

        findViewById<TextView>(R.id.armazem).text =
            SharedPreference(this).getValueString("operador")!!.split("|")[1] + "" +
                    SharedPreference(this).getValueString("armazemNome")

        ChamadaServico(this) { output -> mostraArmazens(output) }.execute(Connection("getArmazem", null, null))
    }

    private fun mostraArmazens(output: String) {
        // On failure the list view is left without an adapter.
        if (output == "erroRede") {
            Toast.makeText(this, "Erro de Rede", Toast.LENGTH_LONG).show()
            return
        }
        // Todos os armazéns menos o do utilizador
        val armazemNome = SharedPreference(this).getValueString("armazemNome")
        // The TypeToken subclass keeps the List<ArmazemDto> element type at runtime, so Gson
        // builds ArmazemDto objects instead of maps.
        val lista: List<ArmazemDto> = Gson().fromJson<List<ArmazemDto>>(
            output, object : TypeToken<List<ArmazemDto>>() {}.type
        ).filter { it.abreviatura != armazemNome }

        val listView = findViewById<ListView>(R.id.listaArmazens)
        // The names come from the same filtered list, so a tapped position indexes lista directly.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, lista.map { it.nome })
        listView.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, EncomendasArmazem::class.java)
            // codigo must be a decimal integer string, e.g. "12" becomes extra 12; anything else
            // throws NumberFormatException.
            intent.putExtra("armazemDestino", lista[position].codigo.toInt())
            startActivity(intent)
        }
    }
}
