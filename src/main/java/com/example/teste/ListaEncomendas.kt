/*
 * Activity that lists documents of the kind named by the "tipoDocumento" extra (EC, EF or MA) for
 * the warehouse saved in shared preferences. It fetches JSON through createCall inside AsyncTask
 * subclasses, which rebuild the RecyclerView adapter on the main thread. The list lives in the
 * top-level `encomendas`, which the activity, the tasks and the number filter all read and
 * replace. A local "custom-message" broadcast opens a confirmation dialog, which chains a lock
 * check, an optional lock request and then the next screen. A main-looper Handler reloads the list
 * every minute; onStop and onDestroy cancel it, and onRestart schedules it again.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import Model.EncomendasCabDto
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.databinding.ActivityListaEncomendasBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference
import java.util.Calendar
import unnamed.AdapterListaEncomendas

/**
 * Top-level, so it outlives any one activity instance. getEncomendas replaces it wholesale, the
 * number filter narrows it, encomendasStock changes items inside it, and onStop/onDestroy reset it
 * to empty.
 */
var encomendas = emptyList<EncomendasCabDto>().toMutableList()
/**
 * Reset in onDestroy. getEncomendas declares a local list with the same name, which shadows this
 * one, so the loading code shown here never fills it.
 */
var tipos = mutableListOf<String>()
/**
 * A single Handler shared at top level, so removeCallbacksAndMessages(null) clears every runnable
 * posted by any instance.
 */
private val mHandler = Handler(Looper.getMainLooper())

class ListaEncomendas : AppCompatActivity() {

    // Replaced with a new adapter each time the list is rebuilt, whether by a load, a stock check
    // or the number filter.
    var adapter: AdapterListaEncomendas? = null
    var dataAbertura = Calendar.getInstance()

    private lateinit var binding: ActivityListaEncomendasBinding
    override fun onCreate(savedInstanceState: Bundle?) {

        // These window settings run before super.onCreate and setContentView, because
        // requestWindowFeature has to come before content is set.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Throws if the theme supplies no support action bar.
        this.supportActionBar!!.hide()
        this.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        binding = ActivityListaEncomendasBinding.inflate(layoutInflater)

        setContentView(binding.root)


        var tipoDocumento = intent.getStringExtra("tipoDocumento")

        // The saved "armazem" value is pipe-separated, and its second field is sent as "filial";
        // for "A|12" that is "12". It throws if the key is missing or the value has no pipe.
        var armazem = SharedPreference(this).getValueString("armazem")!!.split('|')[1]
        // Registered here and again in onRestart, and unregistered in onStop and onDestroy, so
        // there is one registration per visible period.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter("custom-message"));
        binding.txtNumero.bringToFront()

        // The "operador" value is pipe-separated. Field 1 is shown here, joined straight to
        // "armazemNome" with no separator, and field 0 is later sent as the operator in
        // popupConfirmar.
        var user = SharedPreference(this).getValueString("operador")!!.split('|')
        var userInfo = "" + user[1]+""+SharedPreference(this).getValueString("armazemNome")
        binding.armazem.text = userInfo

        // Each document kind maps to a server function, and all of them take the same "tipo" and
        // "filial" parameters. Each branch loads once now, and btnListar repeats the same request;
        // if the extra matches no branch, btnListar gets no listener.
        if(tipoDocumento == "EC"){
            var connNow = Connection("getEncomendas", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
            getEncomendas(this@ListaEncomendas).execute(connNow)
            binding.btnListar.setOnClickListener {
                connNow = Connection("getEncomendas", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
                getEncomendas(this@ListaEncomendas).execute(connNow)
            }
        }


        if(tipoDocumento == "EF"){
            var connNow = Connection("getEncomendasFornecedor", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
            getEncomendas(this@ListaEncomendas).execute(connNow)
            binding.btnListar.setOnClickListener {
                connNow = Connection("getEncomendasFornecedor", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
                getEncomendas(this@ListaEncomendas).execute(connNow)
            }
        }

        if(tipoDocumento == "MA"){
            var connNow = Connection("getMovimentosArmazem", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
            getEncomendas(this@ListaEncomendas).execute(connNow)
            binding.btnListar.setOnClickListener {
                connNow = Connection("getMovimentosArmazem", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
                getEncomendas(this@ListaEncomendas).execute(connNow)
            }
        }

        // Asks the server which documents lack stock and marks them in the list already loaded,
        // without reloading it.
        binding.btnStock.setOnClickListener {
            var connNow = Connection("stockEncomendas", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
            encomendasStock(this@ListaEncomendas).execute(connNow)
        }

        // On the Done action, hides the keyboard and looks for an entry whose id, as text, equals
        // the typed text. If one exists, the shared list is narrowed to matching entries and the
        // adapter rebuilt; the field is then cleared. Returning true consumes the Done action, and
        // other actions fall through with false.
        binding.txtNumero.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm: InputMethodManager =
                        v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    if(v.text != ""){
                        var artigoIgual: EncomendasCabDto? = null
                        for (artigo in encomendas) {
                            if (artigo.id.toString() == v.text.toString()) {
                                artigoIgual = artigo
                                break
                            }
                        }

                        if(artigoIgual != null){
                            // This replaces the shared list itself, so later stock marks apply
                            // only to the filtered entries until btnListar or the timer reloads
                            // the full list.
                            encomendas = encomendas.filter { it.id.toString() == v.text.toString() }.toMutableList()
                            findViewById<RecyclerView>(R.id.listaEncomendas).apply {
                                layoutManager = LinearLayoutManager(this@ListaEncomendas)
                                this@ListaEncomendas.adapter = AdapterListaEncomendas(this@ListaEncomendas, encomendas)
                                adapter = this@ListaEncomendas.adapter
                            }
                        }
                        v.text = ""
                    }
                    return true
                }
                return false
            }
        })
        // The first timed refresh runs one minute after creation.
        scheduleEncomendasUpdate()
    }
    // Empties the shared list, drops the receiver and cancels the refresh loop. onRestart restores
    // the receiver and the loop, and onResume reloads the data.
    override fun onStop() {
        super.onStop()
        encomendas =  emptyList<EncomendasCabDto>().toMutableList()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver);
        mHandler.removeCallbacksAndMessages(null)

    }

    // Re-registers what onStop removed, and starts a fresh refresh loop because onStop cleared all
    // posted callbacks.
    override fun onRestart() {
        super.onRestart()
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter("custom-message"));
        scheduleEncomendasUpdate()
    }

    // Clicking btnListar reloads the list each time the activity returns to the foreground. On
    // first start, this request follows the one already issued in onCreate.
    override fun onResume() {
        super.onResume()
        binding.btnListar.performClick()
    }

    // A missing extra becomes the literal string "null" here, because toString on a null String?
    // yields "null". That text is then passed on to the dialog and to the server calls.
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent?) {

            var nrEncomenda = intent?.getStringExtra("item").toString()
            var tipo = intent?.getStringExtra("tipo").toString()
            var cliente = intent?.getStringExtra("cliente").toString()
            popupConfirmar(nrEncomenda, tipo, cliente)
        }
    }

    // Resets both top-level lists and repeats the cleanup from onStop, so nothing stays registered
    // or scheduled after the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()

        tipos = mutableListOf<String>()
        encomendas = emptyList<EncomendasCabDto>().toMutableList()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver);
        mHandler.removeCallbacksAndMessages(null)
    }

    // Shows a non-cancelable loading dialog, performs the call off the main thread, then parses
    // the result as a list of EncomendasCabDto. It colours the entries by type and rebinds the
    // RecyclerView.
    class getEncomendas(private val contexto: ListaEncomendas) : AsyncTask<Connection, Void, String>() {

        val alert = AlertDialog.Builder(contexto).create()

        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(
                conn[0].nomeFuncao,
                conn[0].parametros,
                conn[0].body
            )
            // The sentinel is returned whenever the call throws, including when the body is null
            // and `!!` fails. onPostExecute checks for it to decide whether to show the network
            // error toast.
            var output = "erroRede"

            try {
                val response = call.execute()
                val body = response.body
                output = body!!.string()
            } catch (e: Exception) {

            }

            return output
        }

        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            try {
                val gson = Gson()
                // For the sentinel text, parsing throws and the catch shows the toast. Any other
                // parse failure is silent and leaves the previous list in place.
                encomendas =
                    gson.fromJson(output, object : TypeToken<MutableList<EncomendasCabDto>>() {}.type)

                // Collects the distinct `tipo` values in the order they first appear.
                var tipos = mutableListOf<String>()
                for (encomenda in encomendas) {
                    if (tipos.contains(encomenda.tipo) == false) {
                        tipos.add(encomenda.tipo);
                    }
                }
                // Each entry's `cor` is the index of its type in that order. For types A, B, A, C
                // the colours are 0, 1, 0, 2.
                for ((count,tipo) in tipos.withIndex()) {
                    for (encomenda_ in encomendas){
                        if(encomenda_.tipo == tipo ){
                            encomenda_.cor = count
                        }
                    }
                }

                // A new LayoutManager and adapter are set on every load rather than notifying the
                // existing adapter.
                contexto.findViewById<RecyclerView>(R.id.listaEncomendas).apply {
                    layoutManager =  LinearLayoutManager(contexto)
                    contexto.adapter = AdapterListaEncomendas(contexto, encomendas)
                    adapter = contexto.adapter
                }

            } catch (e: Exception) {
                if(output == "erroRede"){
                    val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                    toast.show()
                }
            }
            // Runs after both success and failure, so the loading dialog always closes.
            alert.dismiss()
        }
    }

    // Expects a JSON array of id strings. Each id that matches an entry in the current shared list
    // gets `stock` set to "semStock".
    class encomendasStock(private val contexto: ListaEncomendas) : AsyncTask<Connection, Void, String>() {

        val alert = AlertDialog.Builder(contexto).create()

        override fun onPreExecute() {
            super.onPreExecute()
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(
                conn[0].nomeFuncao,
                conn[0].parametros,
                conn[0].body
            )
            var output = "erroRede"

            try {
                val response = call.execute()
                val body = response.body
                output = body!!.string()
            } catch (e: Exception) {

            }

            return output
        }

        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            try {
                val gson = Gson()
                val encomendasSemStock = gson.fromJson(output, Array<String>::class.java).asList()

                for (valor in  encomendasSemStock){
                    // Ids with no matching entry are skipped. Marks are never cleared here; only a
                    // fresh load, which creates new objects, removes them.
                    val enc = encomendas.firstOrNull { it.id.toString() == valor } ?: continue
                    enc.stock = "semStock"
                }


                contexto.findViewById<RecyclerView>(R.id.listaEncomendas).apply {
                    layoutManager =  LinearLayoutManager(contexto)
                    contexto.adapter = AdapterListaEncomendas(contexto, encomendas)
                    adapter = contexto.adapter
                }

            } catch (e: Exception) {
                if(output == "erroRede"){
                    val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                    toast.show()
                }
            }
            alert.dismiss()
        }
    }

    // The title wording depends on this activity's own "tipoDocumento", while `tipo` is the type
    // that arrived with the broadcast. Only "Sim" starts the lock flow.
    fun popupConfirmar(nrEncomenda: String, tipo: String, cliente: String) {
        val builder = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)

        var tipoDocumento = intent.getStringExtra("tipoDocumento")

        var titulo = ""
        if(tipoDocumento != "EC" && tipoDocumento != "EF"){
            titulo = "Abrir o Movimento de Armazém Nr "+  nrEncomenda+"?"
        }
        else{
            titulo = "Abrir a Encomenda Nr "+  nrEncomenda+"?"
        }

        builder.setTitle(titulo)

        val context = this

        builder.setPositiveButton("Sim") { dialog, which ->
            var tipoReal = tipo
            // Line "0" is sent, so the check covers the whole document.
            val connNow = Connection("DocumentoBloqueado", listOf("tipoDocumento|"+tipoReal,"numeroDocumento|"+nrEncomenda, "linha|"+ 0), null)
            // The callback runs on the main thread. "false" means the document is not locked, so a
            // lock is added and the next screen opens. "true" leads to a check of whether this
            // device holds the lock. Any other reply, such as the network sentinel, does nothing
            // beyond the toast.
            verificaBloqueio(context) { result ->
                if(result == "false"){
                    var operador =  SharedPreference(context).getValueString("operador").toString().split("|")[0]
                    var maquina =  getDeviceId(context)

                    var tipoDocumento = intent.getStringExtra("tipoDocumento")

                    val connNow = Connection("AdicionaBloqueio", listOf("maquina|"+maquina, "operador|"+ operador, "tipoDocumento|"+tipoReal,"numeroDocumento|"+nrEncomenda, "linha|"+ 0), null)
                    // The lock is requested without waiting for its result; the next screen starts
                    // right away.
                    setBloqueioDocumento(context).execute(connNow)

                    // MA documents open ConfirmaLinhasMA and every other kind opens
                    // SeparaEncomenda. Both get the same four extras.
                    if(tipoDocumento == "MA"){
                        val i = Intent(context, ConfirmaLinhasMA::class.java)
                        i.putExtra("tipoDocumento", tipoDocumento)
                        i.putExtra("tipoReal", tipoReal)
                        i.putExtra("nrEncomenda", nrEncomenda)
                        i.putExtra("cliente", cliente)
                        startActivity(i)
                    }
                    else{
                        val i = Intent(context, SeparaEncomenda::class.java)
                        i.putExtra("tipoDocumento", tipoDocumento)
                        i.putExtra("tipoReal", tipoReal)
                        i.putExtra("nrEncomenda", nrEncomenda)
                        i.putExtra("cliente", cliente)
                        startActivity(i)
                    }
                }
                else if (result == "true"){

                    var maquina =  getDeviceId(context)
                    // Checks whether the existing lock is held by this device, identified by its
                    // ANDROID_ID.
                    val connNow = Connection("DocumentoBloqueadoMaquina", listOf("tipoDocumento|"+tipoReal,"numeroDocumento|"+nrEncomenda, "linha|"+0, "maquina|"+maquina), null)
                    // "true" shows a toast that the document is locked. "false" opens the screen
                    // without requesting a new lock. Any other reply does nothing further.
                    setBloqueioDocumento(context) { resultMaquina ->
                        if(resultMaquina == "true"){
                            val toast = Toast.makeText(context, "Documento Bloqueado", Toast.LENGTH_LONG)
                            toast.show()


                        }else if (resultMaquina == "false"){
                            var tipoDocumento = intent.getStringExtra("tipoDocumento")
                            if(tipoDocumento == "MA"){
                                val i = Intent(context, ConfirmaLinhasMA::class.java)
                                i.putExtra("tipoDocumento", tipoDocumento)
                                i.putExtra("tipoReal", tipoReal)
                                i.putExtra("nrEncomenda", nrEncomenda)
                                i.putExtra("cliente", cliente)
                                startActivity(i)
                            }
                            else{
                                val i = Intent(context, SeparaEncomenda::class.java)
                                i.putExtra("tipoDocumento", tipoDocumento)
                                i.putExtra("tipoReal", tipoReal)
                                i.putExtra("nrEncomenda", nrEncomenda)
                                i.putExtra("cliente", cliente)
                                startActivity(i)
                            }
                        }
                    }.execute(connNow)
                }
            }.execute(connNow)
        }
        builder.setNegativeButton("") { dialog, which ->

        }

        // Create the AlertDialog object and show it
        builder.create().show()
    }

    // Returns Settings.Secure.ANDROID_ID, which is sent as "maquina" in the lock calls.
    fun getDeviceId(context: Context) : String{
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    // Has no loading dialog. It shows the network toast on the sentinel and then passes the raw
    // reply to the optional callback, on failure as well.
    class setBloqueioDocumento(private val contexto: ListaEncomendas, private val depois: ((String?) -> Unit)? = null) : AsyncTask<Connection, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(
                conn[0].nomeFuncao,
                conn[0].parametros,
                conn[0].body
            )
            var output = "erroRede"

            try {
                val response = call.execute()
                val body = response.body
                output = body!!.string()
            } catch (e: Exception) {

            }

            return output
        }

        override fun onPostExecute(output: String?) {
            if(output == "erroRede"){
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
            depois?.invoke(output)
        }
    }

    // Same call pattern as setBloqueioDocumento, but the callback is required, and it receives the
    // sentinel too after the toast.
    class verificaBloqueio(private val contexto: ListaEncomendas, private val depois: (String?) -> Unit) : AsyncTask<Connection, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()

        }

        override fun doInBackground(vararg conn: Connection): String {
            val call = createCall(
                conn[0].nomeFuncao,
                conn[0].parametros,
                conn[0].body
            )
            var output = "erroRede"

            try {
                val response = call.execute()
                val body = response.body
                output = body!!.string()
            } catch (e: Exception) {

            }

            return output
        }

        override fun onPostExecute(output: String?) {
            if(output == "erroRede"){
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()

            }
            depois(output)
        }
    }
    // Only EC and EF have a branch here, so for MA the timer fires but fetches nothing.
    private fun atualizarEncomendas() {
        var tipoDocumento = intent.getStringExtra("tipoDocumento")
        var armazem = SharedPreference(this).getValueString("armazem")!!.split('|')[1]

        // Check the type of data you are fetching and call the corresponding method
        if (tipoDocumento == "EC") {
            val connNow = Connection("getEncomendas", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
            getEncomendas(this@ListaEncomendas).execute(connNow)
        } else if (tipoDocumento == "EF") {
            val connNow = Connection("getEncomendasFornecedor", listOf("tipo|"+tipoDocumento,"filial|"+armazem), null)
            getEncomendas(this@ListaEncomendas).execute(connNow)
        }
    }
    // The runnable posts itself again after each run, which keeps the loop going every 60000 ms
    // until removeCallbacksAndMessages(null) clears it.
    private fun scheduleEncomendasUpdate() {
        val updateInterval: Long = 60000 // 1 minuto

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                atualizarEncomendas() // Call your method to fetch and update the data
                // Repeat the update after the specified interval
                mHandler.postDelayed(this, updateInterval)
            }
        }, updateInterval)
    }

}
