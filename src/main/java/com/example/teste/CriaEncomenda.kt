/*
 * Builds a new order on a handheld: barcodes typed into the barcode field are looked up on the
 * server with getLinhaArtigo and collected as lines in the file-level list lista, which a
 * RecyclerView shows through AdapterNovaEncomenda. Added or corrected quantities are mirrored to
 * the server as movements keyed by device id and operator (AdicionaMovimento, RetificaMovimento),
 * and on start the saved movements are fetched and their lines rebuilt. Finishing sends the order
 * either to a customer chosen in a popup or, through a warehouse popup and date and time pickers,
 * to another warehouse; both post JSON to novaEncomendaCabecalho, then clear the list and delete
 * the movements by clicking the delete button in code. Network calls run in nested AsyncTask
 * classes that read and replace the shared file-level lists and report a failed call with the
 * string "erroRede".
 */
package com.example.teste

import Connection.Connection
import Connection.createCall

import Model.ArmazemDto
import Model.EncomendasLinDto
import Model.EncomendasRequestDto
import Model.MovimentosDto

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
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

import com.example.teste.databinding.ActivityCriaEncomendaBinding
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import definicoes.SharedPreference

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.AdapterNovaEncomenda

// Linhas da nova encomenda (cada ficheiro lê a sua própria lista)
private var lista: MutableList<EncomendasLinDto> = mutableListOf()
// Clientes "numero|nome" para o popup do cliente
private var clientes: MutableList<String> = mutableListOf()
// Movimentos guardados desta máquina e operador
private var listaMovimentos: MutableList<MovimentosDto> = mutableListOf()
// Som de erro de artigo inexistente
private var mMediaPlayer: MediaPlayer? = null

/**
 * Screen for the order in progress; the order data lives in the file-level variables above so the
 * nested task classes can read and replace it, which also means it outlives a single instance
 * until onDestroy resets it.
 */
class CriaEncomenda : AppCompatActivity() {

    /**
     * Inflated in onCreate; the nested tasks reach it through their contexto to clear and refocus
     * the barcode field and to click the delete button.
     */
    private lateinit var binding: ActivityCriaEncomendaBinding
    /**
     * Replaced rather than updated: each change to lista builds a new AdapterNovaEncomenda over
     * the current list object and sets it on the RecyclerView.
     */
    var adapter: AdapterNovaEncomenda? = null

    // Função para configurar o ambiente
    public override fun onCreate(savedInstanceState: Bundle?) {

        // definir orientação vertical
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Window features must be requested before any content view is set, which is why this and
        // the window flags come before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE)    // esconder o title bar
        // The !! makes onCreate throw if the theme provides no support action bar.
        supportActionBar!!.hide()    // esconder action bar
        // Keeps the soft keyboard hidden when the window takes focus; FLAG_KEEP_SCREEN_ON on the
        // next line keeps the display awake while this screen is visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        binding = ActivityCriaEncomendaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Focus starts on the barcode field so key input lands there and the Enter listener
        // registered below can fire.
        binding.txtCodigoBarras.requestFocus()

        // Registar o receiver do Broadcast que vem do popup
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadCastReceiver, IntentFilter("custom-message"))

        // Mostrar o operador e o nome do armazém
        var armazemUtilizador: String =
            SharedPreference(this).getValueString("operador")!!.split('|')[1]
        // The label is the second '|' field of the operador preference followed directly by
        // armazemNome with no separator, e.g. operador "7|X" and armazemNome "A1" show "XA1".
        armazemUtilizador += SharedPreference(this).getValueString("armazemNome")
        binding.armazem.text = armazemUtilizador

        // Função para click em Código de Barras
        binding.txtCodBarras.setOnClickListener {
            // Sorting happens in place on lista, so the new order also holds for later work such
            // as the last() checks in novaEncomenda; lists of zero or one line are not sorted,
            // only redisplayed.
            val recyclerView: RecyclerView = findViewById(R.id.listaNovaEncomenda)
            recyclerView.layoutManager = LinearLayoutManager(this)
            if (lista.size > 1) {
                lista.sortBy { it.codigoBarras }
            }
            adapter = AdapterNovaEncomenda(this, lista)
            recyclerView.adapter = adapter
        }

        // Função para click em Artigos
        binding.txtArtigos.setOnClickListener {
            // Same as the barcode header but orders lines by designacao.
            val recyclerView: RecyclerView = findViewById(R.id.listaNovaEncomenda)
            recyclerView.layoutManager = LinearLayoutManager(this)
            if (lista.size > 1) {
                lista.sortBy { it.designacao }
            }
            adapter = AdapterNovaEncomenda(this, lista)
            recyclerView.adapter = adapter
        }

        // Finishing needs at least one line and no line whose quantidade exceeds stockFixo; only
        // then does the customer popup open.
        binding.btnTerminar.setOnClickListener {
            if(lista.size != 0){
                var artigosInvalidos: MutableList<String> = mutableListOf()
                lista.forEach {
                    // stockFixo is the reference stock the quantity is checked against; the
                    // reported stock is truncated by toInt, e.g. 2.7 becomes 2.
                    if (it.quantidade > it.stockFixo) {
                        val stockArredondado = it.stock.toInt()
                        // Designation and number are joined with an empty string, so an entry
                        // reads like "Parafuso2" with nothing between them.
                        artigosInvalidos.add(
                            it.designacao + "" + stockArredondado
                        )
                    }
                }
                if (artigosInvalidos.size != 0) {
                    var texto: String = "Stock Insuficiente:\n"
                    artigosInvalidos.forEach {
                        texto += it + "\n"
                    }
                    // Removes the newline added after the last invalid entry so the toast does not
                    // end with a blank line.
                    texto = texto.dropLast(1)
                    var toast = Toast.makeText(applicationContext, texto
                        , Toast.LENGTH_LONG)
                    // toast.view can be null (it is for plain text toasts on recent Android
                    // versions), so the red background and text colour are applied only when a
                    // view is returned.
                    val view = toast.view
                    if (view != null) {
                        view.backgroundTintList = ColorStateList.valueOf(getColor(R.color.btnVermelho))
                        val text = view.findViewById<TextView>(android.R.id.message)
                        text.setTextColor(getColor(R.color.fundoLinha1))
                    }
                    toast.show()
                } else {
                    popupCliente()
                }
            } else {
                Toast.makeText(applicationContext, "Nenhum artigo seleccionado", Toast.LENGTH_LONG).show()
            }
        }

        // Asks the server to delete every movement for this device id and operator; the local list
        // is emptied only in eliminaLinhasMovimentos.onPostExecute after a reply other than
        // "erroRede". The order tasks also trigger this button after a successful submit.
        binding.btnEliminar.setOnClickListener {
            // chamar api para eliminar todas as linhas que estão na lista e dêem refresh no recycleview
            val operador = SharedPreference(this).getValueString("operador").toString().split("|")[0]
            val maquina = getDeviceId(this)
            // Parameters are passed to Connection as "name|value" strings, here the device id
            // under maquina and the operator number under operador.
            val parametros = listOf("maquina" + "|" + maquina, "operador" + "|" + operador)
            val conn = Connection("DeleteMovimentosMaquinaOperador", parametros, null)
            eliminaLinhasMovimentos(this).execute(conn)

        }

        // Armazém do utilizador
        val temp = SharedPreference(this).getValueString("armazem")
        // The warehouse code is the first '|' field of the armazem preference; it is read once
        // here and captured by the key listener, so every lookup made from the field uses this
        // value.
        val armazem = temp!!.split('|')[0]

        // Only the release of Enter triggers a lookup; the press of Enter and all other keys
        // return false and keep their default handling.
        binding.txtCodigoBarras.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // If the event is a key-up event on the "enter" button
                if (event.action == KeyEvent.ACTION_UP &&
                    keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    // An empty field starts no lookup, but the Enter release is still consumed by
                    // the return true below.
                    if(binding.txtCodigoBarras.text.toString() != "") {
                        val valor = binding.txtCodigoBarras.text.toString()
                        val parametros = listOf("codbarras" + "|" + valor, "armazem" + "|" + armazem)
                        val conn = Connection("getLinhaArtigo", parametros, null)
                        // getLinha shows a blocking loading dialog, queries getLinhaArtigo with
                        // the barcode and warehouse, then merges the result into lista.
                        getLinha(this@CriaEncomenda).execute(conn)
                    }
                    return true
                }
                return false
            }
        })

        // listaArmazens is only appended to by getArmazens, so it is emptied before the load below
        // to keep entries from a previous screen from doubling up.
        listaArmazens = emptyList<String>().toMutableList()

        // Carregar a lista de clientes para mostrar no popup
        val conn = Connection("getClientes", null, null)
        // The client list arrives asynchronously; if the customer popup opens before it arrives,
        // the dropdown is empty and any typed customer falls back to "0".
        getClientes(this).execute(conn)

        // Carregar a lista de armazens para mostrar no popup
        val conn1 = Connection("getArmazem", null, null)
        // Fills listaArmazens for the warehouse spinner in popupArmazens.
        getArmazens(this).execute(conn1)

        val operador = SharedPreference(this).getValueString("operador").toString().split("|")[0]
        val maquina = getDeviceId(this)
        val parametros1 = listOf("maquina"+"|"+maquina, "operador"+"|" + operador)
        val conn2 = Connection("DevolveMovimentosMaquinaOperador", parametros1, null)
        // Restores work saved on the server: DevolveMovimentosMaquinaOperador returns this device
        // and operator's movements, and getLinhasMovimentos starts one line lookup per movement.
        getLinhasMovimentos(this).execute(conn2)

    }

    // Função para garantir que o recycleview está limpo quando saímos da app
    public override fun onDestroy() {
        // Because lista and listaArmazens are file-level they survive this instance; resetting
        // them here means a new screen begins empty except for lines restored from saved
        // movements. clientes and listaMovimentos are not reset here but are replaced by their
        // next successful load.
        super.onDestroy()
        lista = emptyList<EncomendasLinDto>().toMutableList()
        // Pairs with the registration in onCreate so the receiver stops opening quantity popups on
        // a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
        listaArmazens = emptyList<String>().toMutableList()
    }

    // Função que cria o popup do Cliente
    @SuppressLint("SetTextI18n")
    fun popupCliente() {

        val inflator = LayoutInflater.from(this).inflate(R.layout.popup_cliente, null)
        val alert = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertTerminar))
        alert.setTitle("Terminar Encomenda")
        alert.setView(inflator)

        // Criar o Dropdown com a lista de clientes
        val txtCliente = inflator.findViewById<AutoCompleteTextView>(R.id.txtCliente)
        // Entries arrive as "numero|nome" and are shown with "- " in place of the pipe, e.g.
        // "15|Loja" is listed as "15- Loja".
        var listaClientes: MutableList<String> = mutableListOf()
        clientes.forEach {
            val temp = it.replace("|", "- ")
            listaClientes.add(temp)
        }
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_dropdown_item_1line,
            listaClientes
        )
        txtCliente.setAdapter(adapter)

        // Montar o popup através das opções respectivas
        alert.setPositiveButton(
            "Confirmar"
        ) { dialog, i ->
            var cliente = txtCliente.text.toString().replaceFirst("- ", "|")
            // The typed text has had its first "- " turned back into "|", e.g. "15- Loja" becomes
            // "15|Loja", and must then equal a clientes entry exactly to yield the number "15"; an
            // empty field or any text without an exact match sends customer "0".
            if (cliente == "") {
                cliente = "0"   // caso não preenchido o num cliente é 0
            } else {
                var existe = false
                clientes.forEach {
                    // The !existe test keeps the first matching entry if the list holds
                    // duplicates.
                    if (it == cliente && !existe) {
                        cliente = it.split('|')[0]
                        existe = true
                    }
                }
                if (!existe) {
                    // cliente inexistente
                    cliente = "0"
                }
            }

            val operador =
                SharedPreference(this).getValueString("operador")!!
                    .split("|")[0]
            // A customer order is sent with an empty tipo and document number 1.
            val tipo = ""
            // When the armazem preference exists, armazem and armazemFilial both take its first
            // '|' field.
            var armazem = "1"
            val documento = 1
            var armazemFilial = ""
            val stringArmazem: String? = SharedPreference(this).getValueString("armazem")
            if (stringArmazem != null) {
                armazem = stringArmazem.split("|")[0]
                armazemFilial = stringArmazem.split("|")[0]
            }
            // info turns the preference's pipes into dots and appends the document number, e.g.
            // "3|Central" becomes "3.Central.1".
            val info = stringArmazem!!.replace("|", ".") + "." + documento
            val encomenda = EncomendasRequestDto()
            encomenda.armazemFilial = armazemFilial
            encomenda.tipo = tipo
            encomenda.armazem = armazem
            encomenda.cliente = cliente
            encomenda.operador = operador
            encomenda.info = info
            // The order carries the shared lista itself, serialised by Gson together with the
            // header fields into the JSON body.
            encomenda.encomendaLinhas = lista
            val gson = Gson()
            val json: String = gson.toJson(encomenda)
            val JSON = "application/json; charset=utf-8".toMediaType()
            val body = json.toRequestBody(JSON)
            val conn = Connection(
                "novaEncomendaCabecalho", null, body
            )
            // movimentoArmazem false selects the customer branch of novaEncomenda, which also
            // totals the line prices and sends them with setPrecoEncomenda after a successful
            // reply.
            novaEncomenda(this, tipo, armazem, false).execute(conn)
        }
        // Cancel only closes the dialog; the neutral "Armazém" button set next leaves the customer
        // flow and opens popupArmazens for a transfer to another warehouse.
        alert.setNegativeButton("Cancelar") { dialog, i -> dialog.cancel() }
        //buscar armazens e fazer um spinner com nomes dos armazens
        alert.setNeutralButton(
            "Armazém"
        ) { dialog, i ->
            popupArmazens()
        }
        alert.show()
    }


    // Função que cria o popup para pedir a quantidade ao operador
    @SuppressLint("SetTextI18n")
    fun popupQuantidade(codBarras: String) {

        val inflator = LayoutInflater.from(this).inflate(R.layout.popup_quantidade, null)
        // This dialog is reached from a new line in the lookup tasks or from a broadcast carrying
        // a barcode; both paths work on the line of lista with that codigoBarras.
        val alert = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)
        alert.setTitle("Quantidade")
        alert.setView(inflator)
        val txtQT = inflator.findViewById<EditText>(R.id.txtQT)

        // Tapping the field clears it so a new quantity can be typed without deleting the old one.
        txtQT.setOnClickListener {
            txtQT.setText("")
        }
        // Returning false leaves keyboard actions to their default handling; confirmation happens
        // only through the buttons.
        txtQT.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return false
            }
        })

        // Montar o popup através das opções respectivas
        alert.setPositiveButton("Confirmar") { dialog, _ ->
            try {

                // toFloat throws on non-numeric text and first throws when no line has this
                // barcode; both land in the catch below, which shows "Valor Inválido" and reopens
                // the popup.
                val temp = txtQT.text.toString()
                val parseFloat = temp.toFloat()
                val item = lista.first { it.codigoBarras == codBarras }
                // A quantity above stockFixo is rejected with a red toast and changes neither the
                // line nor the server movement.
                if (parseFloat > item.stockFixo){
                    val toast = Toast.makeText(applicationContext, "A quantidade a Separar não pode ser maior que o Stock!", Toast.LENGTH_LONG)
                    val view = toast.view
                    if (view != null) {
                        view.backgroundTintList = ColorStateList.valueOf(getColor(R.color.btnVermelho))
                        val text = view.findViewById<TextView>(android.R.id.message)
                        text.setTextColor(getColor(R.color.fundoLinha1))
                    }
                    toast.show()
                    dialog.cancel()
                }else{
                    quantidade = temp.toFloat()
                    // Quantities above 0.1 replace the line's quantity and recompute stock from
                    // stockFixo, e.g. stockFixo 12 and 5 typed give quantidade 5 and stock 7; 0.1
                    // or less, including 0 and negatives, removes the line.
                    if(quantidade > 0.1) {
                        lista.first { it.codigoBarras == codBarras }.quantidade = quantidade
                        lista.first { it.codigoBarras == codBarras }.stock =
                            lista.first { it.codigoBarras == codBarras }.stockFixo - quantidade
                    }else{
                        // filter builds a new list that replaces lista, so the adapter rebuilt
                        // below must point at the new object.
                        lista = lista.filter { it.codigoBarras != codBarras }.toMutableList()     // remover linha com quantidade 0
                    }
                    val recyclerView: RecyclerView = findViewById(R.id.listaNovaEncomenda)
                    recyclerView.layoutManager = LinearLayoutManager(this)
                    adapter = AdapterNovaEncomenda(this, lista)
                    recyclerView.adapter = adapter
                    // Clears the barcode field so the next lookup starts from empty text.
                    binding.txtCodigoBarras.setText("")

                    val operador = SharedPreference(this).getValueString("operador").toString().split("|")[0]
                    val maquina = getDeviceId(this)
                    // RetificaMovimento sets the server movement for this barcode to the typed
                    // text, as a document of type SP number 1, so the server matches the confirmed
                    // amount, including 0 when the line was removed.
                    val parametros2 = listOf("maquina"+"|"+maquina, "operador"+"|" + operador, "tipoDocumento" +"|SP", "numeroDocumento|1", "linha|" + codBarras, "quantidade|"+temp)
                    val conn2 = Connection("RetificaMovimento", parametros2, null)
                    setMovimentoPda(this).execute(conn2)
                }
            } catch (e: Exception) {
                // Invalid input closes this dialog and calls popupQuantidade again for the same
                // barcode, so the user stays in the popup until a valid value or Cancel.
                var toast = Toast.makeText(this, "Valor Inválido", Toast.LENGTH_LONG)
                toast.show()
                dialog.cancel()
                popupQuantidade(codBarras)
            }
        }
        // Cancel records quantity 1 for this barcode on the server and leaves the local line
        // unchanged.
        alert.setNegativeButton("Cancelar") { dialog, i ->
            val operador = SharedPreference(this).getValueString("operador").toString().split("|")[0]
            val maquina = getDeviceId(this)
            val linha = codBarras
            val quantidade1 = 1
            val parametros2 = listOf("maquina"+"|"+maquina, "operador"+"|" + operador, "tipoDocumento" +"|SP", "numeroDocumento|1", "linha|" + linha, "quantidade|"+quantidade1)
            val conn2 = Connection("RetificaMovimento", parametros2, null)
            setMovimentoPda(this).execute(conn2)
            dialog.cancel()
        }
        alert.show()
        // Focus goes to the quantity field once the dialog is shown so the value can be typed
        // straight away.
        txtQT.requestFocus()
    }

    fun showDatePicker(context:Context, armazemDestino: String, carga: String, descarga: String, expedeciao: String, requisicao: String ) {
        val calendar = Calendar.getInstance()
        // The picker opens on today's date; the chosen date, hour and minute are later formatted
        // into dataExpedicao.
        val datePickerDialog = DatePickerDialog(
            context,
            { view, year, month, dayOfMonth ->
                val selectedCalendar = Calendar.getInstance()
                // month arrives zero-based from DatePickerDialog, the same convention Calendar.set
                // expects.
                selectedCalendar.set(year, month, dayOfMonth)
                // Remover a hora e minutos para apenas considerar a data
                selectedCalendar.set(Calendar.HOUR_OF_DAY, 0)
                selectedCalendar.set(Calendar.MINUTE, 0)
                selectedCalendar.set(Calendar.SECOND, 0)
                selectedCalendar.set(Calendar.MILLISECOND, 0)

                // Both calendars are cut to midnight so only the day is compared: today passes,
                // any earlier day fails.
                val currentCalendar = Calendar.getInstance()
                currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
                currentCalendar.set(Calendar.MINUTE, 0)
                currentCalendar.set(Calendar.SECOND, 0)
                currentCalendar.set(Calendar.MILLISECOND, 0)

                // An earlier day shows a toast and opens a fresh date picker with the same
                // transfer arguments.
                if (selectedCalendar.before(currentCalendar)) {
                    showToast("Escolha uma data futura ou de hoje.")
                    showDatePicker(context, armazemDestino,carga,descarga,expedeciao,requisicao )
                } else {
                    // selectedCalendar is passed at midnight of the chosen day; the time picker
                    // fills in hour and minute.
                    showTimePicker(year, month, dayOfMonth, selectedCalendar, armazemDestino,carga,descarga,expedeciao,requisicao )
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Touching outside does not close the picker, so the flow ends only through a date choice
        // or the picker's own buttons.
        datePickerDialog.setCanceledOnTouchOutside(false)
        datePickerDialog.show()
    }

    fun showTimePicker(year: Int, month: Int, dayOfMonth: Int, selectedCalendar: Calendar, armazemDestino: String,carga: String, descarga: String, expedicao: String, requisicao: String) {
        // The current time is taken when the time picker opens, and the future-time check compares
        // against that moment, not the moment of confirmation.
        val currentCalendar = Calendar.getInstance()
        TimePickerDialog(
            this,
            { view, hourOfDay, minute ->
                selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                selectedCalendar.set(Calendar.MINUTE, minute)

                // For today the chosen time must be a later hour, or the same hour with an equal
                // or later minute; with 14:30 as the opening time, 14:30 and 14:45 pass while
                // 14:10 and 13:59 reopen the picker.
                if (selectedCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR) &&
                    selectedCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
                    // Verificar se a hora é futura ou atual
                    if (selectedCalendar.get(Calendar.HOUR_OF_DAY) > currentCalendar.get(Calendar.HOUR_OF_DAY) ||
                        (selectedCalendar.get(Calendar.HOUR_OF_DAY) == currentCalendar.get(Calendar.HOUR_OF_DAY) &&
                                selectedCalendar.get(Calendar.MINUTE) >= currentCalendar.get(Calendar.MINUTE))
                    ) {
                        // Data e hora são futuras ou a hora é atual
                        val operador = SharedPreference(this).getValueString("operador")!!.split("|")[0]
                        // The payload matches the customer order except that armazem starts empty
                        // instead of "1" and the transport fields and expedition date are added.
                        val tipo = ""
                        val documento = 1
                        var armazem = ""
                        var armazemFilial = ""
                        val stringArmazem: String? = SharedPreference(this).getValueString("armazem")
                        if (stringArmazem != null) {
                            armazem = stringArmazem.split("|")[0]
                            armazemFilial = stringArmazem.split("|")[0]
                        }
                        val info = stringArmazem!!.replace("|", ".") + "." + documento

                        // The pattern gives two-digit day, month, hour and minute with a
                        // four-digit year and 24-hour hours; Locale.getDefault() only affects
                        // digit rendering.
                        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                        val dateTime = sdf.format(selectedCalendar.time)

                        val encomenda = EncomendasRequestDto()
                        encomenda.armazemFilial = armazemFilial
                        encomenda.tipo = tipo
                        encomenda.armazem = armazem
                        // For a transfer the cliente field carries the destination warehouse code
                        // chosen in popupArmazens.
                        encomenda.cliente = armazemDestino
                        encomenda.operador = operador
                        encomenda.info = info
                        encomenda.carga = carga
                        encomenda.descarga = descarga
                        encomenda.expedicao = expedicao
                        encomenda.dataExpedicao = dateTime
                        encomenda.encomendaLinhas = lista
                        encomenda.requisicao = requisicao

                        val gson = Gson()
                        val json: String = gson.toJson(encomenda)
                        val JSON = "application/json; charset=utf-8".toMediaType()
                        val body = json.toRequestBody(JSON)
                        val nomeFuncao = "novaEncomendaCabecalho"
                        val conn = Connection(
                            nomeFuncao, null, body
                        )
                        // movimentoArmazem true selects the transfer branch of novaEncomenda,
                        // which skips the price total.
                        novaEncomenda(this, tipo, armazemDestino, true).execute(conn)
                    } else {
                        showToast("Escolha uma hora futura.")
                        // A past time on today shows a toast and reopens the time picker, keeping
                        // the chosen day in selectedCalendar.
                        showTimePicker(year, month, dayOfMonth, selectedCalendar, armazemDestino,carga,descarga,expedicao,requisicao )
                    }
                } else {
                    // Any other day reaching this point is later than today, because the date
                    // picker refused earlier days, so no time check is needed and the same payload
                    // is built.
                    val operador = SharedPreference(this).getValueString("operador")!!.split("|")[0]
                    val tipo = ""
                    val documento = 1
                    var armazem = ""
                    var armazemFilial = ""
                    val stringArmazem: String? = SharedPreference(this).getValueString("armazem")
                    if (stringArmazem != null) {
                        armazem = stringArmazem.split("|")[0]
                        armazemFilial = stringArmazem.split("|")[0]
                    }
                    val info = stringArmazem!!.replace("|", ".") + "." + documento

                    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                    val dateTime = sdf.format(selectedCalendar.time)

                    val encomenda = EncomendasRequestDto()
                    encomenda.armazemFilial = armazemFilial
                    encomenda.tipo = tipo
                    encomenda.armazem = armazem
                    encomenda.cliente = armazemDestino
                    encomenda.operador = operador
                    encomenda.info = info
                    encomenda.carga = carga
                    encomenda.descarga = descarga
                    encomenda.expedicao = expedicao
                    encomenda.dataExpedicao = dateTime
                    encomenda.encomendaLinhas = lista
                    encomenda.requisicao = requisicao

                    val gson = Gson()
                    val json: String = gson.toJson(encomenda)
                    val JSON = "application/json; charset=utf-8".toMediaType()
                    val body = json.toRequestBody(JSON)

                    val conn = Connection(
                        "novaEncomendaCabecalho", null, body
                    )
                    novaEncomenda(this, tipo, armazemDestino, true).execute(conn)
                }
            },
            currentCalendar.get(Calendar.HOUR_OF_DAY),
            currentCalendar.get(Calendar.MINUTE),
            true
        ).show()
    }

    /**
     * Extension on Context so the picker callbacks can show a short toast through any context.
     */
    fun Context.showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    @SuppressLint("SetTextI18n")
    fun popupArmazens() {
        val inflator = LayoutInflater.from(this).inflate(R.layout.popup_armazens, null)
        val alert = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)
        alert.setTitle("Parametrizações")
        alert.setView(inflator)
        val spinner = inflator.findViewById<Spinner>(R.id.armazemSpinner)

        // listaArmazens holds "codigo-nome" entries filled by getArmazens, without the user's own
        // warehouse.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaArmazens)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        // Loading, unloading and shipping each offer two fixed texts, sent unchanged as carga,
        // descarga and expedicao.
        val listaCarga = listOf("N/MORADA", "V/MORADA")
        val spinnerCarga = inflator.findViewById<Spinner>(R.id.carga)
        val adapterCarga = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaCarga)
        adapterCarga.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCarga.adapter = adapterCarga

        val listaDescarga = listOf("N/MORADA", "V/MORADA")
        val spinnerDescarga = inflator.findViewById<Spinner>(R.id.descarga)


        val adapterDescarga = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaDescarga)
        adapterDescarga.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerDescarga.adapter = adapterDescarga

        val listaExpedicao = listOf("N/VIATURA", "V/VIATURA")
        val spinnerExpedicao = inflator.findViewById<Spinner>(R.id.expedicao)


        val adapterExpedicao = ArrayAdapter(this, android.R.layout.simple_spinner_item, listaExpedicao)
        adapterExpedicao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerExpedicao.adapter = adapterExpedicao

        // Montar o popup através das opções respectivas
        alert.setPositiveButton(
            "Confirmar"
        ) { dialog, i ->

            val armazemDestino = spinner.selectedItem.toString().split('-')[0]

            // The destination is the text before the first '-' of the selected warehouse, e.g.
            // "4-Porto" gives "4"; the other spinners contribute their selected texts as they are.
            val carga = spinnerCarga.selectedItem.toString()

            val descarga = spinnerDescarga.selectedItem.toString()

            val expedeciao = spinnerExpedicao.selectedItem.toString()

            // The requisition number comes from the txtObservacoes2 field and may be empty.
            val txtRequisicao = inflator.findViewById<EditText>(R.id.txtObservacoes2)
            val requisicao = txtRequisicao.text.toString()

            // Starts the chain date picker, then time picker, then novaEncomenda, carrying all
            // transfer values along.
            showDatePicker(this,armazemDestino,carga,descarga,expedeciao,requisicao )

        }
        alert.show()
    }

    // Função para buscar o Device Id
    fun getDeviceId(context: Context) : String{
        // ANDROID_ID is sent as maquina so saved movements are kept per device and operator.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun playErrorSound(){
    }

    // Função para eliminar todas as linhas da encomenda
    class eliminaLinhasMovimentos(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {

        /**
         * Runs on a background thread; the body of any response, whatever its status, is returned,
         * while an exception in the call or a missing body leaves the "erroRede" marker.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            // createCall builds the request from the function name, the "name|value" parameters
            // and the optional body carried by the Connection.
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){ }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            // Only the "erroRede" marker counts as failure; any other reply empties the local
            // list.
            if (output == "erroRede") {
                Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG).show()
                return
            }
            // A new empty list replaces lista and the RecyclerView gets a fresh adapter over it.
            lista = emptyList<EncomendasLinDto>().toMutableList()
            val recyclerView: RecyclerView = contexto.findViewById(R.id.listaNovaEncomenda)
            recyclerView.layoutManager = LinearLayoutManager(contexto)
            contexto.adapter = AdapterNovaEncomenda(contexto, lista)
            recyclerView.adapter = contexto.adapter
        }
    }

    // Função para buscar uma linha com base no código de barras
    class getLinha(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {

        /**
         * Created when the task is constructed on the UI thread, shown in onPreExecute and
         * dismissed at the end of onPostExecute on both the success and the error path.
         */
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            // Not cancelable, so the screen is blocked until the lookup reply is handled.
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            // Same request pattern as the other tasks: the reply body, or "erroRede" when the call
            // fails.
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            var toast: Toast
            val gson = Gson()
            try {
                // Any reply that does not yield a line object, including the "erroRede" marker,
                // throws here and is handled by the catch below.
                val linha = gson.fromJson(output, object : TypeToken<EncomendasLinDto>() {}.type) as EncomendasLinDto
                if (lista.isEmpty()) {
                    // The popup is only built and shown here; its buttons act later, after the
                    // line has been added below, which lets its first lookup by barcode find the
                    // line. The line starts at quantity 1 with stock one below stockFixo.
                    contexto.popupQuantidade(linha.codigoBarras)
                    linha.quantidade = 1f
                    linha.stock = linha.stockFixo.minus(1)
                    lista.add(linha)
                } else {
                    // t becomes 1 when any existing line matches the scanned code, so no new line
                    // is added.
                    var t: Int = 0
                    lista.forEach {
                        if (it.codigoBarras == linha.codigoBarras) {
                            t = 1
                            // Adding one more unit must stay within stockFixo, e.g. stockFixo 3
                            // and quantidade 3 would give 4 and is refused with a red toast.
                            if (it.quantidade.plus(1) > it.stockFixo) {
                                var toast = Toast.makeText(
                                    contexto,
                                    "A quantidade a Separar não pode ser maior que o Stock!",
                                    Toast.LENGTH_LONG
                                )
                                val view = toast.view
                                if (view != null) {
                                    view.backgroundTintList =
                                        ColorStateList.valueOf(ContextCompat.getColor(contexto,R.color.btnVermelho))
                                    val text = view.findViewById<TextView>(android.R.id.message)
                                    text.setTextColor(ContextCompat.getColor(contexto,R.color.fundoLinha1))
                                }
                                toast.show()
                            } else {
                                // An accepted extra unit raises quantidade and lowers stock by one
                                // and is sent to the server as an AdicionaMovimento of quantity 1
                                // for this barcode.
                                it.quantidade = it.quantidade.plus(1)
                                it.stock = it.stock.minus(1)
                                val operador = SharedPreference(contexto).getValueString("operador").toString().split("|")[0]
                                val maquina = contexto.getDeviceId(contexto)
                                // This local linha shadows the looked-up line and holds only the
                                // barcode string sent as the movement line.
                                val linha = it.codigoBarras
                                val quantidade1 = 1
                                val parametros2 = listOf("maquina"+"|"+maquina, "operador"+"|" + operador, "tipoDocumento" +"|SP", "numeroDocumento|1", "linha|" + linha, "quantidade|"+quantidade1)
                                val conn2 = Connection("AdicionaMovimento", parametros2, null)
                                setMovimentoPda(contexto).execute(conn2)
                            }
                        } else {
                            // A line also matches by its secondary code codbarras2 when the
                            // looked-up value is not null; this branch updates quantity and stock
                            // locally but sends no AdicionaMovimento.
                            if (it.codbarras2 == linha.codbarras2 && linha.codbarras2 != null) {
                                t = 1
                                if (it.quantidade.plus(1) > it.stockFixo) {
                                    var toast = Toast.makeText(
                                        contexto,
                                        "A quantidade a Separar não pode ser maior que o Stock!",
                                        Toast.LENGTH_LONG
                                    )
                                    val view = toast.view
                                    if (view != null) {
                                        view.backgroundTintList =
                                            ColorStateList.valueOf(ContextCompat.getColor(contexto,R.color.btnVermelho))
                                        val text = view.findViewById<TextView>(android.R.id.message)
                                        text.setTextColor(ContextCompat.getColor(contexto,R.color.fundoLinha1))
                                    }
                                    toast.show()
                                } else {
                                    it.quantidade = it.quantidade.plus(1)
                                    it.stock = it.stock.minus(1)
                                }
                            }
                        }
                    }
                    if (t == 0) {
                        // An unmatched code becomes a new line through the same quantity popup;
                        // here stock is lowered from the server-supplied stock, and only when 1
                        // does not exceed stockFixo.
                        contexto.popupQuantidade(linha.codigoBarras)
                        linha.quantidade = 1f
                        if (linha.quantidade <= linha.stockFixo) {
                            linha.stock = linha.stock.minus(1)
                        }
                        lista.add(linha)
                    }

                }
                // After any change the list is redrawn through a new adapter and the barcode field
                // is cleared for the next code.
                val recyclerView: RecyclerView = contexto.findViewById(R.id.listaNovaEncomenda)
                recyclerView.layoutManager = LinearLayoutManager(contexto)
                contexto.adapter = AdapterNovaEncomenda(contexto, lista)
                recyclerView.adapter = contexto.adapter
                contexto.binding.txtCodigoBarras.setText("")
            }catch (e: Exception){
                contexto.binding.txtCodigoBarras.setText("")
                // The "erroRede" marker means the call failed; any other unreadable reply is
                // treated as an unknown article.
                if (output == "erroRede") {
                    toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                    toast.show()
                } else {
                    val msg = TextView(contexto)
                    msg.text = "Artigo inexistente."
                    msg.append("\nPretende tentar novamente?")
                    msg.setTextColor(Color.RED)
                    msg.setPadding(50, 40, 50, 0)
                    msg.textSize = 18f
                    AlertDialog.Builder(contexto)
                        .setTitle("Erro")
                        .setView(msg)
                        .setPositiveButton("Confirmar") { dialog, _ ->
                            dialog.dismiss()
                            contexto.binding.txtCodigoBarras.requestFocus()
                            contexto.binding.txtCodigoBarras.setText("")
                        }
                        .setCancelable(false)
                        .show()
                    // The error sound player is created once in the file-level mMediaPlayer and
                    // reused by every task that plays it.
                    if (mMediaPlayer == null) {
                        mMediaPlayer =
                            MediaPlayer.create(contexto, R.raw.error2)
                    }
                    mMediaPlayer?.start()
                }
            }
            alert.dismiss()
        }
    }

    // Função para buscar as linhas existentes na base de dados e passar para a encomenda
    class getLinhasExistentes(private val contexto: CriaEncomenda, val quantidadeArtigo: Int): AsyncTask<Connection, Void, String>() {

        /**
         * One of these tasks runs per saved movement, holding that movement's quantity in
         * quantidadeArtigo.
         */
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            var toast: Toast
            val gson = Gson()
            try {
                // Movements with quantity below 1 add nothing; otherwise the line is added with
                // the saved quantity and stock reduced from stockFixo, e.g. 3 against stockFixo 10
                // gives quantidade 3 and stock 7, with no popup and no new movement sent.
                if(quantidadeArtigo >= 1) {
                    val linha = gson.fromJson(
                        output,
                        object : TypeToken<EncomendasLinDto>() {}.type
                    ) as EncomendasLinDto
                    linha.quantidade = quantidadeArtigo.toFloat()
                    linha.stock = linha.stockFixo.minus(quantidadeArtigo)
                    lista.add(linha)

                    val recyclerView: RecyclerView = contexto.findViewById(R.id.listaNovaEncomenda)
                    recyclerView.layoutManager = LinearLayoutManager(contexto)
                    contexto.adapter = AdapterNovaEncomenda(contexto, lista)
                    recyclerView.adapter = contexto.adapter
                }
            }catch (e: Exception){
                // Same error handling as getLinha: the field is cleared, a network toast or an
                // unknown-article dialog with sound is shown.
                contexto.binding.txtCodigoBarras.setText("")
                if (output == "erroRede") {
                    toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                    toast.show()
                } else {
                    val msg = TextView(contexto)
                    msg.text = "Artigo inexistente."
                    msg.append("\nPretende tentar novamente?")
                    msg.setTextColor(Color.RED)
                    msg.setPadding(50, 40, 50, 0)
                    msg.textSize = 18f
                    AlertDialog.Builder(contexto)
                        .setTitle("Erro")
                        .setView(msg)
                        .setPositiveButton("Confirmar") { dialog, _ ->
                            dialog.dismiss()
                            contexto.binding.txtCodigoBarras.requestFocus()
                            contexto.binding.txtCodigoBarras.setText("")
                        }
                        .setCancelable(false)
                        .show()
                    if (mMediaPlayer == null) {
                        mMediaPlayer =
                            MediaPlayer.create(contexto, R.raw.error2)
                    }
                    mMediaPlayer?.start()
                }
            }
            alert.dismiss()
        }
    }

    // Função para buscar um movimento com base no código de barras
    class getMovimentos(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {

        /**
         * Applies the same merge as getLinha (new line with quantity popup, or one more unit on a
         * match by barcode or codbarras2) but sends no AdicionaMovimento in any branch.
         */
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            var toast: Toast
            val gson = Gson()
            try {
                // A reply that does not parse as a line goes to the catch, with the same network
                // or unknown-article handling as getLinha.
                val linha = gson.fromJson(output, object : TypeToken<EncomendasLinDto>() {}.type) as EncomendasLinDto
                if (lista.isEmpty()) {
                    contexto.popupQuantidade(linha.codigoBarras)
                    linha.quantidade = 1f
                    linha.stock = linha.stockFixo.minus(1)
                    lista.add(linha)
                } else {
                    var t: Int = 0
                    lista.forEach {
                        if (it.codigoBarras == linha.codigoBarras) {
                            t = 1
                            if (it.quantidade.plus(1) > it.stockFixo) {
                                var toast = Toast.makeText(
                                    contexto,
                                    "A quantidade a Separar não pode ser maior que o Stock!",
                                    Toast.LENGTH_LONG
                                )
                                val view = toast.view
                                if (view != null) {
                                    view.backgroundTintList =
                                        ColorStateList.valueOf(ContextCompat.getColor(contexto,R.color.btnVermelho))
                                    val text = view.findViewById<TextView>(android.R.id.message)
                                    text.setTextColor(ContextCompat.getColor(contexto,R.color.fundoLinha1))
                                }
                                toast.show()
                            } else {
                                it.quantidade = it.quantidade.plus(1)
                                it.stock = it.stock.minus(1)
                            }
                        } else {
                            if (it.codbarras2 == linha.codbarras2 && linha.codbarras2 != null) {
                                t = 1
                                if (it.quantidade.plus(1) > it.stockFixo) {
                                    var toast = Toast.makeText(
                                        contexto,
                                        "A quantidade a Separar não pode ser maior que o Stock!",
                                        Toast.LENGTH_LONG
                                    )
                                    val view = toast.view
                                    if (view != null) {
                                        view.backgroundTintList =
                                            ColorStateList.valueOf(ContextCompat.getColor(contexto,R.color.btnVermelho))
                                        val text = view.findViewById<TextView>(android.R.id.message)
                                        text.setTextColor(ContextCompat.getColor(contexto,R.color.fundoLinha1))
                                    }
                                    toast.show()
                                } else {
                                    it.quantidade = it.quantidade.plus(1)
                                    it.stock = it.stock.minus(1)
                                }
                            }
                        }
                    }
                    // No matching line: the looked-up line is added at quantity 1 after the
                    // quantity popup is opened, as in getLinha.
                    if (t == 0) {
                        contexto.popupQuantidade(linha.codigoBarras)
                        linha.quantidade = 1f
                        if (linha.quantidade <= linha.stockFixo) {
                            linha.stock = linha.stock.minus(1)
                        }
                        lista.add(linha)
                    }

                }
                val recyclerView: RecyclerView = contexto.findViewById(R.id.listaNovaEncomenda)
                recyclerView.layoutManager = LinearLayoutManager(contexto)
                contexto.adapter = AdapterNovaEncomenda(contexto, lista)
                recyclerView.adapter = contexto.adapter
                contexto.binding.txtCodigoBarras.setText("")
            }catch (e: Exception){
                contexto.binding.txtCodigoBarras.setText("")
                if (output == "erroRede") {
                    toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                    toast.show()
                } else {
                    val msg = TextView(contexto)
                    msg.text = "Artigo inexistente."
                    msg.append("\nPretende tentar novamente?")
                    msg.setTextColor(Color.RED)
                    msg.setPadding(50, 40, 50, 0)
                    msg.textSize = 18f
                    AlertDialog.Builder(contexto)
                        .setTitle("Erro")
                        .setView(msg)
                        .setPositiveButton("Confirmar") { dialog, _ ->
                            dialog.dismiss()
                            contexto.binding.txtCodigoBarras.requestFocus()
                            contexto.binding.txtCodigoBarras.setText("")
                        }
                        .setCancelable(false)
                        .show()
                    if (mMediaPlayer == null) {
                        mMediaPlayer =
                            MediaPlayer.create(contexto, R.raw.error2)
                    }
                    mMediaPlayer?.start()
                }
            }
            alert.dismiss()
        }
    }


    // Função para buscar os movimentos guardados desta máquina e operador e carregar as respectivas linhas
    class getLinhasMovimentos(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {

        /**
         * No loading dialog here; the lines are restored by the getLinhasExistentes tasks this one
         * starts, which show their own.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){ }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            // On failure nothing is restored and the list stays as it was.
            if (output == "erroRede") {
                Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG).show()
                return
            }
            val gson = Gson()
            // The reply replaces listaMovimentos with the movements saved for this device and
            // operator.
            listaMovimentos = gson.fromJson(output, object : TypeToken<MutableList<MovimentosDto>>() {}.type) as MutableList<MovimentosDto>
            listaMovimentos.forEach {
                val temp = SharedPreference(contexto).getValueString("armazem")
                val armazem = temp!!.split('|')[0]
                // Each movement's linha is sent as the barcode to getLinhaArtigo, with the user's
                // warehouse read from the armazem preference.
                val parametros = listOf("codbarras"+"|"+it.linha, "armazem"+"|" + armazem)
                val conn = Connection("getLinhaArtigo", parametros, null)
                // The saved quantity goes with the task so the restored line gets that quantity
                // instead of starting at 1.
                getLinhasExistentes(contexto, it.quantidade).execute(conn)
            }
        }
    }

    // Função para criar um novo cabeçalho de encomenda
    class novaEncomenda(
        private val contexto: CriaEncomenda,
        private var tipo: String,
        private val armazemDestino: String,
        private val movimentoArmazem: Boolean
    ): AsyncTask<Connection, Void, String>() {

        /**
         * movimentoArmazem chooses between the transfer branch (true) and the customer branch
         * (false), which differ only in whether a price total is sent.
         */
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){ }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            var toast: Toast
            // On a failed call the list is kept so the user can try to finish again.
            if (output == "erroRede") {
                toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
                alert.dismiss()
                return
            }
            val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
            val docNr = gson.fromJson(output, object : TypeToken<String>() {}.type) as String
            val operador = SharedPreference(contexto).getValueString("operador")!!.split("|")[0]
            var info: String
            var documento = 1
            val stringArmazem: String? = SharedPreference(contexto).getValueString("armazem")
            if (stringArmazem != null) {
                val armazem = stringArmazem.split("|")[0]
            }
            tipo = "NOVA"
            // In the transfer branch the success work runs when the element equal to lista.last()
            // is reached: toast, empty list, redraw and the delete-button click that removes the
            // saved movements. An empty list skips all of it and only dismisses the dialog.
            if(movimentoArmazem) {
                lista.forEach {
                    documento += 1
                    if (it == lista.last()) {
                        toast = Toast.makeText(
                            contexto,
                            "Artigos separados com Sucesso!",
                            Toast.LENGTH_LONG
                        )
                        val view = toast.view
                        if (view != null) {
                            view.backgroundTintList =
                                ColorStateList.valueOf(ContextCompat.getColor(contexto,R.color.btnVerde))
                            val text = view.findViewById<TextView>(android.R.id.message)
                            text.setTextColor(ContextCompat.getColor(contexto,R.color.preto))
                        }
                        toast.show()
                        // Reassigning lista inside forEach does not disturb the loop, which keeps
                        // iterating the list object it started with.
                        lista = emptyList<EncomendasLinDto>().toMutableList()
                        val recyclerView: RecyclerView =
                            contexto.findViewById(R.id.listaNovaEncomenda)
                        recyclerView.layoutManager = LinearLayoutManager(contexto)
                        contexto.adapter = AdapterNovaEncomenda(contexto, lista)
                        recyclerView.adapter = contexto.adapter
                        contexto.binding.btnEliminar.performClick()
                    }
                }
            }else{
                // The customer branch sums precoVenda times quantidade as BigDecimal, e.g. lines
                // of 2.50 × 3 and 1.20 × 2 add up to 9.9 in value.
                var precoTotal: BigDecimal = BigDecimal.ZERO
                lista.forEach {
                    info = stringArmazem!!.replace("|", ".") + "." + documento
                    documento += 1
                    precoTotal = precoTotal.add(it.precoVenda.multiply(it.quantidade.toBigDecimal()))
                    if(it == lista.last()){
                        // The total is sent as "preco|<total>" using BigDecimal's text form to
                        // setPrecoEncomenda through the execute task, which shows its own loading
                        // dialog.
                        val parametros = listOf("preco"+"|"+precoTotal)
                        val conn = Connection("setPrecoEncomenda", parametros, null)
                        CriaEncomenda.execute(contexto).execute(conn)
                        toast = Toast.makeText(
                            contexto,
                            "Artigos separados com Sucesso!",
                            Toast.LENGTH_LONG
                        )
                        val view = toast.view
                        if (view != null) {
                            view.backgroundTintList =
                                ColorStateList.valueOf(ContextCompat.getColor(contexto,R.color.btnVerde))
                            val text = view.findViewById<TextView>(android.R.id.message)
                            text.setTextColor(ContextCompat.getColor(contexto,R.color.preto))
                        }
                        toast.show()
                        lista = emptyList<EncomendasLinDto>().toMutableList()
                        val recyclerView: RecyclerView =
                            contexto.findViewById(R.id.listaNovaEncomenda)
                        recyclerView.layoutManager = LinearLayoutManager(contexto)
                        contexto.adapter = AdapterNovaEncomenda(contexto, lista)
                        recyclerView.adapter = contexto.adapter
                        // The simulated delete click removes the saved movements after the order
                        // was created, so they are not restored on the next screen.
                        contexto.binding.btnEliminar.performClick()
                    }
                }
            }
            // Dismissed here on the success path; the failure path dismissed it before returning.
            alert.dismiss()
        }
    }

    // Função para buscar os clientes que estão na base de dados
    class getClientes(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json: String = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){ }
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
            // The reply is a JSON array of "numero|nome" strings that replaces clientes; on
            // failure clientes keeps its earlier contents.
            val gson = Gson()
            var temp :MutableList<String>
            val type = object : TypeToken<List<String>>() {}.type
            temp = gson.fromJson(output, type)
            clientes = temp
        }
    }

    // Função para buscar os armazens que estão na base de dados
    class getArmazens(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json: String = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){ }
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
            val temp1: MutableCollection<ArmazemDto>

            val type = object : TypeToken<List<ArmazemDto>>() {}.type
            temp1 = gson.fromJson(output, type)
            // Warehouses whose abreviatura equals the armazemNome preference are left out, so the
            // user cannot choose their own warehouse as destination; the rest are added as
            // "codigo-nome".
            var armazemNome = SharedPreference(contexto).getValueString("armazemNome")
            temp1.forEach {
                if (it.abreviatura != armazemNome){
                    listaArmazens.add(it.codigo+"-"+it.nome)
                }
            }
        }
    }

    // Função genérica para chamar a api com popup de espera
    class execute(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {

        /**
         * Generic call with a blocking loading dialog, used here for setPrecoEncomenda.
         */
        val alert: AlertDialog = AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            // Only the "erroRede" marker is reported; any other reply is accepted silently, and
            // the dialog is dismissed in both cases.
            var toast: Toast
            if (output == "erroRede") {
                toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
            alert.dismiss()
        }
    }

    // Função para registar um movimento da máquina/operador
    class setMovimentoPda(private val contexto: CriaEncomenda): AsyncTask<Connection, Void, String>() {

        /**
         * No loading dialog, so movement updates run without blocking further input.
         */
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"
            try{
                val response = call.execute()
                json = response.body!!.string()
            }catch (e: Exception){ }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            var toast : Toast
            // A failed movement update only shows a network toast; the local line keeps its new
            // quantity.
            if (output == "erroRede") {
                toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
        }
    }

    /**
     * Broadcasts named "custom-message" carrying a barcode in the "item" extra open the quantity
     * popup for that line; a missing extra becomes the text "null".
     */
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent?) {
            val codBarras: String = intent?.getStringExtra("item").toString()
            popupQuantidade(codBarras)
        }
    }
}
