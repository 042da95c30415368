/*
 * Runs a stock-count screen: the operator scans or types a code, the server returns the matching
 * article, and a dialog collects the counted quantity. The activity parses the entry, fills the
 * shared produto value, and two AsyncTask classes do the server calls behind a loading dialog.
 * getProduto picks either the first-count dialog or the accumulate/replace dialog.
 * actualizaInventario then moves the saved article to the top of the file-level list and rebuilds
 * the list adapter. produto must be set by the lookup before either dialog opens, because both
 * dialogs and the save step read it with !!.
 */
package com.example.teste

import Connection.Connection
import Connection.createCall
import Model.ProdutoDto
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.databinding.ActivityInventarioBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference
import unnamed.AdapterInventario

// Artigos contados nesta sessão de inventário, o último primeiro
private var listaProdutos: MutableList<ProdutoDto> = mutableListOf()

class Inventario : AppCompatActivity() {

    // Replaced with a new adapter after every successful save, so it stays null until the first
    // article is stored.
    var adapter: AdapterInventario? = null
    private lateinit var binding: ActivityInventarioBinding


    // The title and orientation requests come before super.onCreate and setContentView, because
    // window features must be requested before content is added.
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {


        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Mantém a tela ligada enquanto a activity estiver em foco
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        binding = ActivityInventarioBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Label text is the part of "operador" after the first "|", followed directly by
        // "armazemNome" with no separator. For example, "12|X" and "Main" give "XMain". A missing
        // key fails on !!, and a value without "|" fails on get(1).
        var armazemUtilizador:String
        //Parte do operador seguida do nome do armazém
        armazemUtilizador =  SharedPreference(this).getValueString("operador")!!.split("|").get(1)
        armazemUtilizador +=  SharedPreference(this).getValueString("armazemNome")

        binding.armazem.setText(armazemUtilizador)

        // Focus starts on the code field so that a scanner's keystrokes land there at once.
        binding.txtCB.requestFocus()
        binding.txtCB.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key release of Enter starts a lookup, so one press sends one request.
                // Returning true consumes the key, and every other key is passed on by returning
                // false.
                if (event.action == KeyEvent.ACTION_UP) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            getProduto()
                            return true
                        }
                    }
                }
                return false
            }
        })

        binding.txtCB.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's Done action does the same lookup as Enter, but hides the soft
                // keyboard first.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    getProduto()

                    return true
                }
                return false
            }
        })
    }

    @Suppress("DEPRECATION")
    override fun onStop() {
        super.onStop()
        // Leaving the screen empties the session list, so a later session starts with no counted
        // rows.
        listaProdutos = emptyList<ProdutoDto>().toMutableList()

    }

    // An empty field does nothing. Otherwise the field is cleared before the request, so the next
    // scan starts from a blank field.
    fun getProduto() {
        if (binding.txtCB.text.toString() != "") {
            var armazem = "1"
            val valor = binding.txtCB.text.toString()
            binding.txtCB.setText("")

            // Warehouse id is the text before the first "|" of the stored value, or "1" when
            // nothing is stored. For example, "3|Loja" gives "3".
            val temp = SharedPreference(this).getValueString("armazem")
            if (temp != null) {
                armazem = temp.split("|")[0]
            }
            val utilizador =
                SharedPreference(this).getValueString("operador")!!.split("|").get(0)
            // Parameters are "name|value" strings that createCall receives unchanged.
            val params = listOf("armazem|" + armazem, "valor|" + (valor), "utilizador|$utilizador")

            val conn = Connection("getProduto", params, null)
            getProduto(this).execute(conn)
        }

    }

    /**

     * Pede o produto ao servidor, exibindo a tela de loading enquanto se aguarda a resposta

     */

    class getProduto(
        private val contexto: Inventario
    ) : AsyncTask<Connection, Void, String>() {

        /**
         * Built when the task is constructed, which happens on the UI thread inside the activity.
         * onPreExecute shows it and onPostExecute dismisses it.
         */
        val alert = AlertDialog.Builder(contexto).create()
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            //exibe a tela de loading devido a espera de resposta do servidor
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            // The dialog can't be cancelled, so the operator can't act on the screen until the
            // reply is handled.
            alert.setCancelable(false)
            alert.show()

        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {

            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"

            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (e: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)
            //é verificado se há erro de rede caso haja uma notificação é exibida e a tela de loading é cancelada
            if (output == "erroRede") {
                val toast =
                    Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            } else try {
                //Gson utilizado para converter um JSON(String) pra um objeto da classe produtoDto
                val gson = Gson()
                // Text that isn't a ProdutoDto throws and lands in the catch. A reply that Gson
                // turns into null also lands there, at the first produto!!. Both are reported as a
                // nonexistent article.
                produto = gson.fromJson(output, object : TypeToken<ProdutoDto>() {}.type)
                //Verifica se o produto está na listaProdutos
                var existe = false
                // Saves remove any earlier entry with the same id, so at most one row matches here
                // and acumula opens at most once.
                listaProdutos.forEach {
                    if (it.id == produto!!.id) {

                        contexto.acumula()
                        existe = true
                    }

                }
                if (!existe) {
                    // An article not yet counted in this session still goes to the accumulate
                    // dialog when its stockAcerto is above 0.002. Only a value at or below that
                    // opens the plain quantity dialog.
                    if (produto!!.stockAcerto > 0.002)
                        contexto.acumula()
                    else contexto.popupInventario(produto!!.id.toString(), )
                }


            } catch (e: Exception) {
                // Clearing produto keeps a failed lookup from leaving the previous article for
                // later dialogs.
                produto = null
                val toast =
                    Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                val view = toast.view
                // The toast's view can be null, so the red background and text colour are applied
                // only when it exists.
                if (view != null) {
                    view.backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                contexto,
                                R.color.btnVermelho
                            )
                        )
                    val text = view.findViewById<TextView>(android.R.id.message)
                    text.setTextColor(
                        ContextCompat.getColor(
                            contexto, R.color.fundoLinha1
                        )
                    )
                }
                toast.show()
            }
//fecha a tela de loading
            alert.dismiss()
        }

    }

    // idArtigo is used only to reopen this same dialog after invalid input. The labels are filled
    // from produto.
    fun popupInventario(idArtigo: String) {

        val inflator = LayoutInflater.from(this)
            .inflate(R.layout.popup_inventario, null)

        val alert = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados).apply {
            setView(inflator)
        }

        val txtQT = inflator.findViewById<EditText>(R.id.txtQT)

        var txtDes = inflator.findViewById<TextView>(R.id.txtDes)
        txtDes.setText(produto!!.designacao)

        var txtRef = inflator.findViewById<TextView>(R.id.txtRef)
        txtRef.setText(produto!!.referencia)

        var txtMarca = inflator.findViewById<TextView>(R.id.txtMarca)
        txtMarca.setText(produto!!.marca)


        // Tapping the quantity field clears the default "1", so a new value can be typed without
        // deleting it first.
        txtQT.setOnClickListener {
            txtQT.text = null
        }
        txtQT.setText("1")

        val inventario = this

        alert.setPositiveButton("Confirmar") { dialog: DialogInterface?, which: Int ->
            try {
                // The quantity is accepted only if it parses and lies between 0.002 and 9999
                // inclusive. "0.001" or "abc" fails, while "12.5" passes. A failure throws into
                // the catch, which shows "Valor Inválido", closes the dialog and opens a fresh
                // one.
                val quantidade = txtQT.text.toString().toFloat()
                val d = quantidade.toDouble()
                if (0.002 <= d && d <= 9999.0) {
                    val temp = SharedPreference(inventario).getValueString("armazem")
                    val utilizador =
                        SharedPreference(inventario).getValueString("operador")
                    var armazem = "1"
                    if (temp != null) {
                        armazem = temp.split("|")[0]

                    }


                    // The previous stock is copied into stockArmazem before stock is overwritten
                    // with the counted quantity, so the row keeps both figures.
                    produto!!.stockArmazem = produto!!.stock
                    produto!!.stock = quantidade
                    val params = listOf(
                        "armazem|" + armazem,
                        "idArtigo|" + produto!!.id,
                        "stock|" + quantidade,
                        "utilizador|$utilizador"
                    )
                    val conn = Connection("setProdutoInventario", params, null)
                    actualizaInventario(inventario).execute(conn)
                } else throw Exception()
            } catch (e: Exception) {
                val toast = Toast.makeText(inventario, "Valor Inválido", Toast.LENGTH_LONG)
                toast.show()
                dialog!!.cancel()
                inventario.popupInventario(idArtigo)

            }//deve retornar ao inicio para poder definir a quantidade
        }

        alert.setNeutralButton("Cancelar")
        { dialog: DialogInterface?, _: Int ->
            dialog!!.cancel()
        }
        alert.show()

        // Clearing focus and then requesting it again fires the focus listener. Its
        // toggleSoftInput runs on both gaining and losing focus.
        txtQT.clearFocus()
        txtQT.setOnClickListener() {
            txtQT.setText(null)
        }
        txtQT.setOnFocusChangeListener(View.OnFocusChangeListener { _, _ ->
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        })
        txtQT.requestFocus()


    }

    // Handles an article already counted in this session, or one with an adjustment stock. It
    // offers to add the new quantity to stockAcerto or to replace it.
    fun acumula() {

        val inflator = LayoutInflater.from(this)
            .inflate(R.layout.popup_quantidade, null)

        val alert = AlertDialog.Builder(this, R.style.AlertTerminar).apply {

            setTitle("Artigo com Stock")
            setMessage("Deseja acumular?")

        }
        var referencia = produto!!.referencia
        // This message replaces "Deseja acumular?" set above, so the dialog shows the reference
        // and the current adjustment stock.
        alert.setMessage(" Ref: $referencia \n Acerto St: ${produto!!.stockAcerto}")
        alert.setView(inflator)
        val txtQT = inflator.findViewById<EditText>(R.id.txtQT)
        // Numeric input with decimals allowed. The value still goes through the same 0.002–9999
        // check as the other dialog.
        txtQT.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        txtQT.setText("1")
        val inventario = this
        alert.setPositiveButton("Acumular")
        { dialog: DialogInterface, which: Int ->
            try {
                val quantidade = txtQT.text.toString().toFloat()
                val d = quantidade.toDouble()
                if (0.002 <= d && d <= 9999.0) {
                    val temp = SharedPreference(inventario).getValueString("armazem")
                    val utilizador =
                        SharedPreference(inventario).getValueString("operador")
                    var armazem = "1"
                    if (temp != null) {
                        armazem = temp.split("|")[0]
                    }

                    produto!!.stockArmazem = produto!!.stock
                    // Accumulate sends the sum. For example, stockAcerto 4 and quantity 2 give
                    // stock 6.0.
                    produto!!.stock = (produto!!.stockAcerto) + quantidade
                    val params = listOf(
                        "armazem|" + armazem,
                        "idArtigo|" + produto!!.id,
                        "stock|" + produto!!.stock,
                        "utilizador|$utilizador"
                    )

                    val conn = Connection("setProdutoInventario", params, null)
                    actualizaInventario(inventario).execute(conn)
                } else throw Exception()
            } catch (e: Exception) {
                val toast = Toast.makeText(inventario, "Valor Inválido", Toast.LENGTH_LONG)
                toast.show()
                dialog.cancel()
                // Invalid input reopens this dialog, not the first-count one.
                inventario.acumula()
            }
        }

        alert.setNeutralButton("Substituir")
        { dialog: DialogInterface, which: Int ->
            try {
                val quantidade = txtQT.text.toString().toFloat()
                val d = quantidade.toDouble()

                if (0.002 <= d && d <= 9999.0) {
                    val temp = SharedPreference(inventario).getValueString("armazem")
                    val utilizador =
                        SharedPreference(inventario).getValueString("operador")
                    var armazem = "1"
                    if (temp != null) {
                        armazem = temp.split("|")[0]

                    }

                    produto!!.stockArmazem = produto!!.stock
                    // Replace sends only the typed quantity and ignores stockAcerto.
                    produto!!.stock = quantidade
                    val params = listOf(
                        "armazem|" + armazem,
                        "idArtigo|" + produto!!.id,
                        "stock|" + produto!!.stock,
                        "utilizador|$utilizador"
                    )
                    val conn = Connection("setProdutoInventario", params, null)
                    actualizaInventario(inventario).execute(conn)
                } else throw Exception()
            } catch (e: Exception) {
                val toast = Toast.makeText(inventario, "Valor Inválido", Toast.LENGTH_LONG)
                toast.show()
                dialog.cancel()
                inventario.acumula()
            }
        }

        txtQT.setOnClickListener {
            txtQT.text = null
        }
        alert.show()
    }

    // Saves the counted stock for produto with the same loading-dialog and "erroRede" handling as
    // getProduto. A successful reply updates the visible list.
    class actualizaInventario(
        private val contexto: Inventario
    ) : AsyncTask<Connection, Void, String>() {
        val alert = AlertDialog.Builder(contexto).create()
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            //exibe a tela de loading devido a espera de resposta do servidor
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String? {

            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)
            var json = "erroRede"

            try {
                val response = call.execute()
                json = response.body!!.string()
            } catch (e: Exception) {
            }
            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String?) {
            super.onPostExecute(output)

            // Any reply other than the sentinel counts as success. The reply text is not read.
            if (output == "erroRede") {
                val toast =
                    Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            } else {
                // Older rows for the same article are removed through the iterator, so the list
                // holds at most one entry per id.
                val it = listaProdutos.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    if (item.id == produto!!.id) {
                        //Remove a linha se já existir
                        it.remove()
                    }
                }

                // The saved article goes to index 0, so the most recent count shows first.
                listaProdutos.add(0, produto!!)

                // The header stays hidden until the first save. The layout manager and adapter are
                // rebuilt on every save, not updated in place.
                contexto.findViewById<TableLayout>(R.id.tabelaHeader).visibility = View.VISIBLE
                val recyclerView = contexto.findViewById<RecyclerView>(R.id.listaArtigos)
                recyclerView.layoutManager = LinearLayoutManager(contexto)

                contexto.adapter = AdapterInventario(contexto, listaProdutos)
                recyclerView.adapter = contexto.adapter
            }


            alert.dismiss()

        }
    }
}
