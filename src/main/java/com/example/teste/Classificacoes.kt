/*
 * Looks up an article by barcode or typed value and shows its data, its per-warehouse quantities
 * and a "Mono" label, with a popup of equivalent articles on request. getProduto reads the input
 * field, clears it and starts three background tasks, each naming a server function and sending
 * "key|value" parameters through createCall. Every task shows its own non-cancellable loading
 * dialog in onPreExecute, runs the HTTP call off the UI thread and returns the body or the
 * "erroRede" sentinel, then updates the owning activity's views in onPostExecute. The getProduto
 * task stores the parsed article in the shared produto value, which the equivalences button later
 * reads, so that button needs a successful lookup to have run first.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import Model.ProdutoDto
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.databinding.ActivityClassificacoesBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference
import unnamed.AdapterClassificacoes
import unnamed.AdapterEquivalencias

/**
 * Activity that owns the binding and adapters; the nested tasks keep a reference to it and write
 * into its views and fields after their calls finish.
 */
class Classificacoes : AppCompatActivity()
{
    /**
     * Adapter for the warehouse quantity list, replaced on every quantity reply.
     */
    var adapter: AdapterClassificacoes? = null
    /**
     * Adapter for the equivalences popup list, replaced each time the popup is built.
     */
    var adapterEquivalencias:AdapterEquivalencias? = null
    /**
     * Set in onCreate before any task can run, and read by the nested task classes through
     * contexto.binding.
     */
    private lateinit var binding: ActivityClassificacoesBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // These window settings come before super.onCreate and setContentView, because
        // requestWindowFeature must be called before content is set.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//Bloquear Orientacao Imagem VErtical
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Throws if the theme provides no action bar, because of the !! operator.
        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) //Esconder Teclado ao iniciar activity
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        binding = ActivityClassificacoesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Focuses the barcode field so that scanner or keyboard input lands there at once.
        binding.txtCB.requestFocus()

        // Joins the second pipe field of "operador" with "armazemNome", e.g. "12|OP" and "Loja"
        // give "OPLoja"; a missing "operador" or one without a pipe throws here.
        var armazemUtilizador = "" + SharedPreference(this).getValueString("operador")!!.split('|')[1] + "" + SharedPreference(this).getValueString("armazemNome")
        binding.armazem.text = armazemUtilizador

        // Reads produto!!.id, so pressing the button before any lookup has succeeded, or after a
        // failed one set produto to null, throws.
        binding.btnEquivalencias.setOnClickListener({
            val artigo = produto!!.id
            // Only the first pipe field of the "armazem" preference is sent as the warehouse id.
            val armazem: String? = SharedPreference(this).getValueString("armazem")!!.split('|')[0]
            val params = listOf("artigo|"+artigo, "armazem|"+armazem)
            val conn = Connection("getEquivalencias", params, null)
            getEquivalencias(this).execute(conn)
        })
        // Handles the Enter key on key-up only, so one press gives one lookup; returning true
        // consumes it, and other keys pass through.
        binding.txtCB.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    getProduto()
                    return true

                }
                return false
            }
        })
        // Handles the soft keyboard's Done action: it hides the keyboard and then runs the same
        // lookup as Enter.
        binding.txtCB.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    val imm =v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    getProduto()
                    return true
                }

                return false
            }

        })
        // When the activity is started with a "codigoBarras" extra, it fills the field and looks
        // the code up at once.
        if (intent?.getStringExtra("codigoBarras") != null) {
            binding.txtCB.setText("${intent?.getStringExtra("codigoBarras")}")
            getProduto()
        }
    }

    /**
     * Starts the three lookups for the current field text; an empty field does nothing.
     */
    fun getProduto(){
        var valor: String
        // Used as the warehouse id when the "armazem" preference is absent; otherwise its first
        // pipe field replaces it.
        var armazem = "1"
        var operador: String
        if (binding.txtCB.text.toString() != "")
        {
            valor = binding.txtCB.text.toString()
            // Clears the field before the requests start, so the next scan begins empty while the
            // value is kept in valor.
            binding.txtCB.setText("")
            val temp = SharedPreference(this).getValueString("armazem")
            if (temp != null) { armazem = temp.split("|")[0]}
            operador = SharedPreference(this).getValueString("operador")!!.split('|')[0]
            // Builds parameters such as "armazem|1", "valor|ABC123" and "utilizador|7", the
            // operador id being the first pipe field of that preference.
            var params = listOf("armazem|"+armazem, "valor|"+valor, "utilizador|"+operador)
            var conn = Connection("getProduto", params, null)
            getProduto(this).execute(conn)

            // The quantity and Mono requests send only the scanned value, as codBarras, with no
            // warehouse or operator.
            params = listOf("codBarras|"+valor)
            conn = Connection("getQuantidadesArmazens", params, null)
            getQuantidadesArmazens(this).execute(conn)

            params = listOf("codBarras|"+valor)
            conn = Connection("TrataMonos", params, null)
            trataMono(this).execute(conn)
        }
    }

    /**
     * Fetches the articles equivalent to the current produto and lists them in a popup.
     */
    class getEquivalencias(private val contexto: Classificacoes) : AsyncTask<Connection, Void, String>()
    {
        /**
         * Built when the task is constructed, so the task must be created with a live activity
         * context.
         */
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false);
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            // Only the first Connection passed to execute is used.
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            // The sentinel stays in place when the call or body read throws, including a null
            // body, so onPostExecute treats it as a network error.
            var json = "erroRede"
            try {
                val temp = call.execute()
                json = temp.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            } else {
                try {
                    val gson = Gson()
                    // Expects a JSON array of ProdutoDto; anything else throws and is silently
                    // dropped, with no popup shown.
                    var artigos: List<ProdutoDto> = gson.fromJson(output, object : TypeToken<List<ProdutoDto>>() {}.type)

                    // The popup is shown before its RecyclerView is filled, and the list appears
                    // once the adapter is set below.
                    val popup = AlertDialog.Builder(contexto).create()
                    val inflator = LayoutInflater.from(contexto).inflate(R.layout.popup_equivalencias, null)
                    popup.setView(inflator)
                    popup.show()

                    val recyclerView = inflator.findViewById<RecyclerView>(R.id.listaArtigos)
                    recyclerView.layoutManager = LinearLayoutManager(contexto)
                    // Keeps the adapter on the activity so later code can reach it after the popup
                    // opens.
                    contexto.adapterEquivalencias = AdapterEquivalencias(contexto, artigos)
                    recyclerView.adapter = contexto.adapterEquivalencias

                }catch (ex: Exception){}
            }

            // Runs on every path, so the loading dialog always closes after the reply is handled.
            alert.dismiss()
        }
    }
    /**
     * Fetches the article for the scanned value, fills the detail labels and stores it in the
     * shared produto value.
     */
    class getProduto(private val contexto: Classificacoes) : AsyncTask<Connection, Void, String>()
    {
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false);
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val temp = call.execute()
                json = temp.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            } else {
                try {
                    val gson = Gson()
                    // A reply that is not a ProdutoDto object, or that parses to null so the next
                    // produto!! fails, ends in the not-found branch.
                    produto = gson.fromJson(output, object : TypeToken<ProdutoDto>() {}.type)
                    contexto.binding.lblReferencia.text = "${produto!!.referencia}"
                    contexto.binding.lblDesignacao.text = "${produto!!.designacao}"
                    contexto.binding.lblMarca.text = "${produto!!.marca}"
                    contexto.binding.lblFamilia.text = "${produto!!.familia}"
                    contexto.binding.lblRef1.text = "${produto!!.referencia1}"
                    contexto.binding.lblRef2.text = "${produto!!.referencia2}"
                    contexto.binding.lblRef3.text = "${produto!!.referencia3}"
                    contexto.binding.lblRef4.text = "${produto!!.referencia4}"
                    contexto.binding.lblUnidade.text = "${produto!!.unidade}"
                    contexto.binding.lblGrupo.text = "${produto!!.grupo}"
                    contexto.binding.lblSubFamilia.text = "${produto!!.subFamilia}"
                    // Cost prices are written only when the "verPrecoCusto" preference is exactly
                    // "true"; otherwise those three labels are left as they were, and a missing
                    // preference throws into the not-found branch.
                    if (SharedPreference(contexto).getValueString("verPrecoCusto")!! == "true")
                    {
                        contexto.binding.lblPCusto.text = "${produto!!.precoCusto}"
                        contexto.binding.lblPMedio.text = "${produto!!.precoMedio}"
                        contexto.binding.lblPUltimo.text = "${produto!!.precoUltimo}"
                    }
                    contexto.binding.lblPVP1.text = "${produto!!.pvp1}"
                    contexto.binding.lblPVP2.text = "${produto!!.pvp2}"
                    contexto.binding.lblPvp3.text = "${produto!!.pvp3}"
                    contexto.binding.lblPvp4.text = "${produto!!.pvp4}"
                    contexto.binding.lblPvp5.text = "${produto!!.pvp5}"
                    contexto.binding.lblPvpComIva.text = "${produto!!.pvpComIva}"
                    contexto.binding.lblRequisicoes.text = "${produto!!.requisicoes.toInt()}"

                    contexto.binding.lblFalta.text = "${produto!!.falta.toInt()}"
                    // This only resets the text; the trataMono task decides whether the label is
                    // visible.
                    contexto.binding.lblMono.text = "Mono"
                    // The detail panel is made visible only after every label has been filled
                    // without error.
                    contexto.binding.janela.visibility = View.VISIBLE
                } catch (ex: Exception) {
                    // Any failure while filling the labels hides both the details and the quantity
                    // list and clears produto, so the equivalences button cannot use a stale
                    // article.
                    contexto.binding.janela.visibility = View.GONE
                    contexto.binding.qtArmazens.visibility = View.GONE
                    produto = null
                    val toast = Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                    // Toast.view can be null on newer platform versions, so the red tint and text
                    // colour are applied only when it exists.
                    val view = toast.view
                    if (view != null) {
                        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.btnVermelho))
                        view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(contexto, R.color.fundoLinha1))
                    }
                    toast.show()
                }
            }

            alert.dismiss()
        }
    }

    /**
     * Fetches stock per warehouse for the scanned value and shows it in the qtArmazens list, with
     * a total row at the end.
     */
    class getQuantidadesArmazens(private val contexto: Classificacoes) : AsyncTask<Connection, Void, String>()
    {
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false);
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val temp = call.execute()
                json = temp.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            } else {
                try {
                    // Turns a flat JSON string array into items, e.g. ["A|5","B|3"] becomes
                    // A|5,B|3 and then the list [A|5, B|3]; an empty "[]" gives one empty item.
                    val temp1 = output!!.replace("\"", "").replace("[", "").replace("]", "")
                    var qts = temp1.split(',')
                    // Appends "TOTAL|0" as the last row, so the list always has at least one entry
                    // after the reply items.
                    qts += ("TOTAL"+"|"+"0")
                    // Looks up the list by id on the activity rather than through binding; both
                    // refer to the same qtArmazens view.
                    val recyclerView = contexto.findViewById<RecyclerView>(R.id.qtArmazens)
                    recyclerView.layoutManager = LinearLayoutManager(contexto)
                    contexto.adapter = AdapterClassificacoes(contexto, qts)
                    recyclerView.adapter = contexto.adapter
                    recyclerView.visibility = View.VISIBLE
                }catch (ex: Exception){
                    // A null output or a failure building the list clears produto and shows the
                    // red not-found toast, and the list is hidden only when the toast view exists.
                    produto= null
                    val toast = Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                    val view = toast.view
                    if (view != null) {
                        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.btnVermelho))
                        view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(contexto, R.color.fundoLinha1))
                        contexto.findViewById<RecyclerView>(R.id.qtArmazens).visibility = View.GONE
                    }
                    toast.show()
                }
            }

            alert.dismiss()
        }
    }

    /**
     * Uses the same loading dialog and call pattern as the other tasks; a network failure shows a
     * toast, and an exception while handling the reply takes the not-found path used elsewhere.
     */
    class setClassificacao(private val contexto: Classificacoes) : AsyncTask<Connection, Void, String>()
    {
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false);
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val temp = call.execute()
                json = temp.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            // Compares against the sentinel set in doInBackground, so an "erroRede" body sent by
            // the server would also count as a network error.
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            } else {
                try {
                    val gson = Gson()
                }catch (ex: Exception){
                    produto= null
                    val toast = Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                    val view = toast.view
                    if (view != null) {
                        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.btnVermelho))
                        view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(contexto, R.color.fundoLinha1))
                        contexto.findViewById<RecyclerView>(R.id.qtArmazens).visibility = View.GONE
                    }
                    toast.show()
                }
            }

            alert.dismiss()
        }
    }
    /**
     * Sets the Mono label's visibility from the server reply for the scanned value.
     */
    class trataMono(private val contexto: Classificacoes) : AsyncTask<Connection, Void, String>()
    {
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false);
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val temp = call.execute()
                json = temp.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }
        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            } else {
                try {
                    // Only a reply of exactly "0" hides the label; any other text, including an
                    // empty body, shows it, e.g. "1" or "2" both show it.
                    if (output == "0")
                    {
                        contexto.findViewById<TextView>(R.id.lblMono).visibility = View.GONE
                    }
                    else contexto.findViewById<TextView>(R.id.lblMono).visibility = View.VISIBLE
                }catch (ex: Exception){
                    // Changing visibility here rarely throws, but if it does, produto is cleared
                    // like the other failure paths and the quantity list is hidden when the toast
                    // view exists.
                    produto= null
                    val toast = Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                    val view = toast.view
                    if (view != null) {
                        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.btnVermelho))
                        view.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(contexto, R.color.fundoLinha1))
                        contexto.findViewById<RecyclerView>(R.id.qtArmazens).visibility = View.GONE
                    }
                    toast.show()
                }
            }

            // Closes this task's own loading dialog; each of the three lookup tasks opens and
            // closes a separate one.
            alert.dismiss()
        }
    }

}
