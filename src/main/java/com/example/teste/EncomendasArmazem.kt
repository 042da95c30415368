/*
 * Runs the picking screen for an order between warehouses: it loads the order lines for the user's
 * warehouse and a destination passed in the Intent, and the operator confirms units by scanning
 * barcodes or by typing a quantity into a popup that a local broadcast opens. Each nested
 * AsyncTask wraps one server function through Connection and createCall, and the results flow back
 * into the activity's shared encomendas list and adapter. Search fields replace that list with
 * server results, and the column headers re-sort it in place. Finishing follows a fixed chain:
 * btnTerminar, then popupArmazens, showDatePicker, showTimePicker, verifica (stock check) and
 * finally get, which posts the order header and closes the screen when the server returns a
 * document number.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import Model.ArmazemDto
import Model.EncomendasArmazemDto
import Model.EncomendasRequestDto
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.databinding.ActivityEncomendasArmazemBinding
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference
import java.util.ArrayList
import java.util.Calendar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.AdapterArtigosSemStock
import unnamed.AdapterEncomendasArmazem

// true quando o texto é um número inteiro sem sinal (ex.: o número do documento criado)
private fun String.isNumber(): Boolean = this.isNotEmpty() && this.all { it.isDigit() }

/**
 * The activity owns the mutable state that every scan, search and finish step reads: encomendas
 * and the current adapter. The nested task classes receive the activity as contexto and write into
 * that state from their onPostExecute, which runs on the main thread.
 */
class EncomendasArmazem : AppCompatActivity() {

    /**
     * The whole list is replaced by getEncomendas, pesquisa and the removal step in
     * popupQuantidade, so keep no reference to an older list. Scans change confirmados and
     * stockOrigem on the objects in place. showTimePicker and verifica send this list to the
     * server.
     */
    var encomendas: MutableList<EncomendasArmazemDto> = mutableListOf()
    /**
     * A new adapter is built and assigned on every refresh, rather than notifying the old one. The
     * nested tasks also assign it through contexto.
     */
    var adapter: AdapterEncomendasArmazem? = null
    /**
     * Filled only by verifica, for the popup that lists the lines the server reported as lacking
     * stock.
     */
    var adapterArtigosSemStock: AdapterArtigosSemStock? = null
    /**
     * Receives the "custom-message" local broadcasts registered in onCreate and opens the quantity
     * popup for the barcode in the "item" string extra. If the extra is absent, toString turns the
     * null into the text "null", and that text is what gets passed on.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val cb = intent?.getStringExtra("item").toString()
            popupQuantidade(cb)
        }
    }

    /**
     * Set in onCreate before anything else uses it. verifica reaches it through contexto.binding
     * to re-enable btnTerminar.
     */
    private lateinit var binding: ActivityEncomendasArmazemBinding

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // esconder a taskbar
        this.supportActionBar!!.hide()
        // Keeps the soft keyboard hidden when the window gains focus, so the barcode field can
        // take input without the keyboard covering the list.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // The screen stays on for as long as this activity is in front, so it does not sleep
        // during picking.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        binding = ActivityEncomendasArmazemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registered here and unregistered in both onBackPressed and onDestroy. popupQuantidade is
        // only reached through this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadCastReceiver, IntentFilter("custom-message")
        );

        // The barcode field starts with focus, so Enter from a scan lands in the key and editor
        // listeners below.
        binding.txtCodigoBarras.requestFocus()

        // Takes the first "|"-separated field of the "armazem" preference; for example "12|3"
        // gives "12". The !! throws if the preference is missing, so this screen requires it to
        // have been stored already.
        var armazem = SharedPreference(this).getValueString("armazem")!!.split("|")[0]
        // The destination warehouse comes from the launching Intent and defaults to 0 when the
        // extra is absent. Both values are captured by the search listeners below.
        var destino = intent.getIntExtra("armazemDestino", 0)
        // The "operador" preference holds at least two "|"-separated fields: "A|B" gives operador
        // "A" and armazemUtilizador "B". Indexing [1] throws when the value has no "|".
        var armazemUtilizador = SharedPreference(this).getValueString("operador")!!.split("|")[1]
        var operador = SharedPreference(this).getValueString("operador")!!.split("|")[0]
        // When "armazemNome" exists it is appended with no separator, so "B" and "X" display as
        // "BX".
        var temp = SharedPreference(this).getValueString("armazemNome")
        if (temp != null) {
            armazemUtilizador += SharedPreference(this).getValueString("armazemNome")
        }
        binding.armazem.text = armazemUtilizador


        // Get da Encomenda por Armazem
        var params = listOf(
            "armazem|${armazem}",
            "armazemDestino|${destino}"
        )
        // Server parameters are passed as "key|value" strings. The three tasks started here run
        // one after another on AsyncTask's default serial executor, so their results arrive in
        // start order.
        val conn = Connection("getEncomendasArmazem", params, null)
        getEncomendas(this).execute(conn)

        // Get das Familias
        var connFamilias = Connection("getFamilias", null, null)
        getFamilias(this).execute(connFamilias)

        // Get dos Armazens
        listaArmazens = mutableListOf()
        var connArmazem = Connection("getArmazem", null, null)
        getArmazens(this).execute(connArmazem)

        // Only Enter on key-up triggers a scan. Enter is always consumed, even with an empty
        // field, while other keys return false and reach the field normally.
        binding.txtCodigoBarras.setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // An empty field does nothing, so a stray Enter changes no quantities.
                if (binding.txtCodigoBarras.text.toString() != "") {
                    var linhaParaDestacar: String? = null
                    var artigoEncontrdo = false
                    // Every line whose "|"-separated barcode list contains the scanned text is
                    // counted, so one barcode shared by two lines increments both.
                    // linhaParaDestacar keeps the codigo of the last match. For example,
                    // codigo_Barras "560111|560222" matches a scan of "560222".
                    encomendas.forEach {
                        // Check if the barcode exists in the encomendas list
                        if (it.codigo_Barras.split("|").any { cb -> cb == binding.txtCodigoBarras.text.toString() }) {
                            artigoEncontrdo = true
                            linhaParaDestacar = it.codigo // guarda o id da linha encontrada
                            // A line already at or above its ordered quantity is not incremented;
                            // a red toast is shown instead. Toast duration 1 equals
                            // Toast.LENGTH_LONG. The let skips the colouring when the toast has no
                            // view.
                            if (it.confirmados >= it.quantidade) { // analisa a quantidade que se quer passar e a quantidade da encomenda
                                run {
                                    val toast = Toast.makeText(
                                        applicationContext, "Quantidade máxima atingida!", 1
                                    )
                                    toast.view?.let { view ->
                                        view.backgroundTintList =
                                            ColorStateList.valueOf(getColor(R.color.btnVermelho))
                                        val textView =
                                            view.findViewById<TextView>(android.R.id.message)
                                        textView.setTextColor(getColor(R.color.fundoLinha1))
                                    }
                                    toast.show()
                                }
                            } else {
                                // Remaining origin stock is always recomputed from the fixed
                                // value, never decremented. For example, stockOrigemFixo 10 with
                                // confirmados going from 2 to 3 gives stockOrigem 7.
                                it.confirmados = it.confirmados + 1
                                it.stockOrigem = it.stockOrigemFixo - it.confirmados
                            }
                            encomendas.indexOf(it)
                        }

                    }
                    // No matching line: a non-cancelable dialog is shown, the field is cleared and
                    // the list is not rebuilt. The dialog button only returns focus to the barcode
                    // field.
                    if (!artigoEncontrdo) {
                        // alerdialogo de erro a dizzer se quer tentar novamente se sim volta-se para porposito
                        val msg = TextView(this)
                        msg.text = "O código de barras não existe na encomenda.\n" + "Pretende tentar novamente?"
                        msg.setTextColor(Color.RED)
                        msg.setPadding(50, 40, 50, 0)
                        msg.textSize = 18f
                        AlertDialog.Builder(this).setTitle("Artigo não encontrado").setView(msg).setPositiveButton("Confirmar") { dialog, _ ->
                            dialog.dismiss()
                            binding.txtCodigoBarras.requestFocus()
                        }.setCancelable(false).show()
                        binding.txtCodigoBarras.setText("")
                        return@setOnKeyListener true
                    }
                    // Determine whether lines are sorted or not
                    val ordenaLinhasPicadas = encomendas.firstOrNull()?.ordenaLinhasPicadas ?: false
                    val listaOrdenada = if (ordenaLinhasPicadas) {
                        encomendas.sortedBy { it.codigo }
                    } else {
                        encomendas  // this will be the ordered list
                    }

                    // updates the rc and the rv
                    val rv: RecyclerView = findViewById(R.id.listaEncomendasArmazem)
                    rv.layoutManager = LinearLayoutManager(this)
                    adapter = AdapterEncomendasArmazem(this, listaOrdenada)
                    rv.adapter = adapter
                    findViewById<RecyclerView>(R.id.listaEncomendasArmazem)

                    // testing if it is necessary to scroll to a line
                    linhaParaDestacar?.let { codigo ->
                        val novaPosicao = listaOrdenada.indexOfFirst { it.codigo == codigo }
                        if (novaPosicao != -1) {
                            rv.scrollToPosition(novaPosicao)
                        }
                    }
                    binding.txtCodigoBarras.setText("")
                }
                // Enter is consumed after a handled scan so it does not also reach the field as a
                // key press.
                return@setOnKeyListener true
            }
            false
        }

        // Header taps sort encomendas itself in place, unlike the scan path. When
        // ordenaLinhasPicadas is false, later scans keep showing this order. Lists of one line or
        // none are left as they are.
        binding.txtMarca.setOnClickListener {
            val rv: RecyclerView = findViewById(R.id.listaEncomendasArmazem)
            rv.layoutManager = LinearLayoutManager(this)
            if (encomendas.count() > 1) {
                encomendas.sortBy { it.marca }
            }
            adapter = AdapterEncomendasArmazem(this, encomendas)
            rv.adapter = adapter
        }
        // Same as the brand header, keyed on descricao.
        binding.txtDescricao.setOnClickListener {
            val rv: RecyclerView = findViewById(R.id.listaEncomendasArmazem)
            rv.layoutManager = LinearLayoutManager(this)
            if (encomendas.count() > 1) {
                encomendas.sortBy { it.descricao }
            }
            adapter = AdapterEncomendasArmazem(this, encomendas)
            rv.adapter = adapter
        }
        // Same as the brand header, keyed on referencia.
        binding.txtReferencia.setOnClickListener {
            val rv: RecyclerView = findViewById(R.id.listaEncomendasArmazem)
            rv.layoutManager = LinearLayoutManager(this)
            if (encomendas.count() > 1) {
                encomendas.sortBy { it.referencia }
            }
            adapter = AdapterEncomendasArmazem(this, encomendas)
            rv.adapter = adapter
        }

        // Handles the keyboard's Done action with the same matching, limit and refresh rules as
        // the Enter key listener above. It hides the soft keyboard first and returns true for Done
        // whether or not anything matched.
        binding.txtCodigoBarras.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm = v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    if (binding.txtCodigoBarras.text.toString() != "") {
                        var linhaParaDestacar: String? = null
                        var artigoEncontrado = false
                        // Like the key listener, each line whose "|"-separated barcode list
                        // contains the text is counted. The last match decides which line the list
                        // scrolls to.
                        encomendas.forEach {
                            if (it.codigo_Barras.split("|").any { cb -> cb == binding.txtCodigoBarras.text.toString() }) {
                                artigoEncontrado = true
                                linhaParaDestacar = it.codigo
                                if (it.confirmados >= it.quantidade) {
                                    val context: Context = this@EncomendasArmazem
                                    val toast = Toast.makeText(
                                        context,
                                        "Quantidade máxima atingida!",
                                        1
                                    )

                                    toast.view?.let { view ->
                                        view.backgroundTintList = ColorStateList.valueOf(
                                            ContextCompat.getColor(context, R.color.btnVermelho)
                                        )
                                        val textView = view.findViewById<TextView>(android.R.id.message)
                                        textView.setTextColor(ContextCompat.getColor(context, R.color.fundoLinha1))
                                    }

                                    toast.show()
                                } else {
                                    // stockOrigem is again derived from stockOrigemFixo after the
                                    // increment. For example, fixed 5 with confirmados now 5 gives
                                    // 0.
                                    it.confirmados++
                                    it.stockOrigem = it.stockOrigemFixo - it.confirmados
                                }
                            }
                        }
                        // Unknown barcode: the non-cancelable retry dialog is shown, the field is
                        // cleared and the list stays as it was.
                        if (!artigoEncontrado) {
                            val msg = TextView(this@EncomendasArmazem)
                            msg.text = "O código de barras não existe na encomenda.\n" +
                                    "Pretende tentar novamente?"
                            msg.setTextColor(Color.RED)
                            msg.setPadding(50, 40, 50, 0)
                            msg.textSize = 18f

                            AlertDialog.Builder(this@EncomendasArmazem).setTitle("Artigo não encontrado")
                                .setView(msg).setPositiveButton("Confirmar") { dialog, _ ->
                                    dialog.dismiss()
                                    binding.txtCodigoBarras.requestFocus()
                                }.setCancelable(false).show()
                            binding.txtCodigoBarras.setText("")
                            return true
                        }
                        // The first line's flag decides whether the display uses a copy sorted by
                        // codigo; encomendas itself is not reordered.
                        val ordenaLinhasPicadas =
                            encomendas.firstOrNull()?.ordenaLinhasPicadas ?: false
                        val listaOrdenada = if (ordenaLinhasPicadas) {
                            encomendas.sortedBy { it.codigo }
                        } else {
                            encomendas
                        }
                        val rv: RecyclerView = findViewById(R.id.listaEncomendasArmazem)
                        rv.layoutManager = LinearLayoutManager(this@EncomendasArmazem)
                        adapter = AdapterEncomendasArmazem(this@EncomendasArmazem, listaOrdenada)
                        rv.adapter = adapter
                        // Scrolls to the matched line inside the list actually handed to the
                        // adapter.
                        linhaParaDestacar?.let { destacar ->
                            val novaPosicao = listaOrdenada.indexOfFirst { it.codigo == destacar }
                            if (novaPosicao != -1) {
                                rv.scrollToPosition(novaPosicao)
                            }
                        }
                        binding.txtCodigoBarras.setText("")
                    }
                    return true
                }
                return false
            }
        });

        // Finishing requires at least one line with confirmados above 0; otherwise only a toast is
        // shown. The button is disabled after the dialog is shown and re-enabled by the cancel
        // listeners along the finish chain, and by verifica on a network error.
        binding.btnTerminar.setOnClickListener {
            var i = encomendas.any { it.confirmados > 0 }
            if (i) {
                binding.btnTerminar.isEnabled = true
                //DIALOGO DE CONFIRMAÇÃO DE TERMINAR A ENCOMENDA
                val builder = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)

                builder.setTitle("Terminar")
                builder.setMessage("Deseja terminar a separação?")

                // Confirm continues to the options dialog. There the date picker, time picker and
                // stock check follow in order.
                builder.setPositiveButton("Confirmar") { dialog, which ->
                    popupArmazens()
                }
                // Cancelar closes the activity through finish without sending anything, so the
                // scanned counts are discarded.
                builder.setNeutralButton("Cancelar") { dialog, which ->
                    finish()
                }
                // Back or an outside tap cancels the dialog and gives the button back. The
                // Cancelar button finishes the activity instead.
                builder.setOnCancelListener { binding.btnTerminar.isEnabled = true }

                builder.show()

                binding.btnTerminar.isEnabled = false
            } else {
                var toast = Toast.makeText(this, "Nenhum artigo marcado", Toast.LENGTH_LONG)
                toast.show()
            }
        }

        // Each tap advances the visible input one step: txtCB, then linhaPesquisa, then
        // txtPesquisa, then txtFamilia, then back to txtCB. The order of the three checks matters.
        // Each branch hides the views tested after it, so exactly one step is taken per tap.
        // Moving the linhaPesquisa check above the txtPesquisa check would make one tap go from
        // linhaPesquisa all the way to txtFamilia.
        binding.btnTrocar.setOnClickListener {
            if (binding.txtCB.visibility == View.VISIBLE) {
                binding.txtCB.visibility = View.GONE
                binding.linhaPesquisa.visibility = View.VISIBLE
                binding.txtPesquisa.visibility = View.GONE
                binding.txtFamilia.visibility = View.GONE
                binding.txtPesquisaDes.requestFocus()
            } else {
                if (binding.txtFamilia.visibility == View.VISIBLE) {
                    binding.txtCB.visibility = View.VISIBLE
                    binding.linhaPesquisa.visibility = View.GONE
                    binding.txtPesquisa.visibility = View.GONE
                    binding.txtFamilia.visibility = View.GONE
                    binding.txtCB.requestFocus()
                }
                if (binding.txtPesquisa.visibility == View.VISIBLE) {
                    binding.txtCB.visibility = View.GONE
                    binding.linhaPesquisa.visibility = View.GONE
                    binding.txtPesquisa.visibility = View.GONE
                    binding.txtFamilia.visibility = View.VISIBLE
                    binding.txtFamilia.requestFocus()
                }
                if (binding.linhaPesquisa.visibility == View.VISIBLE) {
                    binding.txtCB.visibility = View.GONE
                    binding.linhaPesquisa.visibility = View.GONE
                    binding.txtPesquisa.visibility = View.VISIBLE
                    binding.txtFamilia.visibility = View.GONE
                    binding.txtPesquisa.requestFocus()
                }
            }
        }

        // The four text searches and the family search send the same armazem and destino values
        // with different "termo" values. Here the search is by "referencia". pesquisa replaces
        // encomendas with the server's lines, so the confirmados now shown are those the response
        // carries.
        binding.txtPesquisaRef.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)

                    // The text is read before the field is cleared below; clearing right after
                    // execute does not affect the request already built.
                    val textoPesquisa = binding.txtPesquisaRef.text.toString()

                    val params = listOf(
                        "armazem|$armazem",
                        "armazemDestino|$destino",
                        "pesquisa|${textoPesquisa}",
                        "termo|referencia"
                    )

                    val conn = Connection("pesquisaEncomendasArmazem", params, null)
                    pesquisa(this@EncomendasArmazem).execute(conn)
                    binding.txtPesquisaRef.setText("")

                    return true
                }
                return false
            }
        })
        // Description search, sent with termo "designacao"; otherwise identical to the reference
        // search.
        binding.txtPesquisaDes.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)

                    val textoPesquisa = binding.txtPesquisaDes.text.toString()

                    val params = listOf(
                        "armazem|$armazem",
                        "armazemDestino|$destino",
                        "pesquisa|${textoPesquisa}",
                        "termo|designacao"
                    )

                    val conn = Connection("pesquisaEncomendasArmazem", params, null)
                    pesquisa(this@EncomendasArmazem).execute(conn)
                    binding.txtPesquisaDes.setText("")

                    return true
                }
                return false
            }
        })
        // Brand search, sent with termo "marca".
        binding.txtPesquisaMarca.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)

                    val textoPesquisa = binding.txtPesquisaMarca.text.toString()

                    val params = listOf(
                        "armazem|$armazem",
                        "armazemDestino|$destino",
                        "pesquisa|${textoPesquisa}",
                        "termo|marca"
                    )

                    val conn = Connection("pesquisaEncomendasArmazem", params, null)
                    pesquisa(this@EncomendasArmazem).execute(conn)
                    binding.txtPesquisaMarca.setText("")

                    return true
                }
                return false
            }
        })
        // General search, sent with termo "geral".
        binding.txtPesquisa.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)

                    val textoPesquisa = binding.txtPesquisa.text.toString()

                    val params = listOf(
                        "armazem|$armazem",
                        "armazemDestino|$destino",
                        "pesquisa|${textoPesquisa}",
                        "termo|geral"
                    )

                    val conn = Connection("pesquisaEncomendasArmazem", params, null)
                    pesquisa(this@EncomendasArmazem).execute(conn)
                    binding.txtPesquisa.setText("")

                    return true
                }
                return false
            }
        })
        // Family search, sent with termo "familia". txtFamilia is the AutoCompleteTextView whose
        // suggestions getFamilias fills.
        binding.txtFamilia.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)

                    val textoPesquisa = binding.txtFamilia.text.toString()

                    val params = listOf(
                        "armazem|$armazem",
                        "armazemDestino|$destino",
                        "pesquisa|${textoPesquisa}",
                        "termo|familia"
                    )

                    val conn = Connection("pesquisaEncomendasArmazem", params, null)
                    pesquisa(this@EncomendasArmazem).execute(conn)
                    binding.txtFamilia.setText("")

                    return true
                }
                return false
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        encomendas = mutableListOf()
        listaArmazens = mutableListOf()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        encomendas = mutableListOf()
        listaArmazens = mutableListOf()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    /**
     * Posts the finished order, built by verifica under "novaEncomendaCabecalhoArmazem". It shows
     * a non-cancelable loading dialog from onPreExecute until onPostExecute ends. The dialog is
     * created in the constructor, so the task must be created on the main thread, as verifica
     * does.
     */
    class get(private val contexto: EncomendasArmazem) : AsyncTask<Connection, Void, String>() {
        val alert = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            var inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection?): String {
            var call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            // The response is parsed as a JSON string, so a body of "\"1234\"" gives docNr 1234.
            // An all-digit value other than "0" closes the activity; "0" or any text with a
            // non-digit shows the error toast containing that value.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
            var docNr: String = gson.fromJson(
                output, object : TypeToken<String>() {}.type
            )
            if (docNr.isNumber() && docNr != "0") {
                contexto.finish()
            } else {
                run {
                    Toast.makeText(contexto, "Erro a criar documento! Erro: $docNr.", Toast.LENGTH_LONG).show()
                }
            }
            // This check runs after the docNr test and is independent of it. The loading dialog is
            // dismissed in every case that reaches the end.
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
            alert.dismiss()
        }
    }

    /**
     * Loads the warehouse list without a loading dialog. On success it appends "codigo-nome"
     * entries, such as "3-Norte", to listaArmazens. Warehouses whose abreviatura equals the stored
     * "armazemNome" are skipped, and a network error returns before anything is parsed.
     */
    class getArmazens(private val contexto: EncomendasArmazem) : AsyncTask<Connection, Void, String>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection?): String {
            var call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
                return
            }
            val gson = Gson()
            var armazens: MutableList<ArmazemDto> = gson.fromJson(
                output, object : TypeToken<MutableList<ArmazemDto>>() {}.type
            )
            var armazemNome = SharedPreference(contexto).getValueString("armazemNome")
            armazens.forEach {
                if (it.abreviatura != armazemNome) {
                    listaArmazens.add(it.codigo + "-" + it.nome)
                }
            }
        }
    }

    /**
     * Loads the initial order lines. On success it replaces encomendas and shows them with a new
     * adapter; a response that fails to parse shows a toast with the exception text instead of
     * closing the screen.
     */
    class getEncomendas(private val contexto: EncomendasArmazem) : AsyncTask<Connection, Void, String>() {
        val alert = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            var inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection?): String {
            var call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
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
                    // Parsed straight into encomendas, so the list shown is the same instance that
                    // later scans mutate.
                    contexto.encomendas = gson.fromJson(
                        output, object : TypeToken<MutableList<EncomendasArmazemDto>>() {}.type
                    )
                    val rv: RecyclerView = contexto.findViewById(R.id.listaEncomendasArmazem)

                    rv.layoutManager = LinearLayoutManager(contexto)
                    contexto.adapter = AdapterEncomendasArmazem(contexto, contexto.encomendas)
                    rv.adapter = contexto.adapter
                } catch (Ex: Exception) {
                    val toast = Toast.makeText(contexto, "Erro: ${Ex}", Toast.LENGTH_LONG)
                    toast.show()
                }
            }
            alert.dismiss()
        }
    }

    /**
     * Fetches family names as a JSON array of strings and sets them as the drop-down suggestions
     * of txtFamilia. Parsing is not inside a try here, unlike getEncomendas and pesquisa.
     */
    class getFamilias(private val contexto: EncomendasArmazem) : AsyncTask<Connection, Void, String>() {
        val alert = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            var inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection?): String {
            var call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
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
                val gson = Gson()
                var listaNomesFamilias: MutableList<String> = gson.fromJson(
                    output, Array<String>::class.java
                ).toMutableList()
                var txtFamilias: AutoCompleteTextView = contexto.findViewById(R.id.txtFamilia)
                val adapter = ArrayAdapter(
                    contexto, android.R.layout.simple_dropdown_item_1line, listaNomesFamilias
                )
                txtFamilias.setAdapter(adapter)
            }
            alert.dismiss()
        }
    }

    /**
     * Runs one of the search requests built in onCreate and replaces encomendas with the result. A
     * list is shown only when it holds at least one line; an empty result gives a toast, and a
     * parse failure shows "Artigo Inexistente".
     */
    class pesquisa(private val contexto: EncomendasArmazem) : AsyncTask<Connection, Void, String>() {
        val alert = AlertDialog.Builder(contexto).create()


        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            var inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection?): String {
            var call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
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
                    contexto.encomendas = gson.fromJson(
                        output, object : TypeToken<MutableList<EncomendasArmazemDto>>() {}.type
                    )
                    // count() <= 0 catches an empty JSON array. The display is rebuilt only when
                    // the new list holds at least one line.
                    if (contexto.encomendas.count() <= 0) {
                        val toast = Toast.makeText(
                            contexto, "Não foram encontrados Artigos com estes parámetros ", 1
                        )
                        toast.show()
                    } else {
                        val rv: RecyclerView = contexto.findViewById(R.id.listaEncomendasArmazem)
                        rv.layoutManager = LinearLayoutManager(contexto)
                        contexto.adapter = AdapterEncomendasArmazem(contexto, contexto.encomendas)
                        rv.adapter = contexto.adapter
                    }
                } catch (Ex: Exception) {
                    val toast = Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                    toast.show()
                }
            }
            alert.dismiss()
        }
    }

    /**
     * Builds the finishing-options dialog from popup_finalizarencomenda: three spinners with two
     * fixed choices each, plus a requisition text field. Confirm reads the selections at that
     * moment and moves on to the date picker; cancelling re-enables btnTerminar.
     */
    fun popupArmazens() {
        var inflator =
            LayoutInflater.from(this).inflate(R.layout.popup_finalizarencomenda, null)
        val alert = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)
        alert.setTitle("Parametrizações")
        alert.setView(inflator)

        // The load and unload spinners share the same two choices. The exact selected text is
        // carried on to the order built in verifica.
        val listaCarga: List<String> = listOf("N/MORADA", "V/MORADA")
        val spinnerCarga = inflator.findViewById<Spinner>(R.id.cargaFinalizarEncomenda)
        val adapterCarga = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaCarga)
        adapterCarga.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCarga.adapter = adapterCarga

        val listaDescarga: List<String> = listOf("N/MORADA", "V/MORADA")
        val spinnerDescarga = inflator.findViewById<Spinner>(R.id.descargaFinalizarEncomenda)
        val adapterDescarga = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
            listaDescarga
        )
        adapterDescarga.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerDescarga.adapter = adapterDescarga

        val listaExpedicao: List<String> = listOf("N/VIATURA", "V/VIATURA")
        val spinnerExpedicao = inflator.findViewById<Spinner>(R.id.expedicaoFinalizarEncomenda)
        val adapterExpedicao = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
            listaExpedicao
        )
        adapterExpedicao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerExpedicao.adapter = adapterExpedicao

        // armazemDestino is passed on as an empty string. In verifica the destination sent to the
        // server comes from the first order line instead.
        alert.setPositiveButton("Confirmar") { _, _ ->
            val armazemDestino: String = ""
            var carga: String = spinnerCarga.selectedItem.toString()
            var descarga: String = spinnerDescarga.selectedItem.toString()
            var expedeciao: String = spinnerExpedicao.selectedItem.toString()
            // The requisition is read when Confirm is pressed, so it can be empty text.
            var txtRequisicao = inflator.findViewById<EditText>(R.id.requisicaoFinalizarEncomenda)
            var requisicao: String = txtRequisicao.text.toString()

            showDatePicker(
                this, armazemDestino, carga, descarga, expedeciao, requisicao
            )
        }
        alert.setOnCancelListener { binding.btnTerminar.isEnabled = true }
        alert.show()
    }

    fun showDatePicker(
        context: Context, armazemDestino: String, carga: String, descarga: String,
        expedeciao: String, requisicao: String
    ) {
        val calendar = Calendar.getInstance()

        val datePickerDialog = DatePickerDialog(
            context, { _, year, month, dayOfMonth ->
                // Verifica se a data escolhida é futura ou de hoje
                val selectedCalendar = Calendar.getInstance()
                // DatePicker months are zero-based like Calendar's, so the values go into set
                // unchanged.
                selectedCalendar.set(year, month, dayOfMonth, 0, 0, 0)
                selectedCalendar.set(Calendar.MILLISECOND, 0)

                val currentCalendar = Calendar.getInstance()
                currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
                currentCalendar.set(Calendar.MINUTE, 0)
                currentCalendar.set(Calendar.SECOND, 0)
                currentCalendar.set(Calendar.MILLISECOND, 0)

                if (selectedCalendar.before(currentCalendar)) {
                    showToast("Escolha uma data futura ou de hoje.")
                    // Chama recursivamente showDatePicker() para pedir uma nova data
                    showDatePicker(
                        context,
                        armazemDestino,
                        carga,
                        descarga,
                        expedeciao,
                        requisicao
                    )
                } else {
                    // Data válida, chama showTimePicker()
                    showTimePicker(
                        year,
                        month,
                        dayOfMonth,
                        selectedCalendar,
                        armazemDestino,
                        carga,
                        descarga,
                        expedeciao,
                        requisicao
                    )
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Outside taps do not close the dialog; the back key still cancels it, and cancelling
        // gives back btnTerminar.
        datePickerDialog.setCanceledOnTouchOutside(false)
        datePickerDialog.setOnCancelListener { binding.btnTerminar.isEnabled = true }
        datePickerDialog.show()
    }

    fun showTimePicker(
        year: Int,
        month: Int,
        dayOfMonth: Int,
        selectedCalendar: Calendar,
        armazemDestino: String,
        carga: String,
        descarga: String,
        expedicao: String,
        requisicao: String
    ) {
        // "Now" is captured when the dialog opens, not when the time is chosen. It is also the
        // dialog's starting time, shown in 24-hour format.
        val currentCalendar = Calendar.getInstance()
        TimePickerDialog(this, { _, hourOfDay, minute ->
            selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            selectedCalendar.set(Calendar.MINUTE, minute)

            //Verifica se a hora escolhida é futura ou atual
            if (selectedCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR) && selectedCalendar.get(
                    Calendar.YEAR
                ) == currentCalendar.get(Calendar.YEAR)
            ) {
                // Earlier means an earlier hour, or the same hour with an earlier minute. With the
                // dialog opened at 14:30, 14:29 is refused while 14:30 and 15:00 pass.
                if (selectedCalendar.get(Calendar.HOUR_OF_DAY) < currentCalendar.get(Calendar.HOUR_OF_DAY) || (selectedCalendar.get(
                        Calendar.HOUR_OF_DAY
                    ) == currentCalendar.get(Calendar.HOUR_OF_DAY) && selectedCalendar.get(Calendar.MINUTE) < currentCalendar.get(
                        Calendar.MINUTE
                    ))
                ) {
                    showToast("Escolha uma hora futura.")
                    // Chama recursivamente showTimePicker() para pedir uma nova hora
                    showTimePicker(
                        year,
                        month,
                        dayOfMonth,
                        selectedCalendar,
                        armazemDestino,
                        carga,
                        descarga,
                        expedicao,
                        requisicao
                    )
                } else {
                    // Only lines with confirmados other than 0 go to the stock check. The same
                    // request is built again in the other-day branch below.
                    var lista = ArrayList<EncomendasArmazemDto>()
                    encomendas.forEach {
                        if (it.confirmados != 0) {
                            lista.add(it)
                        }
                    }
                    var gson = Gson()
                    val json = gson.toJson(lista)
                    val MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
                    val body = json.toRequestBody(MEDIA_TYPE)
                    // The body is the JSON array of picked lines; verifica receives the dialog
                    // choices so it can build the order once the stock answer arrives.
                    var conn2 = Connection("verificaStock2", null, body)
                    verifica(
                        this, carga, descarga,
                        expedicao, requisicao
                    ).execute(conn2)
                }
            } else {
                // Same stock request as above, for a date after today, where no time check
                // applies.
                var lista = ArrayList<EncomendasArmazemDto>()
                encomendas.forEach {
                    if (it.confirmados != 0) {
                        lista.add(it)
                    }
                }
                var gson = Gson()
                val json = gson.toJson(lista)
                val MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
                val body = json.toRequestBody(MEDIA_TYPE)
                var conn2 = Connection("verificaStock2", null, body)
                verifica(
                    this,
                    carga,
                    descarga,
                    expedicao,
                    requisicao
                ).execute(conn2)
            }
        }, currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), true
        ).apply { setOnCancelListener { binding.btnTerminar.isEnabled = true } }.show()
    }


    /**
     * Checks stock for the picked lines, then either sends the order straight away or first shows
     * the lines lacking stock. carga, descarga, expedeciao and requisicao are carried only to fill
     * the order request.
     */
    class verifica(
        private val contexto: EncomendasArmazem,
        val carga: String,
        val descarga: String,
        val expedeciao: String,
        val requisicao: String
    ) : AsyncTask<Connection, Void, String>() {
        val alert = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            var inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection?): String {
            var call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
                // On a network error the button is re-enabled and nothing is sent, so the user can
                // start the finish steps again.
                contexto.binding.btnTerminar.isEnabled = true
                alert.dismiss()
                return
            }
            // The response is read as a flat list of article ids by removing quotes and brackets
            // and splitting on commas. "[\"101\",\"205\"]" gives "101" and "205". "[]" gives one
            // empty string, which the check below treats as no missing stock.
            var temp = output!!.replace("\"", "")
            temp = temp.replace("[", "")
            temp = temp.replace("]", "")
            val artigos = temp.split(",")
            val artigosSemStock = ArrayList<EncomendasArmazemDto>()
            if (artigos.count() > 0 && artigos[0].length > 0) {
                artigos.forEach { artigoSemStock ->
                    artigosSemStock.add(contexto.encomendas.first { it.artigo.toString() == artigoSemStock })
                    contexto.encomendas.first { it.artigo.toString() == artigoSemStock }.confirmados = 0
                }
                // The main list is redrawn so the reset lines show zero confirmed behind the
                // popup.
                val rvEncomendas: RecyclerView = contexto.findViewById(R.id.listaEncomendasArmazem)
                rvEncomendas.layoutManager = LinearLayoutManager(contexto)
                contexto.adapter = AdapterEncomendasArmazem(contexto, contexto.encomendas)
                rvEncomendas.adapter = contexto.adapter

                val inflator =
                    LayoutInflater.from(contexto).inflate(R.layout.popup_artigos_sem_stock, null)
                val popup = AlertDialog.Builder(contexto, R.style.AlertTerminarBotoesSeparados)
                popup.setView(inflator)
                val rv: RecyclerView = inflator.findViewById(R.id.listaArtigosSemStock)
                rv.layoutManager = LinearLayoutManager(contexto)
                contexto.adapterArtigosSemStock = AdapterArtigosSemStock(contexto, artigosSemStock)
                rv.adapter = contexto.adapterArtigosSemStock
                // Confirm sends the order only if some line still has a confirmed quantity. If the
                // reset emptied them all, the activity just closes.
                popup.setPositiveButton("Confirmar") { _, _ ->
                    var i = contexto.encomendas.any { it.confirmados > 0 }
                    if (i) {
                        // Origin and destination come from the first line only, so all lines are
                        // expected to share the same pair. The destination is sent as the order's
                        // cliente.
                        val armazemDestino =
                            contexto.encomendas.first().armazem_Destino
                        val armazemOrigem =
                            contexto.encomendas.first().armazem_Origem
                        val operador =
                            SharedPreference(contexto).getValueString("operador")!!
                                .split("|")[0]
                        val pos = 1 // mudar para 0URGENTE
                        var armazem =
                            SharedPreference(contexto).getValueString("armazem")!!
                        var armazemFilial = armazem.split("|")[0]
                        // The info text joins the "armazem" preference with "." and appends pos.
                        // For example, "12|3" gives "12.3.1".
                        var informacao =
                            armazem.replace("|", ".") + "." + pos
                        var encomenda = EncomendasRequestDto()
                        encomenda.armazemFilial = armazemFilial
                        encomenda.tipo = ""
                        encomenda.armazem = armazemOrigem.toString()
                        encomenda.cliente = armazemDestino.toString()
                        encomenda.operador = operador
                        encomenda.info = informacao
                        // The request carries the whole encomendas list, including lines with zero
                        // confirmed, unlike the stock check body, which only had picked lines.
                        encomenda.encomendaLinhasArmazem = contexto.encomendas
                        encomenda.carga = carga
                        encomenda.descarga = descarga
                        encomenda.expedicao = expedeciao
                        encomenda.requisicao = requisicao
                        val gson = Gson()
                        val json = gson.toJson(encomenda)
                        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
                        val body = json.toRequestBody(MEDIA_TYPE)
                        var conn = Connection("novaEncomendaCabecalhoArmazem", null, body)
                        get(contexto).execute(conn)
                    } else {
                        contexto.finish()
                    }
                }
                // Dismissing the popup without Confirm sends nothing and gives back btnTerminar.
                popup.setOnCancelListener { contexto.binding.btnTerminar.isEnabled = true }
                popup.show()
            } else {
                // No missing stock: the same order request is built and sent at once, without a
                // popup. When no line has confirmados above 0, nothing is sent and the button
                // stays disabled.
                var i = contexto.encomendas.any { it.confirmados > 0 }
                if (i) {
                    val armazemDestino =
                        contexto.encomendas.first().armazem_Destino
                    val armazemOrigem =
                        contexto.encomendas.first().armazem_Origem
                    val operador = SharedPreference(
                        contexto
                    ).getValueString("operador")!!
                        .split("|")[0]
                    val pos = 1 // mudar para 0URGENTE
                    var armazem =
                        SharedPreference(
                            contexto
                        ).getValueString("armazem")!!
                    var armazemFilial = armazem.split("|")[0]
                    var informacao =
                        armazem.replace("|", ".") + "." + pos
                    var encomenda = EncomendasRequestDto()
                    encomenda.armazemFilial = armazemFilial
                    encomenda.tipo = ""
                    encomenda.armazem = armazemOrigem.toString()
                    encomenda.cliente = armazemDestino.toString()
                    encomenda.operador = operador
                    encomenda.info = informacao
                    encomenda.encomendaLinhasArmazem = contexto.encomendas
                    encomenda.carga = carga
                    encomenda.descarga = descarga
                    encomenda.expedicao = expedeciao
                    encomenda.requisicao = requisicao
                    val gson = Gson()
                    val json = gson.toJson(encomenda)
                    val MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
                    val body = json.toRequestBody(MEDIA_TYPE)
                    var conn = Connection("novaEncomendaCabecalhoArmazem", null, body)
                    get(contexto).execute(conn)
                }
            }
            alert.dismiss()
        }
    }

    /**
     * A member extension, so it can only be called inside this class; the date and time callbacks
     * call it with the activity as receiver.
     */
    fun Context.showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Opened by the broadcast receiver to set a line's confirmed quantity directly. The line is
     * found by comparing the whole codigo_Barras with codBarras, not by splitting on "|" as the
     * scan listeners do. Any exception while applying the value shows "Valor Inválido" and reopens
     * the popup for the same barcode.
     */
    fun popupQuantidade(codBarras: String) {
        val linf = LayoutInflater.from(this)
        val inflator = linf.inflate(R.layout.popup_quantidade, null)
        val alert = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)
        alert.setTitle("Quantidade")
        alert.setView(inflator)
        var txtQT = inflator.findViewById<EditText>(R.id.txtQT)
        // Tapping the field clears it so a new number can be typed.
        txtQT.setOnClickListener {
            txtQT.setText("")
        }
        // Done only hides the keyboard; the value is applied only through the Confirm button.
        txtQT.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    return true
                }
                return false
            }
        })
        alert.setPositiveButton("Confirmar") { dialog, _ ->
            try {
                var temp = txtQT.text.toString()
                val artigo = encomendas.find { it.codigo_Barras == codBarras }
                // A value above the ordered quantity is refused with a red toast and changes
                // nothing. Text that is not a number, such as "abc", makes toFloat throw and lands
                // in the catch below.
                if (artigo != null && temp.toFloat() > artigo.quantidade) {
                    val toast = Toast.makeText(applicationContext, "Quantidade máxima atingida!", Toast.LENGTH_LONG)
                    toast.view?.let { view ->
                        view.backgroundTintList = ColorStateList.valueOf(getColor(R.color.btnVermelho))
                        val textView = view.findViewById<TextView>(android.R.id.message)
                        textView.setTextColor(getColor(R.color.fundoLinha1))
                    }
                    toast.show()
                    dialog.cancel()
                    return@setPositiveButton
                } else {
                    quantidade = temp.toFloat()
                }
                // Above 0.1, confirmados takes the integer part (2.7 gives 2), while stockOrigem
                // subtracts the entered value itself. At 0.1 or below, including 0 and negative
                // input, every line with that exact barcode is removed from encomendas.
                if (quantidade > 0.1) {
                    artigo?.let {
                        it.confirmados = quantidade.toInt()
                        it.stockOrigem = it.stockOrigemFixo - quantidade
                    }
                } else {
                    encomendas = encomendas.filter { it.codigo_Barras != codBarras }.toMutableList()
                }
                val rv: RecyclerView = findViewById(R.id.listaEncomendasArmazem)
                rv.layoutManager = LinearLayoutManager(this)
                // This path sorts a display copy by codigo_Barras, whereas the scan listeners sort
                // by codigo. The scroll target is looked up in the copy.
                val ordenaLinhasPicadas = encomendas.firstOrNull()?.ordenaLinhasPicadas ?: false
                val listaOrdenada = if (ordenaLinhasPicadas) {
                    encomendas.sortedBy { it.codigo_Barras }
                } else {
                    encomendas  // This will be the ordered list
                }
                adapter = AdapterEncomendasArmazem(this, listaOrdenada)
                rv.adapter = adapter
                val novaPosicao = listaOrdenada.indexOfFirst { it.codigo_Barras == codBarras }
                if (novaPosicao != -1) {
                    rv.scrollToPosition(novaPosicao)
                }
                binding.txtCodigoBarras.setText("")
            } catch (_: Exception) {
                val toast = Toast.makeText(this, "Valor Inválido", Toast.LENGTH_LONG)
                toast.show()
                dialog.cancel()
                popupQuantidade(codBarras)
            }
        }.setNegativeButton("Cancelar") { dialog, _ -> dialog.cancel() }
        // The popup opens only for a line with a matching barcode. When none matches, the !! on
        // the null result throws a NullPointerException here.
        val encomenda = encomendas.firstOrNull { it.codigo_Barras == codBarras }

        if (encomenda?.confirmados!! >= 0) {
            alert.show()
            txtQT.requestFocus()
        }

    }

    /**
     * Handles one line's stock answer. A response of "0" (quotes removed) starts the
     * movimentoArmazem and setEncomendasArmazem calls for that line through executeMA; any other
     * value shows "Stock Insuficiente". When ultimo is set, the activity finishes whatever the
     * outcome.
     */
    class execute(
        private val contexto: EncomendasArmazem, private val ultimo: Boolean, private val artigo: EncomendasArmazemDto
    ) : AsyncTask<Connection, Void, String>() {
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
        override fun doInBackground(vararg conn: Connection?): String {
            val call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            // "erroRede" is not "0", so a network failure shows "Stock Insuficiente" and then the
            // network toast below.
            if (output!!.replace("\"", "") == "0") {
                var params =
                    listOf(
                        "artigo|" + artigo.artigo,
                        "armazemOrigem|" + artigo.armazem_Origem,
                        "armazemDestino|" + artigo.armazem_Destino,
                        "quantidade|" + artigo.confirmados
                    )
                val conn = Connection("movimentoArmazem", params, null)
                executeMA(contexto).execute(conn)

                // The second call reports ordered quantity as a whole number, along with the
                // confirmed count and the warehouse pair.
                params =
                    listOf(
                        "artigo|" + artigo.artigo,
                        "quantidade|" + artigo.quantidade.toInt().toString(),
                        "confirmados|" + artigo.confirmados.toString(),
                        "armazemOrigem|" + artigo.armazem_Origem,
                        "armazemDestino|" + artigo.armazem_Destino
                    )

                val conn2 = Connection("setEncomendasArmazem", params, null)
                executeMA(contexto).execute(conn2)
            } else {
                run {
                    Toast.makeText(contexto, "Stock Insuficiente", Toast.LENGTH_LONG).show()
                }
            }
            // finish runs right after the follow-up calls are started, without waiting for their
            // results.
            if (ultimo) {
                contexto.finish()
            }
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
            alert.dismiss()
        }
    }

    /**
     * Runs a follow-up call for execute and only reports network errors; any other response text
     * is ignored. Like the other tasks, it shows a non-cancelable loading dialog until it
     * finishes.
     */
    class executeMA(
        private val contexto: EncomendasArmazem
    ) : AsyncTask<Connection, Void, String>() {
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
        override fun doInBackground(vararg conn: Connection?): String {
            val call = createCall(conn[0]!!.nomeFuncao, conn[0]!!.parametros, conn[0]!!.body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (Ex: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
            alert.dismiss()
        }
    }
}
