/*
 * Sends a barcode and quantity to the imprimeEtiquetas service with the saved printer and
 * warehouse code, then shows the reply as a toast. The Enter key and the keyboard's done action on
 * the barcode field, and the print button, all call imprimir, which clears the barcode field and
 * starts ChamadaServico; the reply goes to impressas. The saved operador and armazem values must
 * exist before this screen opens.
 */
package com.example.teste

import Connection.Connection
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import definicoes.SharedPreference

// Impressão de etiquetas de um artigo na impressora escolhida nas definições
class Etiquetas : AppCompatActivity() {
    private lateinit var txtCodigoBarras: EditText
    private lateinit var txtQuantidade: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window setup comes first because requestWindowFeature must run before
        // setContentView.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_etiquetas)

        // Shows the second "|"-separated part of the saved operador, e.g. "12|ops" gives "ops"; a
        // value without "|" makes this throw.
        findViewById<TextView>(R.id.armazem).text =
            SharedPreference(this).getValueString("operador")!!.split("|")[1] + "" +
                    SharedPreference(this).getValueString("armazemNome")

        txtCodigoBarras = findViewById(R.id.txtCodigoBarras)
        txtQuantidade = findViewById(R.id.txtQuantidade)
        txtCodigoBarras.requestFocus()

        txtCodigoBarras.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only ACTION_UP is handled, so one Enter press prints once instead of on both key
                // down and key up; returning true consumes it.
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    imprimir()
                    return true
                }
                return false
            }
        })

        txtCodigoBarras.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    imprimir()
                    return true
                }
                return false
            }
        })

        findViewById<Button>(R.id.btnImprimir).setOnClickListener { imprimir() }
    }

    fun imprimir() {
        val codBarras = txtCodigoBarras.text.toString()
        // An empty barcode does nothing; the field is cleared before the call, while the quantity
        // stays for the next label.
        if (codBarras != "") {
            txtCodigoBarras.setText("")
            // Each parameter is "key|value"; armazem sends only the first part of the saved value,
            // e.g. "3|1" sends "armazem|3", and the quantity goes as typed, even empty.
            val params = listOf(
                "codBarras|$codBarras",
                "quantidade|" + txtQuantidade.text.toString(),
                "impressora|" + SharedPreference(this).getValueString("impressora"),
                "armazem|" + SharedPreference(this).getValueString("armazem")!!.split("|")[0]
            )
            ChamadaServico(this) { output -> impressas(output) }.execute(Connection("imprimeEtiquetas", params, null))
        }
    }

    // A resposta é o número de etiquetas impressas; 0 quando o artigo não existe
    private fun impressas(output: String) {
        // Example: reply "5" shows "5 etiquetas impressas em" followed by the saved printer.
        val texto = when (output) {
            "erroRede" -> "Erro de Rede"
            "0" -> "Artigo Inexistente"
            else -> output + " etiquetas impressas em " + SharedPreference(this).getValueString("impressora")
        }
        Toast.makeText(this, texto, Toast.LENGTH_LONG).show()
    }
}
