/*
 * Confirms the lines of a warehouse document by scanning barcodes, reporting each confirmed unit
 * to the server. onCreate loads the lines through getProdutos into the file-level lista and the
 * other warehouses into listaArmazens. Scans arrive by the hardware Enter key or the soft
 * keyboard's Done action, which add one to the matching line and queue setMovimentoPda then
 * setEstado. A "custom-message" broadcast instead asks for a quantity. Each change rebuilds the
 * adapter from lista. Terminar sends the header state, and onDestroy clears the shared lists,
 * unregisters the receiver and releases the document lock.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import Model.ArmazemDto
import Model.EncomendasLinDto
import Model.EncomendasLinhasTextoDto
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.databinding.ActivityConfirmaLinhasMaBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference
import unnamed.AdapterEncomendas

/**
 * Declared at file level, so the lines outlive any one activity instance and are shared with every
 * adapter built here; getProdutos replaces the list, the column headers sort it in place, and
 * onBackPressed and onDestroy reset it to empty.
 */
private var lista : MutableList<EncomendasLinDto> = mutableListOf()

class ConfirmaLinhasMA : AppCompatActivity() {
    private lateinit var binding: ActivityConfirmaLinhasMaBinding
    // Never notified of changes; a new adapter is built and attached after every scan, sort or
    // load.
    var adapter: AdapterEncomendas? = null

    // Selects which server function loads the lines and is sent with the terminar and observation
    // calls; tipoReal and nrEncomenda identify the document in every server call.
    private var tipoDocumento = ""
    private var tipoReal = ""
    private var nrEncomenda = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        binding = ActivityConfirmaLinhasMaBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // The operador preference holds two fields separated by '|'; index 1 is shown here and
        // index 0 is sent as the operator code elsewhere, so "12|OPER" shows OPER and sends 12.
        // The value must contain '|', or index 1 is out of range.
        var txtUtilizador =
            SharedPreference(this).getValueString("operador")!!.split("|")[1]

        // The warehouse name is appended straight after the operator name with nothing between
        // them.
        txtUtilizador +=
            "" + SharedPreference(this).getValueString("armazemNome")

        binding.armazem.text = txtUtilizador


        // These extras and cliente are required; !! throws if the starting intent lacks any of
        // them.
        tipoDocumento = intent.getStringExtra("tipoDocumento")!!
        tipoReal = intent.getStringExtra("tipoReal")!!
        nrEncomenda = intent.getStringExtra("nrEncomenda")!!

        binding.cliente.text =
            "Cliente: " + intent.getStringExtra("cliente")!!


        // Registered here and unregistered in both onBackPressed and onDestroy;
        // LocalBroadcastManager ignores the second unregister.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadCastReceiver, IntentFilter("custom-message"))

        // EC and MA load lines with getArtigos, EF with getArtigosEncFornecedor; any other type
        // loads nothing and lista keeps whatever it held.
        if (tipoDocumento == "EC" || tipoDocumento == "MA") {
            val parametros = listOf(
                "nrEncomenda|$nrEncomenda",
                "tipoEncomenda|$tipoReal"
            )
            val conn = Connection("getArtigos", parametros, null)
            getProdutos(this).execute(conn)
        }

        if (tipoDocumento == "EF") {
            val parametros = listOf(
                "nrEncomenda|$nrEncomenda",
                "tipoEncomenda|$tipoReal"
            )
            val conn = Connection("getArtigosEncFornecedor", parametros, null)
            getProdutos(this).execute(conn)
        }

        // Reset before getArmazens appends, so entries don't pile up across loads.
        listaArmazens = mutableListOf()
        val conn = Connection("getArmazem", null, null)
        getArmazens(this).execute(conn)

        val ma = this

        // Observações opens the popup that sends free text for this document.
        binding.btnObservacoes.setOnClickListener {
            ma.popupObservacoes()
        }

        binding.btnLinhas.setOnClickListener {
            val parametros = listOf(
                "nrEncomenda|" + ma.nrEncomenda,
                "tipoEncomenda|" + ma.tipoReal
            )
            val conn = Connection("getLinhasTexto", parametros, null)
            getLinhasTexto(ma).execute(conn)
        }

        binding.btnTerminar.setOnClickListener {
            val builder = AlertDialog.Builder(
                ma,
                R.style.AlertTerminarBotoesSeparados
            )

            builder.setTitle("Terminar a Confirmação?")

            // The header becomes "parcial" if any line has fewer confirmados than quantidade, else
            // "separado": lines at 3/3 and 1/2 give parcial, and an empty list gives separado. The
            // activity finishes right after queuing the call, while actualizar's loading dialog
            // still uses it as context.
            builder.setPositiveButton("Sim") { dialog, _ ->
                ma.binding.btnTerminar.isEnabled = true

                var estado = "separado"
                lista.forEach {
                    if (it.confirmados < it.quantidade)
                        estado = "parcial"
                }

                val operador =
                    SharedPreference(ma).getValueString("operador").toString().split("|")[0]

                val parametros = listOf(
                    "encomendaTipo|${ma.tipoDocumento}",
                    "encomendaNr|${ma.nrEncomenda}",
                    "operador|${operador}",
                    "estado|${estado}",
                    "tipoReal|$tipoReal"
                )

                val conn = Connection("actualizarCabecalhoMovimentoArmazem", parametros, null)
                actualizar(ma).execute(conn)

                ma.finish()

                ma.binding.btnTerminar.isEnabled = false
            }

            builder.setNeutralButton("") { dialog, _ ->

            }

            val dialog = builder.create()

            dialog.show()
        }

        // Handles the hardware scanner, which ends each code with Enter; only the key-up of Enter
        // is acted on and consumed, and every other key passes through.
        binding.txtCodigoBarras.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_UP) {
                    when (keyCode) {

                        KeyEvent.KEYCODE_ENTER -> {
                            // An empty field is ignored, but the Enter is still consumed.
                            if (binding.txtCodigoBarras.text.toString() != "") {
                                var posicao = 0
                                var bandeira = false

                                // forEach cannot break, so bandeira marks that a line already took
                                // this scan and later lines are skipped. A matching line that is
                                // already full shows the red toast and the search goes on, so a
                                // code shared by a full line and an open one confirms the open
                                // one.
                                lista.forEach {
                                    if (!bandeira) {
                                        var listaCB = mutableListOf<String>()
                                        // codbarras2 holds extra barcodes separated by '|';
                                        // "111|222" lets either 111 or 222 match this line.
                                        it.codbarras2?.let { item ->
                                            listaCB = item.split("|").toMutableList()
                                        }

                                        if ((it.codigoBarras.replace(
                                                Regex(""), ""
                                            ) == binding.txtCodigoBarras.text.toString())
                                            || listaCB.any { h -> h.replace(Regex(""), "") == binding.txtCodigoBarras.text.toString() }
                                        ) {

                                            // A full line is not counted past its quantidade; the
                                            // toast's view can be null, in which case it is shown
                                            // without the red tint.
                                            if (it.confirmados >= it.quantidade) {
                                                val toast = Toast.makeText(
                                                    applicationContext,
                                                    "Máxima quantidade",
                                                    Toast.LENGTH_LONG
                                                )
                                                val view = toast.view
                                                if (view != null) {
                                                    view.backgroundTintList = ColorStateList.valueOf(
                                                        getColor(R.color.btnVermelho)
                                                    )
                                                    val text =
                                                        view.findViewById<TextView>(android.R.id.message)
                                                    text.setTextColor(getColor(R.color.fundoLinha1))
                                                }
                                                toast.show()
                                            } else {
                                                it.confirmados += 1
                                                it.movimentos += 1
                                                bandeira = true

                                                val context = this@ConfirmaLinhasMA
                                                val operador =
                                                    SharedPreference(context).getValueString("operador")
                                                        .toString().split("|")[0]
                                                // ANDROID_ID identifies this device to the server as
                                                // maquina, and the same value is sent when the lock
                                                // is released in onDestroy.
                                                val maquina = getDeviceId(context)
                                                val linha = it.codigo
                                                // Each scan confirms exactly one unit of the line,
                                                // identified by its codigo.
                                                val quantidadeLinha = 1

                                                val parametros = listOf(
                                                    "maquina|" + maquina,
                                                    "operador|" + operador,
                                                    "tipoDocumento|" + tipoReal,
                                                    "numeroDocumento|" + nrEncomenda,
                                                    "linha|" + linha,
                                                    "quantidade|" + quantidadeLinha
                                                )

                                                // execute() queues tasks on AsyncTask's shared
                                                // serial executor, so the movement request finishes
                                                // before the state update starts.
                                                val conn =
                                                    Connection("ConferenciaMovimentosArmazem", parametros, null)
                                                setMovimentoPda(this@ConfirmaLinhasMA).execute(conn)

                                                val parametros2 = listOf(
                                                    "tipo|" + tipoReal,
                                                    "nrEncomenda|" + nrEncomenda
                                                )

                                                val conn2 = Connection(
                                                    "setEstadoMovimentoArmazem",
                                                    parametros2,
                                                    null
                                                )
                                                setEstado(this@ConfirmaLinhasMA).execute(conn2)

                                            }

                                            // Remembers the last matching line, even a full one,
                                            // so the list scrolls to it.
                                            posicao = lista.indexOf(it)
                                        }
                                    }
                                }

                                val localRecyclerView = findViewById<RecyclerView>(R.id.listaCompras)
                                localRecyclerView.layoutManager = LinearLayoutManager(this@ConfirmaLinhasMA)

                                // The first line's flag decides sorting for the whole document; an
                                // empty list means no sorting.
                                val ordenaLinhasPicadas = lista.firstOrNull()?.ordenaLinhasPicadas ?: false

                                // Completed lines go to the end of the displayed list
                                var list: List<EncomendasLinDto> = lista
                                if (ordenaLinhasPicadas)
                                    // sortedBy on a Boolean puts false before true and is stable,
                                    // so open lines keep their order ahead of full ones: A 2/2, B
                                    // 0/1, C 1/3 becomes B, C, A. lista itself keeps its order.
                                    list = lista.sortedBy { linha -> linha.confirmados >= linha.quantidade }

                                adapter =
                                    AdapterEncomendas(this@ConfirmaLinhasMA, list)

                                localRecyclerView.adapter = adapter

                                // posicao stays 0 when nothing matched, so the list returns to the
                                // top.
                                findViewById<RecyclerView>(R.id.listaCompras)
                                    .scrollToPosition(posicao)

                                binding.txtCodigoBarras.setText("")

                            }
                            // Returned for every Enter release, handled or empty, so the newline
                            // never reaches the field.
                            return true
                        }
                    }
                }
                return false
            }
        })

        // Same matching and reporting as the Enter-key path, for codes typed and confirmed with
        // the soft keyboard's Done action; the keyboard is hidden first.
        binding.txtCodigoBarras.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    val imm = v.context!!.getSystemService(INPUT_METHOD_SERVICE)
                            as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)

                    if (v.text != "") {
                        var posicao = 0
                        var bandeira = false

                        lista.forEach {
                            if (!bandeira) {
                                posicao++
                                var listaCB = mutableListOf<String>()
                                it.codbarras2?.let { item ->
                                    listaCB = item.split("|").toMutableList()
                                }

                                if ((it.codigoBarras.replace(
                                        Regex(""), ""
                                    ) == v.text.toString())
                                    || listaCB.any { h -> h.replace(Regex(""), "") == binding.txtCodigoBarras.text.toString() }
                                ) {

                                    if (it.confirmados >= it.quantidade) {
                                        val toast = Toast.makeText(
                                            applicationContext,
                                            "Máxima quantidade",
                                            Toast.LENGTH_LONG
                                        )
                                        val view = toast.view
                                        if (view != null) {
                                            view.backgroundTintList = ColorStateList.valueOf(
                                                getColor(R.color.btnVermelho)
                                            )
                                            val text =
                                                view.findViewById<TextView>(android.R.id.message)
                                            text.setTextColor(getColor(R.color.fundoLinha1))
                                        }
                                        toast.show()
                                    } else {
                                        it.confirmados += 1
                                        bandeira = true

                                        val context = this@ConfirmaLinhasMA
                                        val operador =
                                            SharedPreference(context).getValueString("operador")
                                                .toString().split("|")[0]
                                        val maquina = getDeviceId(context)
                                        val linha = it.codigo
                                        val quantidadeLinha = 1

                                        val parametros = listOf(
                                            "maquina|" + maquina,
                                            "operador|" + operador,
                                            "tipoDocumento|" + tipoReal,
                                            "numeroDocumento|" + nrEncomenda,
                                            "linha|" + linha,
                                            "quantidade|" + quantidadeLinha
                                        )

                                        val conn =
                                            Connection("ConferenciaMovimentosArmazem", parametros, null)
                                        setMovimentoPda(this@ConfirmaLinhasMA).execute(conn)

                                        val parametros2 = listOf(
                                            "tipo|" + tipoReal,
                                            "nrEncomenda|" + nrEncomenda
                                        )

                                        val conn2 = Connection(
                                            "setEstadoMovimentoArmazem",
                                            parametros2,
                                            null
                                        )
                                        setEstado(this@ConfirmaLinhasMA).execute(conn2)
                                    }

                                    posicao = lista.indexOf(it)
                                }
                            }
                        }

                        val localRecyclerView = findViewById<RecyclerView>(R.id.listaCompras)
                        localRecyclerView.layoutManager = LinearLayoutManager(this@ConfirmaLinhasMA)

                        val ordenaLinhasPicadas = lista.firstOrNull()?.ordenaLinhasPicadas ?: false

                        // Completed lines go to the end of the displayed list
                        var list: List<EncomendasLinDto> = lista
                        if (ordenaLinhasPicadas)
                            list = lista.sortedBy { linha -> linha.confirmados >= linha.quantidade }

                        adapter =
                            AdapterEncomendas(this@ConfirmaLinhasMA, list)

                        localRecyclerView.adapter = adapter

                        findViewById<RecyclerView>(R.id.listaCompras)
                            .scrollToPosition(posicao)

                        v.setText("")

                    }

                    // Done is consumed even when the field was empty.
                    return true
                }
                return false
            }
        })

        // Focus starts in the barcode field so scanner input lands there without a tap.
        binding.txtCodigoBarras.requestFocus()

        // Tapping a column header sorts lista itself in place, ignoring ordenaLinhasPicadas, so
        // later scans scroll by positions in this new order.
        binding.txtMarca.setOnClickListener {
            val localRecyclerView = ma.findViewById<RecyclerView>(R.id.listaCompras)
            localRecyclerView.layoutManager = LinearLayoutManager(ma)
            lista.sortBy { linha -> linha.marca }
            ma.adapter =
                AdapterEncomendas(ma, lista)
            localRecyclerView.adapter = ma.adapter
        }

        binding.txtDescricaoSeparaEnc.setOnClickListener {
            val localRecyclerView = ma.findViewById<RecyclerView>(R.id.listaCompras)
            localRecyclerView.layoutManager = LinearLayoutManager(ma)
            lista.sortBy { linha -> linha.descricao }
            ma.adapter =
                AdapterEncomendas(ma, lista)
            localRecyclerView.adapter = ma.adapter
        }

        binding.txtReferencia.setOnClickListener {
            val localRecyclerView = ma.findViewById<RecyclerView>(R.id.listaCompras)
            localRecyclerView.layoutManager = LinearLayoutManager(ma)
            lista.sortBy { linha -> linha.referencia }
            ma.adapter =
                AdapterEncomendas(ma, lista)
            localRecyclerView.adapter = ma.adapter
        }
    }

    // Back clears the shared lists so the next document starts empty; onDestroy repeats the same
    // cleanup.
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        lista = mutableListOf()

        listaArmazens = mutableListOf()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onDestroy() {
        super.onDestroy()
        lista = mutableListOf()

        listaArmazens = mutableListOf()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)

        // Releases the lock that ListaEncomendas took when it opened the document
        val parametros = listOf("tipoDocumento|$tipoReal", "numeroDocumento|$nrEncomenda", "linha|0", "maquina|" + getDeviceId(this))
        removeBloqueioDocumento(this).execute(Connection("RemoveBloqueio", parametros, null))
    }

    // Sends the header update with a non-cancelable loading dialog shown from onPreExecute until
    // onPostExecute; a failure shows a network toast.
    class actualizar(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {
        /**
         * Built in the constructor, so the task must be created on the UI thread while the
         * activity is usable.
         */
        val alert: android.app.AlertDialog = android.app.AlertDialog.Builder(contexto).create()
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        /**
         * Any exception, including a missing body, leaves the result as "erroRede", which
         * onPostExecute tests for.
         */
        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }

        override fun onPostExecute(output: String) {
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }

            alert?.dismiss()
        }
    }

    // Collects every warehouse except the current one as "codigo-nome": codigo 3 with nome Central
    // becomes "3-Central". The current one is recognised by its abreviatura equalling the stored
    // armazemNome.
    class getArmazens(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }

        override fun onPostExecute(output: String) {
            super.onPostExecute(output)

            val armazens: List<ArmazemDto> =
                Gson().fromJson(output, object : TypeToken<List<ArmazemDto>>() {}.type)

            val armazemNome = SharedPreference(contexto).getValueString("armazemNome")

            armazens.forEach {
                if (it.abreviatura != armazemNome) listaArmazens.add(it.codigo.toString() + "-" + it.nome)
            }

            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
        }
    }

    // Sends the typed observations with the document identity and operator code; Confirmar fires
    // the call and closes the dialog without waiting, and Cancelar sends nothing.
    fun popupObservacoes() {
        val inflator = LayoutInflater.from(this).inflate(R.layout.popup_observacoes, null)
        val alert = AlertDialog.Builder(
            this,
            R.style.AlertTerminarBotoesSeparados
        )
        alert.setTitle("Observações")
        alert.setView(inflator)
        alert.setPositiveButton("Confirmar") { _, _ ->
            val txtObservacoes = inflator.findViewById<EditText>(R.id.txtObservacoes)

            val operador =
                SharedPreference(this).getValueString("operador").toString().split("|")[0]

            // tipo carries tipoDocumento here, while tipoReal goes in its own parameter.
            val parametros = listOf(
                "observacoes|" + txtObservacoes.text,
                "tipo|$tipoDocumento",
                "nrEncomenda|" + nrEncomenda,
                "operador|$operador",
                "tipoReal|" + tipoReal
            )

            val conn = Connection("setObservacoes", parametros, null)
            setObservacoes(this).execute(conn)
        }
        alert.setNeutralButton("Cancelar") { dialog, _ -> dialog.cancel() }
        alert.show()
    }

    // Fetches the document's text lines and shows them numbered in a dialog.
    class getLinhasTexto(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            val response = call.execute()
            val json = response.body!!.string()
            return json
        }

        override fun onPostExecute(output: String) {
            super.onPostExecute(output)

            listaLinhas = Gson().fromJson(
                output,
                object : TypeToken<MutableList<EncomendasLinhasTextoDto>>() {}.type
            ) as MutableList<EncomendasLinhasTextoDto>

            // Numbers lines from 1, one per row: designacao values A and B give "Linha 1: A\nLinha
            // 2: B\n"; a null or empty result gives "Sem linhas a apresentar".
            val msg =
                if (listaLinhas.isNullOrEmpty())
                    "Sem linhas a apresentar"
                else
                    listaLinhas.foldIndexed(
                        "",
                        { index, some, text ->
                            some +
                                    "Linha " + (index + 1) + ": " + text.designacao + "\n"
                        })

            val alertDialog =
                AlertDialog.Builder(contexto)
                    .setTitle("Notificações")
                    .setMessage(msg)
                    .setPositiveButton("", null)
                    .create()
            alertDialog.show()
        }
    }

    // Receives codes from the "custom-message" broadcast under the item extra. A code containing
    // LONG has it removed and opens Classificacoes, so "123LONG" opens it for 123; any other code
    // asks for a quantity. A missing extra becomes the text "null".
    private val broadCastReceiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun onReceive(context: Context?, intent: Intent?) {
            var codBarras = intent?.getStringExtra("item").toString()

            if (codBarras.contains("LONG")) {
                codBarras = codBarras.replace("LONG", "")

                val i = Intent(context, Classificacoes::class.java)
                i.putExtra("codigoBarras", codBarras)
                startActivity(i)
            } else {
                popupQuantidade(codBarras)
            }
        }
    }

    // Asks for a confirmed quantity for the line whose main codigoBarras equals codBarras exactly;
    // codbarras2 is not searched and !! throws when no line matches. The value replaces
    // confirmados rather than adding to it, and nothing is sent to the server here.
    fun popupQuantidade(codBarras: String) {
        val inflator = LayoutInflater.from(this).inflate(R.layout.popup_quantidade, null)
        val alert = AlertDialog.Builder(
            this,
            R.style.AlertTerminarBotoesSeparados
        )
        alert.setTitle("Quantidade")
        alert.setView(inflator)

        val txtQT = inflator.findViewById<EditText>(R.id.txtQT)

        txtQT.setOnClickListener {
            txtQT.setText("")
        }

        // Done only hides the keyboard; the quantity is applied by the Confirmar button.
        txtQT.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm = v.context.getSystemService(INPUT_METHOD_SERVICE)
                            as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    return true
                }
                return false
            }
        })

        val ma = this
        alert.setPositiveButton("Confirmar") { dialog, _ ->
            try {
                // A non-numeric entry shows a red toast and reopens this popup, then returns
                // before any line changes.
                quantidade = txtQT.text.toString().toFloat()
            } catch (ex: Exception) {
                val toast = Toast.makeText(
                    applicationContext,
                    "Quantidade Inválida",
                    Toast.LENGTH_LONG
                )
                val view = toast.view
                if (view != null) {
                    view.backgroundTintList = ColorStateList.valueOf(
                        getColor(R.color.btnVermelho)
                    )
                    val text =
                        view.findViewById<TextView>(android.R.id.message)
                    text.setTextColor(getColor(R.color.fundoLinha1))
                }
                toast.show()
                dialog.cancel()
                ma.popupQuantidade(codBarras)
                return@setPositiveButton
            }

            val quantidadeEncomenda =
                lista.firstOrNull { a -> a.codigoBarras == codBarras }!!.quantidade

            // A quantity up to the ordered amount is stored truncated to an Int, so 2.7 stores 2.
            // A larger one shows a red toast and reopens the popup, and the list is still redrawn
            // below.
            if (!(quantidade > quantidadeEncomenda)) {
                lista.firstOrNull { a -> a.codigoBarras == codBarras }!!.confirmados =
                    quantidade.toInt()
            } else {
                val toast = Toast.makeText(
                    applicationContext,
                    "Quantidade Inválida",
                    Toast.LENGTH_LONG
                )
                val view = toast.view
                if (view != null) {
                    view.backgroundTintList = ColorStateList.valueOf(
                        getColor(R.color.btnVermelho)
                    )
                    val text =
                        view.findViewById<TextView>(android.R.id.message)
                    text.setTextColor(getColor(R.color.fundoLinha1))
                }
                toast.show()
                dialog.cancel()
                ma.popupQuantidade(codBarras)
            }

            val localRecyclerView = ma.findViewById<RecyclerView>(R.id.listaCompras)
            localRecyclerView.layoutManager = LinearLayoutManager(ma)
            adapter =
                AdapterEncomendas(ma, lista)
            localRecyclerView.adapter = adapter

            // Clears and refocuses the barcode field so the next scan goes there.
            ma.binding.txtCodigoBarras.setText("")
            ma.binding.txtCodigoBarras.requestFocus()
        }
        alert.setNeutralButton("Cancelar") { dialog, _ -> dialog.cancel() }
        alert.show()

        txtQT.requestFocus()
    }

    // Loads the document's lines into lista and shows them, sorted the same way as after a scan
    // when the first line's ordenaLinhasPicadas is set.
    class getProdutos(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            val response = call.execute()
            val json = response.body!!.string()
            return json
        }

        override fun onPostExecute(output: String) {
            super.onPostExecute(output)

            val localRecyclerView = contexto.findViewById<RecyclerView>(R.id.listaCompras)
            localRecyclerView.layoutManager = LinearLayoutManager(contexto)

            // Replaces lista, so confirmations held only in memory are dropped in favour of the
            // server's values.
            lista = Gson().fromJson(
                output,
                object : TypeToken<MutableList<EncomendasLinDto>>() {}.type
            ) as MutableList<EncomendasLinDto>

            val ordenaLinhasPicadas = lista.firstOrNull()?.ordenaLinhasPicadas ?: false

            // Completed lines go to the end of the displayed list
            var list: List<EncomendasLinDto> = lista
            if (ordenaLinhasPicadas)
                list = lista.sortedBy { linha -> linha.confirmados >= linha.quantidade }

            contexto.adapter =
                AdapterEncomendas(contexto, list)
            localRecyclerView.adapter = contexto.adapter
        }
    }

    // Returns ANDROID_ID, which stays the same for this app on this device across launches.
    fun getDeviceId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    // Posts one confirmed unit; the reply is used only to show a network toast when the call
    // failed.
    class setMovimentoPda(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }

        override fun onPostExecute(output: String) {
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
        }
    }

    // Saves observations; only failure is reported.
    class setObservacoes(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }

        override fun onPostExecute(output: String) {
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
        }
    }

    // Updates the document's movement state after a scan; only failure is reported.
    class setEstado(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }

        override fun onPostExecute(output: String) {
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
        }
    }

    // Releases the document lock from onDestroy; by then the activity is gone, so only the failure
    // toast uses it.
    class removeBloqueioDocumento(private val contexto: ConfirmaLinhasMA) :
        AsyncTask<Connection, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (ex: Exception) {
            }
            return json
        }

        override fun onPostExecute(output: String) {
            if (output == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
        }

    }
}
