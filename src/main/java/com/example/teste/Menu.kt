/*
 * Shows the main menu: a label built from the saved "operador" and warehouse preferences, and
 * buttons that each open another screen, some only after Settings has saved a warehouse. onCreate
 * also sends the "verPrecoCusto" request for the current operator through the nested
 * verPrecosCusto task. That task stores the raw reply in shared preferences under the same key.
 * onResume rebuilds the label so that a warehouse picked in Settings shows up on return.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.teste.databinding.ActivityMenuBinding
import definicoes.SharedPreference

class Menu : AppCompatActivity() {
    /**
     * Set in onCreate before any listener is attached. onResume always runs after onCreate, so it
     * is initialised by then.
     */
    private lateinit var binding : ActivityMenuBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // requestWindowFeature must come before setContentView, which is why the window setup
        // precedes the inflate below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onCreate(savedInstanceState)
        binding = ActivityMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        var armazemUtilizador = ""
        // "operador" must hold at least two parts separated by "|", or these lines throw. Part 0
        // is sent as the operator in the request below, and part 1 starts the label. For example,
        // "u7|Loja " gives utilizador "u7" and the label "Loja ".
        val utilizador = SharedPreference(this).getValueString("operador")!!.split("|")[0]
        armazemUtilizador += SharedPreference(this).getValueString("operador")!!.split("|")[1]

        // The warehouse abbreviation saved by Settings is appended with no separator, so "Loja "
        // and "ARM1" show as "Loja ARM1". With no warehouse saved, only part 1 shows.
        if(SharedPreference(this).getValueString("armazemNome") != null){
            armazemUtilizador += SharedPreference(this).getValueString("armazemNome")
        }

        binding.operador.text = armazemUtilizador

        // Order creation opens only once Settings has saved an "armazem"; otherwise a long toast
        // points the user there. The same check guards the classifications, EC and MA buttons.
        binding.btnCriaEncomenda.setOnClickListener{
            val intent = Intent(this, CriaEncomenda::class.java)
            if(SharedPreference(this).getValueString("armazem") != null){
                intent.putExtra("pesquisa", "")
                startActivity(intent)
            } else {
                val msg = Toast.makeText(this, "Por favor selecione um Armazém, isto pode ser feito nas definições", Toast.LENGTH_LONG)
                // Toast.view can be null. In that case the toast shows with its default look and
                // only the red background and text colour are skipped.
                val view = msg.view
                if (view != null) {
                    view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.btnVermelho))
                    view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(this, R.color.fundoLinha1))
                }
                msg.show()
            }
        }

        binding.btnDefinicoes.setOnClickListener {
            // Settings opens only when the camera permission is already granted. Otherwise this
            // tap only asks for the camera and notification permissions with request code 123. A
            // later tap opens Settings once the camera is allowed, whatever the notification
            // answer.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.POST_NOTIFICATIONS
                    ),
                    123
                )
            } else {
                //Permission already granted
                val intent = Intent(this, Settings::class.java)
                intent.putExtra("pesquisa", "")
                startActivity(intent)
            }
        }

        binding.btnInventario.setOnClickListener {
            val intent = Intent(this, Inventario::class.java)
            startActivity(intent)
        }

        binding.btnArtigosClassificacoes.setOnClickListener {
            if(SharedPreference(this).getValueString("armazem") != null){
                val intent = Intent(this, Classificacoes::class.java)
                startActivity(intent)
            }else{
                val msg = Toast.makeText(this, "Por favor selecione um Armazém, isto pode ser feito nas definições!", Toast.LENGTH_LONG)
                val view = msg.view
                if (view != null) {
                    view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.btnVermelho))
                    view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(this, R.color.fundoLinha1))
                }
                msg.show()
            }
        }

        // This button and btnArrumos both open Localizacoes with no extras.
        binding.btnArtigos.setOnClickListener {
            val intent = Intent(this, Localizacoes::class.java)
            startActivity(intent)
        }

        binding.btnEtiquetas.setOnClickListener {
            val intent = Intent(this, Etiquetas::class.java)
            startActivity(intent)
        }

        // ListaEncomendas receives the document type in the "tipoDocumento" extra: "EC" here, "EF"
        // from btnListaEncForn and "MA" from btnConferirMA. Unlike EC and MA, EF opens even when
        // no warehouse is saved.
        binding.btnListaEnc.setOnClickListener {
            if(SharedPreference(this).getValueString("armazem") != null){
                val intent = Intent(this, ListaEncomendas::class.java)
                intent.putExtra("tipoDocumento", "EC")
                startActivity(intent)
            }else{
                val msg = Toast.makeText(this, "Por favor selecione um Armazém, isto pode ser feito nas definições!", Toast.LENGTH_LONG)
                val view = msg.view
                if (view != null) {
                    view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.btnVermelho))
                    view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(this, R.color.fundoLinha1))
                }
                msg.show()
            }
        }

        binding.btnListaFatura.setOnClickListener{
            val intent = Intent(this, ListaFaturas::class.java)
            startActivity(intent)
        }

        binding.btnListaEncForn.setOnClickListener {
            val intent = Intent(this, ListaEncomendas::class.java)
            intent.putExtra("tipoDocumento", "EF")
            startActivity(intent)
        }

        binding.btnEncomendasArmazem.setOnClickListener {
            val intent = Intent(this, ListaArmazens::class.java)
            startActivity(intent)
        }

        binding.btnArrumos.setOnClickListener {
            val intent = Intent(this, Localizacoes::class.java)
            startActivity(intent)
        }

        binding.btnConferirMA.setOnClickListener {
            if(SharedPreference(this).getValueString("armazem") != null){
                val intent = Intent(this, ListaEncomendas::class.java)
                intent.putExtra("tipoDocumento", "MA")
                startActivity(intent)
            }else{
                val msg = Toast.makeText(this, "Por favor selecione um Armazém, isto pode ser feito nas definições!", Toast.LENGTH_LONG)
                val view = msg.view
                if (view != null) {
                    view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.btnVermelho))
                    view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(this, R.color.fundoLinha1))
                }
                msg.show()
            }
         }

        // The request carries one "key|value" parameter, for example "operador|u7", and is sent
        // again each time the activity is created.
        var params = listOf("operador|$utilizador")
        var conn = Connection("verPrecoCusto", params, null)
        verPrecosCusto(this).execute(conn)
    }

    override fun onResume() {
        super.onResume()
        // Repeats onCreate's label logic so that a warehouse saved in Settings, which finishes
        // back to this screen, is shown. On first start the label is simply set twice.
        var armazemUtilizador = ""
        armazemUtilizador += SharedPreference(this).getValueString("operador")!!.split("|")[1]

        if(SharedPreference(this).getValueString("armazemNome") != null){
            armazemUtilizador += SharedPreference(this).getValueString("armazemNome")
        }

        binding.operador.text = armazemUtilizador
    }

    /**
     * Makes the call off the main thread and then handles the reply on the main thread. It keeps
     * the activity for the toast and the preferences access.
     */
    class verPrecosCusto(val contexto : Menu): AsyncTask<Connection, Void, String>(){
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {
            // Only the first Connection passed to execute is used.
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            // Any exception, including a null body, leaves the sentinel "erroRede" as the result.
            var json = "erroRede"
            try {
                json = call.execute().body!!.string()
            } catch (e: Exception) {
            }
            return json
        }

        //   OnPostExecute(string) onde string será o resultado recebido pela android depois do doInBackground
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: String?) {
            // On the sentinel only a toast shows, and any previously saved "verPrecoCusto" value
            // stays as it was.
            if (result == "erroRede") {
                Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG).show()
                return
            }
            var temp = SharedPreference(contexto)
            // The reply is stored raw, without parsing. result is non-null here because
            // doInBackground always returns a string.
            temp.save("verPrecoCusto", result!!)

            super.onPostExecute(result)
        }
    }
}
