package com.example.teste

import Connection.Connection_2
import Connection.createCall
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import definicoes.SharedPreference

// Ecrã de entrada: endereço do servidor (host:porta) e código do operador
class Login : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val txtUrl = findViewById<EditText>(R.id.txtUrl)
        val txtOperador = findViewById<EditText>(R.id.txtOperador)
        val url = SharedPreference(this).getValueString("URL")
        if (url != null) {
            txtUrl.setText(url)
        }

        findViewById<Button>(R.id.btnEntrar).setOnClickListener {
            if (txtUrl.text.toString() == "" || txtOperador.text.toString() == "") {
                Toast.makeText(this, "Preencha o servidor e o operador", Toast.LENGTH_LONG).show()
            } else {
                SharedPreference(this).save("URL", txtUrl.text.toString())
                val conn = Connection_2("login", listOf("utilizador|" + txtOperador.text.toString()), null)
                login(this).execute(conn)
            }
        }
    }

    class login(private val contexto: Login) : AsyncTask<Connection_2, Void, String>() {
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
            if (output == "erroRede") {
                Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG).show()
                return
            }
            // O operador vem como "id|nome", ou vazio quando não existe
            val operador = Gson().fromJson(output, String::class.java)
            if (operador.isNullOrEmpty()) {
                Toast.makeText(contexto, "Utilizador Inexistente", Toast.LENGTH_LONG).show()
            } else {
                SharedPreference(contexto).save("operador", operador)
                contexto.startActivity(Intent(contexto, Menu::class.java))
                contexto.finish()
            }
        }
    }
}
