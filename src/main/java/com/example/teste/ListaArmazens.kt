package com.example.teste

import Connection.Connection_2
import Connection.createCall
import Model.ArmazemDto
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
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

        getArmazens(this).execute(Connection_2("getArmazem", null, null))
    }

    class getArmazens(private val contexto: ListaArmazens) : AsyncTask<Connection_2, Void, String>() {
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
            // Todos os armazéns menos o do utilizador
            val armazemNome = SharedPreference(contexto).getValueString("armazemNome")
            val lista: List<ArmazemDto> = Gson().fromJson<List<ArmazemDto>>(
                output, object : TypeToken<List<ArmazemDto>>() {}.type
            ).filter { it.abreviatura != armazemNome }

            val listView = contexto.findViewById<ListView>(R.id.listaArmazens)
            listView.adapter = ArrayAdapter(contexto, android.R.layout.simple_list_item_1, lista.map { it.nome })
            listView.setOnItemClickListener { _, _, position, _ ->
                val intent = Intent(contexto, EncomendasArmazem::class.java)
                intent.putExtra("armazemDestino", lista[position].codigo.toInt())
                contexto.startActivity(intent)
            }
        }
    }
}
