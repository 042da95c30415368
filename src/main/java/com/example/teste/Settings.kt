/*
 * Lets the user choose a warehouse and a printer and saves the choice to shared preferences, where
 * Menu reads "armazem" and "armazemNome". onCreate starts two tasks, one for warehouses and one
 * for printers. Each task shows a blocking loading dialog, parses the JSON reply into a file-level
 * list and fills its spinner. The save button maps the chosen warehouse name back to its record in
 * armazens, so it finds a match only after the warehouse task has filled that list.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import Model.ArmazemDto
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.teste.databinding.ActivitySettingsBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference

// Armazéns e impressoras devolvidos pelo serviço, mostrados nos spinners
private var armazens: MutableList<ArmazemDto> = mutableListOf()
private var impressoras: MutableList<String> = mutableListOf()

class Settings : AppCompatActivity() {
    private lateinit var binding : ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both tasks start together, and both loading dialogs appear at once. AsyncTask.execute
        // runs background work one task at a time, so the printers are fetched after the
        // warehouses.
        var conn = Connection("getArmazem", null, null)
        getArmazens(this).execute(conn)

        conn =  Connection("getImpressoras", null, null)
        getImpressora(this).execute(conn)

        binding.btnGuardar.setOnClickListener {
            // The spinner shows only names, so the record is found by matching nome. If two
            // warehouses share a name, the first match wins. An empty spinner gives no selection
            // and leaves armazem null.
            var armazem  : ArmazemDto? = null
            for (arm in armazens){
                if(arm.nome == binding.positionSpinner.selectedItem){
                    armazem  = arm
                    break
                }
            }

            if (armazem == null) {
                Toast.makeText(this, "Por favor selecione um Armazém", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            var temp = SharedPreference(this)
            // Stored as codigo and filial joined by "|"; for example, codigo "01" and filial "2"
            // give "01|2". The abbreviation goes under "armazemNome" for Menu's label.
            temp.save("armazem", armazem.codigo + "|" + armazem.filial)
            temp.save("armazemNome", armazem.abreviatura)
            temp.save("impressora", binding.spinnerImpressora.selectedItem.toString())

            // Returns to the previous screen, where Menu refreshes its label in onResume.
            finish()
        }
    }
    // Loads the warehouse list into armazens and the warehouse spinner. It writes through
    // contexto.binding, so it must run after setContentView.
    class getArmazens(private val contexto : Settings): AsyncTask<Connection, Void, String>(){
        /**
         * Built when the task is constructed, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        val alert = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()

            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            // Not cancelable, so the user cannot close it while the request runs.
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            // Any exception, including a null body, leaves the "erroRede" sentinel for
            // onPostExecute.
            var json = "erroRede"

            try {
                json = call.execute().body!!.string()
            }catch (e : Exception){}

            return json
        }
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)

            try {
                val gson = Gson()
                val type = object : TypeToken<List<ArmazemDto>>() {}.type
                // Each reply replaces the whole list. Parsing the sentinel or any reply that is
                // not a JSON array throws, which skips the spinner update.
                armazens = gson.fromJson<MutableList<ArmazemDto>>(output, type)
                var lista = mutableListOf<String>()
                for (arm in armazens) {
                    lista.add(arm.nome)
                }

                val adapter3 = ArrayAdapter(
                    contexto,
                    android.R.layout.simple_spinner_item, lista
                )
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                contexto.binding.positionSpinner.adapter = adapter3
            }catch (e : Exception){
                // Only the sentinel gets a toast. Other parse failures pass silently and leave the
                // spinner as it was.
                if(output == "erroRede"){
                    val msg = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                    msg.show()
                }
            }

            // Reached after both success and failure, so the loading dialog always closes.
            alert.dismiss()
        }
    }
    // Follows the same flow as getArmazens, but parses a JSON list of printer names and shows them
    // directly in spinnerImpressora.
    class getImpressora(private val contexto : Settings): AsyncTask<Connection, Void, String>(){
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
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"

            try {
               json = call.execute().body!!.string()
            }catch (e : Exception){}

            return json
        }
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)

            try {
                val gson = Gson()
                val type = object : TypeToken<List<String>>() {}.type
                impressoras = gson.fromJson<MutableList<String>>(output, type)

                // The adapter wraps impressoras itself. The chosen item's text is what btnGuardar
                // saves under "impressora".
                val adapter3 = ArrayAdapter(
                    contexto,
                    android.R.layout.simple_spinner_item, impressoras
                )
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                contexto.binding.spinnerImpressora.adapter = adapter3
            }catch (e : Exception){
                if(output == "erroRede"){
                    val msg = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                    msg.show()
                }
            }

            alert.dismiss()
        }
    }
}
