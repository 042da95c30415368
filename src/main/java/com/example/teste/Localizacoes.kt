package com.example.teste

import Connection.Connection
import Connection.createCall
import Model.ProdutoDto
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.databinding.ActivityLocalizacoesBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import definicoes.SharedPreference
import unnamed.AdapterLocalizacoes

//preenchimento do ecra de localizacoes
class Localizacoes : AppCompatActivity() {

    //variaveis complementares
    private lateinit var binding: ActivityLocalizacoesBinding
    var adapter: AdapterLocalizacoes? = null

    //evita variacoes de layout
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        //inicializa variaveis
        binding = ActivityLocalizacoesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //garante que existe um operador guardado em memoria temporaria
        SharedPreference(this).getValueString("operador")!!

        //coloca o foco na caixa de texto de codigos de barras
        binding.txtCB.requestFocus()

        //vai buscar o nome do armazem nesta instancia
        val armazem = SharedPreference(this).getValueString("armazem")!!.split("|")[0]

        //trata do layout do interface
        binding.txtCB.text = SpannableStringBuilder("")
        var armazemUtilizador = ""+SharedPreference(this).getValueString("operador")!!.split("|")[1]
        armazemUtilizador+= ""+SharedPreference(this).getValueString("armazemNome")
        binding.armazem.text = armazemUtilizador

        //regista a classe broadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter("custom-message"))


        //trata da alternancia de campos de pesquisa
        binding.btnTrocar.setOnClickListener {

            //caixa de texto para leitura de codigos de barras
            //caixa de texto para pesquisa
            if (binding.txtCB.visibility == View.VISIBLE) {
                binding.txtCB.visibility = View.GONE
                binding.linhaPesquisa.visibility = View.VISIBLE     //pesquisa apenas por designacao
                binding.txtPesquisa.visibility = View.GONE          //pesquisa por todos os campos
                binding.txtPesquisaDes.requestFocus()               //puxa o foco para a pesquisa de designacao
            }
            else {
                //caixa pesquisa todos
                if (binding.txtPesquisa.visibility == View.VISIBLE) {
                    binding.txtCB.visibility = View.VISIBLE
                    binding.linhaPesquisa.visibility = View.GONE
                    binding.txtPesquisa.visibility = View.GONE
                    binding.txtCB.requestFocus()
                }
                //caixa de pesquisa designacao
                if (binding.linhaPesquisa.visibility == View.VISIBLE) {
                    binding.txtCB.visibility = View.GONE
                    binding.linhaPesquisa.visibility = View.GONE
                    binding.txtPesquisa.visibility = View.VISIBLE
                    binding.txtPesquisa.requestFocus()
                }
            }
        }

        //cancela a operacao de localizacao
        binding.btnLimpar.setOnClickListener {

            //atualiza a lista
            lista = mutableListOf()

            //limpa o campo de texto
            binding.txtLocalizacoes.text = null

            //preenche o recycler view
            val listaView = findViewById<RecyclerView>(R.id.listaLocalizacoes)
            listaView.layoutManager = LinearLayoutManager(this)
            adapter = AdapterLocalizacoes(this, lista)
            listaView.adapter = adapter
        }

        //confirma a operacao de localizacoes
        binding.btnTerminar.setOnClickListener {

            //vai buscar a localizacao escolhido a caixa de texto de selecao de localizacoes
            val txtLocalizacoes = findViewById<AutoCompleteTextView>(R.id.txtLocalizacoes)!!
            val localizacao = txtLocalizacoes.text.toString()

            //caso a localizacao nao seja vazia
            if (localizacao != "") {

                //percorre todos os produtos na lista (separados por ID)
                lista.forEach {

                    //prepara parametros para chamada de webservice
                    val params = listOf("localizacao|" + localizacao, "armazem|" + armazem, "idArtigo|"+it.id)

                    //executa a chamada do webService
                    adicionaLoc(this).execute(Connection("setLocalizacoes", params, null))

                    //atualiza a localizacao do produto na lista
                    it.localizacao = localizacao
                }
            }//caso a localizacao nao seja valida
            else {
                //mensagem de erro
                val toast = Toast.makeText(this, "Por favor escolha uma localizacao", Toast.LENGTH_LONG)

                //trata da formatacao do toast
                val toastUi = toast.view
                if (toastUi != null) {
                    toastUi.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.btnVermelho))
                    val txtView = toastUi.findViewById<TextView>(android.R.id.message)
                    txtView.setTextColor(ContextCompat.getColor(this, R.color.fundoLinha1))
                }
                toast.show()

                //constroi uma notificacao que nao chega a ser mostrada
                val mBuilder = NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("Titulo")
                        .setContentText("Problema")
                        .setPriority(0)
            }
        }

        //caixa de texto onde lemos codigos de barras
        binding.txtCB.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

                //vai buscar o texto introduzido para pesquisa
                val codBarras = binding.txtCB.text.toString()

                //cria os parametros
                val params = listOf("armazem|" + armazem, "codBarras|" + codBarras)

                //inicializa a chamada ao webService
                getRefs(this).execute(Connection("getRefs", params, null))

                //limpa a caixa de pesquisa
                binding.txtCB.text = SpannableStringBuilder("")
                true
            } else false
        }

        binding.txtCB.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                //vai buscar o texto introduzido para pesquisa
                val codBarras = binding.txtCB.text.toString()

                //cria os parametros
                val params = listOf("armazem|" + armazem, "codBarras|" + codBarras)

                //inicializa a chamada ao webService
                getRefs(this).execute(Connection("getRefs", params, null))

                //limpa a caixa de pesquisa
                binding.txtCB.text = SpannableStringBuilder("")
                true
            } else false
        }

        binding.txtPesquisaRef.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                //vai buscar o texto introduzido para pesquisa
                val textoPesquisa = binding.txtPesquisaRef.text.toString()

                //cria os parametros
                val params = listOf("armazem|"+armazem, "pesquisa|" + textoPesquisa , "termo|referencia")

                //inicializa a chamada ao webService
                pesquisa(this).execute(Connection("pesquisaArtigo", params, null))

                //limpa a caixa de pesquisa
                binding.txtPesquisaRef.text = SpannableStringBuilder("")
                true
            } else false
        }

        //caixa de pesquisa de texto
        binding.txtPesquisaDes.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                //vai buscar o texto introduzido para pesquisa
                val textoPesquisa = binding.txtPesquisaDes.text.toString()

                //cria os parametros
                val params = listOf("armazem|"+armazem, "pesquisa|" + textoPesquisa , "termo|designacao")

                //inicializa a chamada ao webService
                pesquisa(this).execute(Connection("pesquisaArtigo", params, null))

                //limpa a caixa de pesquisa
                binding.txtPesquisaDes.text = SpannableStringBuilder("")
                true
            } else false
        }

        //caixa de pesquisa de texto
        binding.txtPesquisaMarca.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                //vai buscar o texto introduzido para pesquisa
                val textoPesquisa = binding.txtPesquisaMarca.text.toString()

                //cria os parametros
                val params = listOf("armazem|"+armazem, "pesquisa|" + textoPesquisa , "termo|marca")

                //inicializa a chamada ao webService
                pesquisa(this).execute(Connection("pesquisaArtigo", params, null))

                //limpa a caixa de pesquisa
                binding.txtPesquisaMarca.text = SpannableStringBuilder("")
                true
            } else false
        }

        //caixa de pesquisa de texto
        binding.txtPesquisa.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                //vai buscar o texto introduzido para pesquisa
                val textoPesquisa = binding.txtPesquisa.text.toString()

                //cria os parametros
                val params = listOf("armazem|"+armazem, "pesquisa|" + textoPesquisa , "termo|geral")

                //inicializa a chamada ao webService
                pesquisa(this).execute(Connection("pesquisaArtigo", params, null))

                //limpa a caixa de pesquisa
                binding.txtPesquisa.text = SpannableStringBuilder("")
                true
            } else false
        }

        //vai buscar a lista de localizacoes disponiveis
        getLocalizacoes(this).execute(Connection("getLocalizacoes", null, null))

    }//onCreate

    override fun onResume() {
        //preenche o recycler view
        val listaView = findViewById<RecyclerView>(R.id.listaLocalizacoes)
        listaView.layoutManager = LinearLayoutManager(this)
        adapter = AdapterLocalizacoes(this, lista)
        listaView.adapter = adapter

        super.onResume()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)

        //atualiza as variaveis globais
        lista = mutableListOf()
        produto = null

        super.onDestroy()
    }

    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {

            //guarda o id enviado no broadCast
            val id = intent?.getStringExtra("item").toString()

            //chama janela para dar opcoes ao utilizador
            val inflator = LayoutInflater.from(this@Localizacoes).inflate(R.layout.popup_botoes, null)
            val alert = AlertDialog.Builder(this@Localizacoes, R.style.AlertTerminar)
            alert.setView(inflator)

            //variaveis para botoes
            val btnFoto = inflator.findViewById<Button>(R.id.btnFoto)
            val btnClassificacoes = inflator.findViewById<Button>(R.id.btnClassificacoes)
            val btnLocalizacoes = inflator.findViewById<Button>(R.id.btnLocalizacoes)
            val btnCodBarras = inflator.findViewById<Button>(R.id.btnCB)

            //listeners para botoes
            btnFoto.setOnClickListener {

                //prepara o intent para iniciar a actividade
                val cameraIntent = Intent(this@Localizacoes, CameraActivity::class.java)

                //coloca na memoria temporaria o nome do produto
                cameraIntent.putExtra("nomeImagem", id)

                //garante que a camara funciona em modo landscape
                cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

                //inicia a actividade camara
                startActivity(cameraIntent)
            }

            //abre uma janela popup com as classificacoes possiveis
            btnClassificacoes.setOnClickListener {

                //prepara a chamada ao webService
                val conn = Connection("getClassificacoes", null, null)

                //chama o webService
                getClassificacoes(this@Localizacoes, id).execute(conn)
            }

            //adiciona localizacoes manualmente
            btnLocalizacoes.setOnClickListener {
                popupAdicionaLoc(id)
            }

            //adiciona codigos de barras manualmente
            btnCodBarras.setOnClickListener {

                //cria os parametros a enviado para o webService se baseado no id recebido (id = idArtigo)
                val params = listOf("idArtigo|" + id)

                //cria a chamada ao webService para receber todos os codigos de barras respetivos deste artigo
                val conn = Connection("getCodBarras", params, null)

                //chama o webService
                getCodigosBarras(this@Localizacoes, id).execute(conn)
            }
            alert.show()
        }
    }

    //janela popup onde acrescenta os codigos de barras novos
    private fun popupAdicionaCB(id: String) {
        //infla um layout em vez de os colocar um a um
        val inflator = LayoutInflater.from(this).inflate(R.layout.text_popup, null)
        val alert = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)
        alert.setTitle("Adicionar Código de Barras")
        alert.setView(inflator)

        //junta os c.b. que estao na lista e coloca nesta janela popup
        var codigosBarras = ""
        listaCodigosBarras.forEach {
            codigosBarras+= it+"\n"
        }

        //remove a ultima quebra de linha no final da string
        codigosBarras = codigosBarras.dropLast(1)

        //reinicia a lista de c.b.
        listaCodigosBarras = mutableListOf()

        //preenche a mensagem da janela popup com os codigos de barras
        alert.setMessage(codigosBarras)

        //pega na caixa de texto do layout inflated para escrever o novo codigo de barras
        val txtCB = inflator.findViewById<EditText>(R.id.txtCB)

        alert.setPositiveButton("Confirmar") { _, _ ->
            //vai buscar o novo codigo de barras a caixa de texto
            val codigoBarras = txtCB.text.toString()

            //caso seja diferente de vazio
            if (codigoBarras != "") {

                //cria os parametros
                val params = listOf("idArtigo|" + id, "codBarras|" + codigoBarras)

                //cria a chamada para o webService
                val conn = Connection("setAdicionaCodBarras", params, null)

                //chama o WebService
                adicionaCB(this).execute(conn)
            }
        }

        alert.setNeutralButton("Cancelar") { _, _ -> }
        alert.show()
    }

    //janela popup onde acrescenta as localizacoes manualmente
    private fun popupAdicionaLoc(id: String) {
        //infla um layout em vez de os colocar um a um
        val inflator = LayoutInflater.from(this).inflate(R.layout.popup_localizacoes, null)
        val alert = AlertDialog.Builder(this, R.style.AlertTerminarBotoesSeparados)
        alert.setTitle("Adicionar Localização")
        alert.setView(inflator)

        //pega na caixa de texto do layout inflated para escrever a nova localizacao
        val txtLocalizacoes = inflator.findViewById<AutoCompleteTextView>(R.id.txtLocalizacoes)

        //coloca lista de localizacoes disponiveis de forma intuitivao
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, listaNomesLocalizacoes)
        txtLocalizacoes.setAdapter(adapter)

        //vai buscar o armazem para os parametros da chamada ao webService
        val armazem = SharedPreference(this).getValueString("armazem")!!.split("|")[0]

        alert.setPositiveButton("Confirmar") { _, _ ->
            //vai buscar a localizacao a caixa de texto
            val localizacao = txtLocalizacoes.text.toString()

            //caso nao seja um texto nulo
            if (localizacao != "") {

                //cria os parametros para enviar para o webService
                val params = listOf("localizacao|" + localizacao, "armazem|"+armazem, "idArtigo|"+id)

                //cria a chamada
                val conn = Connection("setLocalizacoes", params, null)

                //chama o webService
                adicionaLoc(this).execute(conn)

                //atualiza na lista o produto acrescentado a localizacao (para poupar numa chamada ao Webservice da lista total)
                lista.forEach {
                    if (it.id.toString() == id) {
                        it.localizacao = localizacao
                    }
                }
            }//caso a localizacao seja invalida
            else {
                //mensagem de erro
                val toast = Toast.makeText(this, "Por favor escolha uma localizacao", Toast.LENGTH_LONG)

                //trata da formatacao do toast
                val toastUi = toast.view
                if (toastUi != null) {
                    toastUi.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.btnVermelho))
                    val txtView = toastUi.findViewById<TextView>(android.R.id.message)
                    txtView.setTextColor(ContextCompat.getColor(this, R.color.fundoLinha1))
                }
                toast.show()
            }
        }

        alert.setNeutralButton("Cancelar") { _, _ -> }
        alert.show()
    }

    //witdgets utilizados para o intercambio de informacao com o webService =========================================================================
    //classe generica para chamar o webService para a sua funcao acrescentar informacao
    class adiciona : AsyncTask<Connection, Void, String>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resultado = call.execute()

                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resultado.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }
    }

    //classe generica para chamar o webService para a sua funcao acrescentar os codigos de barras
    @SuppressLint("StaticFieldLeak")
    class adicionaCB(val contexto: Localizacoes) : AsyncTask<Connection, Void, String>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resultado = call.execute()

                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resultado.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: String) {
            //recebe do webService se o codigo foi ou nao adicionado
            //caso o codigo nao tenha sido acrescentado
            if (result.replace("\"", "") == "0") {
                //mensagem de erro
                val toast = Toast.makeText(contexto, "Código de Barras já existe", Toast.LENGTH_LONG)
                toast.show()
            }//caso nao tenha acesso a rede
            else if (result == "erroRede") {
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }
            super.onPostExecute(result)
        }
    }

    //classe generica para chamar o webService para a sua funcao acrescentar a localizacao
    @SuppressLint("StaticFieldLeak")
    class adicionaLoc(val contexto: Localizacoes) : AsyncTask<Connection, Void, String>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resultado = call.execute()

                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resultado.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: String) {
            //caso nao tenha acesso a rede
            if (result == "erroRede") {
                //mensagem de erro
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
                return
            }
            //preenche o recycler view
            val listaView = contexto.findViewById<RecyclerView>(R.id.listaLocalizacoes)
            listaView.layoutManager = LinearLayoutManager(contexto)
            contexto.adapter = AdapterLocalizacoes(contexto, lista)
            listaView.adapter = contexto.adapter

            super.onPostExecute(result)
        }
    }

    //classe generica para chamar o webService para a sua funcao obter a lista de classificacoes disponiveis
    @SuppressLint("StaticFieldLeak")
    class getClassificacoes(private val contexto: Localizacoes, private val id: String) :
            AsyncTask<Connection, Void, String>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resultado = call.execute()

                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resultado.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String) {
            super.onPostExecute(output)
            //caso nao tenha acesso a rede
            if (output == "erroRede") {
                //mensagem de erro
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
                return
            }
            //preenche a lista global com todas as classificacoes possiveis
            classificacoes = output.dropLast(2).drop(2).replace("|"," - ").split("\",\"").toMutableList()

            //infla um layout em vez de os colocar um a um
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.popup_spinner, null)
            val alert = AlertDialog.Builder(contexto, R.style.AlertTerminarBotoesSeparados)
            alert.setTitle("Classificações")
            alert.setView(inflator)

            //preenche o spinner com as classificacoes
            val spinnerClassificacoes = inflator.findViewById<Spinner>(R.id.spinnerClassificacoes)
            if (spinnerClassificacoes!=null){
                val adapter = ArrayAdapter(contexto, android.R.layout.simple_spinner_item, classificacoes)
                spinnerClassificacoes.adapter = adapter
            }

            alert.setPositiveButton("Confirmar") { _, _ ->
                //vai buscar a classificacao escolhida no spinner
                val item = spinnerClassificacoes!!.selectedItem.toString()
                val temp =  item.split(" - ")
                val classificacao = temp[0]

                //cria os parametros enviados para o webService
                val params = listOf("idArtigo|"+id, "classificacao|"+classificacao)

                //cria a chamada para o webService
                val conn = Connection("setClassificacoes", params, null)

                //chama o webService
                adiciona().execute(conn)
            }

            alert.show()
        }
    }

    //classe generica para chamar o webService para a sua funcao obter os codigos de barras ja existentes
    @SuppressLint("StaticFieldLeak")
    class getCodigosBarras(val contexto: Localizacoes, private val id: String) :
            AsyncTask<Connection, Void, String>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resultado = call.execute()

                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resultado.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: String) {
            //caso nao tenha acesso a rede
            if (result == "erroRede") {
                //mensagem de erro
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
                return
            }
            //converte a resposta para gson
            val gson = Gson()

            //converte para array de strings
            val listaRespostaWebService = gson.fromJson(result, Array<String>::class.java)

            //coloca a resposta do webService na lista de c.b.
            listaCodigosBarras = listaRespostaWebService.toMutableList()

            //chama a janela popup para adicionar novos c.b.
            contexto.popupAdicionaCB(id)
            super.onPostExecute(result)
        }
    }

    //classe generica para chamar o webService para a sua funcao obter a lista de localizacoes disponiveis
    @SuppressLint("StaticFieldLeak")
    class getLocalizacoes(private val contexto: Localizacoes) : AsyncTask<Connection, Void, String>() {

        //variavel de classe para ecra de loading
        val alert: androidx.appcompat.app.AlertDialog = androidx.appcompat.app.AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()

            //infla um layout de loading para aguardar pelo WebService
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resposta = call.execute()
                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resposta.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String) {
            super.onPostExecute(output)

            //caso nao tenha acesso a rede
            if (output == "erroRede") {
                //mensagem de erro
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }//caso tenha acesso a rede
            else {

                //cria o objeto gson
                val gson = Gson()

                //cria a lista como lista de strings
                val listaRespostaWebService = gson.fromJson(output, Array<String>::class.java)

                //preenche a lista global com todas as localizacoes possiveis
                listaNomesLocalizacoes = listaRespostaWebService.toMutableList()

                //preenche o campo de texto no ecra com a lista de localizacoes
                val txtLocalizacoes = contexto.findViewById<AutoCompleteTextView>(R.id.txtLocalizacoes)!!
                val adapter = ArrayAdapter(contexto, android.R.layout.simple_dropdown_item_1line, listaNomesLocalizacoes)

                txtLocalizacoes.setAdapter(adapter)
            }

            //fecha o ecra de loading
            alert.dismiss()
        }
    }

    //classe generica para chamar o webService para a sua funcao obter os referenciais pelo codigo de barras ou id
    @SuppressLint("StaticFieldLeak")
    class getRefs(private val contexto: Localizacoes) : AsyncTask<Connection, Void, String>() {

        //variavel de classe para ecra de loading
        val alert: androidx.appcompat.app.AlertDialog = androidx.appcompat.app.AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()

            //infla um layout de loading para aguardar pelo WebService
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resposta = call.execute()
                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resposta.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String) {
            super.onPostExecute(output)

            //caso nao tenha acesso a rede
            if (output == "erroRede") {
                //mensagem de erro
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }//caso tenha acesso a rede
            else {

                try {
                    //cria o objeto gson
                    val gson = Gson()

                    //preenche o produto que voltou da resposta do webService
                    produto = gson.fromJson<ProdutoDto>(output, object : TypeToken<ProdutoDto>() {}.type)

                    //acrescenta o item caso ainda nao exista na lista (nao quer verificar codigo de barras pois este pode ser diferente)
                    if (lista.none { it.id == produto!!.id }) {
                        lista.add(produto!!)
                        //preenche o recycler view
                        val listaView = contexto.findViewById<RecyclerView>(R.id.listaLocalizacoes)
                        listaView.layoutManager = LinearLayoutManager(contexto)
                        contexto.adapter = AdapterLocalizacoes(contexto, lista)
                        listaView.adapter = contexto.adapter
                    }
                } catch (excepcao: Exception) {
                    //mensagem de erro
                    val toast = Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                    toast.show()
                }
            }

            //fecha o ecra de loading
            alert.dismiss()
        }
    }

    //classe generica para chamar o webService para a sua funcao pesquisar artigos
    @SuppressLint("StaticFieldLeak")
    class pesquisa(private val contexto: Localizacoes) : AsyncTask<Connection, Void, String>() {

        //variavel de classe para ecra de loading
        val alert: androidx.appcompat.app.AlertDialog = androidx.appcompat.app.AlertDialog.Builder(contexto).create()

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()

            //infla um layout de loading para aguardar pelo WebService
            val inflator = LayoutInflater.from(contexto).inflate(R.layout.loading, null)
            alert.setView(inflator)
            alert.setCancelable(false)
            alert.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg conn: Connection): String {

            //cria a chamada ao webService
            val call = createCall(conn[0].nomeFuncao, conn[0].parametros, conn[0].body)

            //variavel de resposta
            var json = "erroRede"

            try {
                //executa a chamada e recebe resultado
                val resposta = call.execute()
                //extrai o body da resposta do webService
                //noinspection ConstantConditions
                val body = resposta.body!!

                //converte para String
                json = body.string()

            } catch (excepcao: Exception) {
                //caso nao tenha acesso a rede
            }

            return json
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: String) {
            super.onPostExecute(output)

            //caso nao tenha acesso a rede
            if (output == "erroRede") {
                //mensagem de erro
                val toast = Toast.makeText(contexto, "Erro de Rede", Toast.LENGTH_LONG)
                toast.show()
            }//caso tenha acesso a rede
            else {

                try {
                    //cria o objeto gson
                    val gson = Gson()

                    //preenche a lista de produtos que voltou da resposta do webService
                    lista = gson.fromJson<MutableList<ProdutoDto>>(output, object : TypeToken<MutableList<ProdutoDto>>() {}.type)

                    //preenche o recycler view
                    val listaView = contexto.findViewById<RecyclerView>(R.id.listaLocalizacoes)
                    listaView.layoutManager = LinearLayoutManager(contexto)
                    contexto.adapter = AdapterLocalizacoes(contexto, lista)
                    listaView.adapter = contexto.adapter

                } catch (excepcao: Exception) {
                    //mensagem de erro
                    val toast = Toast.makeText(contexto, "Artigo Inexistente", Toast.LENGTH_LONG)
                    toast.show()
                }
            }

            //fecha o ecra de loading
            alert.dismiss()
        }
    }
    //================================================================================================================================================
}

//variavel global de lista de localizacoes no ecra em utilizacao
private var lista: MutableList<ProdutoDto> = mutableListOf()

//variavel global para o produto em questao
var produto: ProdutoDto? = null

//lista global dos codigos de barras do artigo sob o id escolhido
var listaCodigosBarras: MutableList<String> = mutableListOf()

//lista global das localizacoes disponiveis para colocar a referencia em questao
var listaNomesLocalizacoes: MutableList<String> = mutableListOf()

//lista global das classificaoes disponiveis para colocar a referencia em questao
var classificacoes: MutableList<String> = mutableListOf()
