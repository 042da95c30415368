/*
 * Saves the typed server address as URL and sends the operator code to the login service through
 * ChamadaServico. When the reply names an operator, it saves it as operador, opens Menu and
 * finishes, so Back does not return here.
 */
package com.example.teste

import Connection.Connection
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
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
        // Prefills the server address saved by an earlier login.
        val url = SharedPreference(this).getValueString("URL")
        if (url != null) {
            txtUrl.setText(url)
        }

        findViewById<Button>(R.id.btnEntrar).setOnClickListener {
            if (txtUrl.text.toString() == "" || txtOperador.text.toString() == "") {
                Toast.makeText(this, "Preencha o servidor e o operador", Toast.LENGTH_LONG).show()
            } else {
                // URL is saved before the request, so it is kept even when the login then fails.
                SharedPreference(this).save("URL", txtUrl.text.toString())
                val conn = Connection("login", listOf("utilizador|" + txtOperador.text.toString()), null)
                ChamadaServico(this) { output -> entrar(output) }.execute(conn)
            }
        }
    }

    private fun entrar(output: String) {
        if (output == "erroRede") {
            Toast.makeText(this, "Erro de Rede", Toast.LENGTH_LONG).show()
            return
        }
        // O operador vem como "id|nome", ou vazio quando não existe
        val operador = Gson().fromJson(output, String::class.java)
        if (operador.isNullOrEmpty()) {
            Toast.makeText(this, "Utilizador Inexistente", Toast.LENGTH_LONG).show()
        } else {
            // Other screens split this value on "|" and read the second part, so it must contain a
            // "|".
            SharedPreference(this).save("operador", operador)
            startActivity(Intent(this, Menu::class.java))
            finish()
        }
    }
}
