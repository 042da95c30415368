/*
 * Tests the screen for transfers between warehouses, opened from Menu through the warehouse list
 * by tapping the destination's name. The screen lists the articles to send, each with a confirmed
 * count. Scans and the quantity popup raise the counts, and termina walks the finishing chain
 * (confirm, parameters, tomorrow's date, offered time). The test then checks the document and
 * stock the stub received. Two scan paths are tried: the Done action through digita and a bare
 * Enter key-up through leAntigo. The tests also cover a stock shortfall, a cancelled or failed
 * finish and the search fields.
 */
package com.example.teste

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

class EncomendasArmazemTest : TesteBase() {

    /**
     * Reads the dialog title from AppCompat's alert title view. It yields null when the dialog has
     * none, so a comparison such as titulo(it) == "Terminar" simply fails for those dialogs.
     */
    private fun titulo(d: Dialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    // The rows of a list, laid out: each row's texts of the given ids
    private fun linhas(rv: RecyclerView, vararg ids: Int): List<List<String>> {
        // Rows exist only after a measure and layout pass, so the same 1080 by 4000 pass as in the
        // order tests comes first.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        // Each row gives its texts in the order of ids, for example [reference, confirmed].
        return (0 until rv.childCount).map { r -> ids.map { rv.getChildAt(r).findViewById<TextView>(it).text.toString() } }
    }

    // Reference and confirmed count of each transfer line shown
    private fun linhas(e: EncomendasArmazem) = linhas(e.findViewById(R.id.listaEncomendasArmazem), R.id.txtRefEA, R.id.txtCnEA)

    // Menu > Encomendas entre armazéns > the destination warehouse tapped by name
    private fun abreEncomendas(destino: String): EncomendasArmazem {
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(R.id.btnEncomendasArmazem).performClick()
        val lista = abre(ListaArmazens::class.java, proxima(menu))
        val lv = lista.findViewById<ListView>(R.id.listaArmazens)
        espera { lv.adapter != null }
        val nomes = (0 until lv.adapter.count).map { lv.adapter.getItem(it).toString() }
        // The list is expected to offer exactly "Loja Braga" and "Armazem Porto", by name only.
        assertEquals(listOf("Loja Braga", "Armazem Porto"), nomes)
        val i = nomes.indexOf(destino)
        // performItemClick needs a row view, so the adapter builds one for position i without a
        // recycled view.
        lv.performItemClick(lv.adapter.getView(i, null, lv), i, i.toLong())
        val e = abre(EncomendasArmazem::class.java, proxima(lista))
        // Waiting for the adapter ensures the lines have loaded before the test reads them.
        espera { e.adapter != null }
        return e
    }

    private fun quantidade(qt: String) {
        val d = dialogoDe<AlertDialog> { it.findViewById<View>(R.id.txtQT) != null }
        d.findViewById<EditText>(R.id.txtQT)!!.setText(qt)
        carrega(d, BUTTON_POSITIVE)
    }

    private fun le(e: EncomendasArmazem, codigo: String) = digita(e.findViewById(R.id.txtCodigoBarras), codigo)

    private fun leAntigo(e: EncomendasArmazem, codigo: String) {
        val cb = e.findViewById<EditText>(R.id.txtCodigoBarras)
        cb.setText(codigo)
        // Only the key-up is sent, so the field's Done action does not run and the key listener
        // handles the scan.
        cb.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    // Typed in a search field and ended with the keyboard's Done
    private fun escreve(e: EncomendasArmazem, texto: String, campo: Int) {
        val t = e.findViewById<EditText>(campo)
        t.setText(texto)
        // Calling onEditorAction with IME_ACTION_DONE runs the field's editor-action listener, as
        // the keyboard's Done key would.
        t.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    // Terminar, Confirmar, the parameters (carga V/MORADA, requisição REQ-9), tomorrow at the time offered
    private fun termina(e: EncomendasArmazem) {
        e.findViewById<View>(R.id.btnTerminar).performClick()
        // Each popup in the chain is found by its title or by a field of its own, so these steps
        // must follow the order in which the screen shows them.
        carrega(dialogoDe<AlertDialog> { titulo(it) == "Terminar" }, BUTTON_POSITIVE)
        val p = dialogoDe<AlertDialog> { it.findViewById<View>(R.id.cargaFinalizarEncomenda) != null }
        // Position 1 of the carga spinner is "V/MORADA", as transferenciaParaOutroArmazem asserts.
        p.findViewById<Spinner>(R.id.cargaFinalizarEncomenda)!!.setSelection(1)
        p.findViewById<EditText>(R.id.requisicaoFinalizarEncomenda)!!.setText("REQ-9")
        carrega(p, BUTTON_POSITIVE)
        // Tomorrow is used because the date pickers in these flows refuse past dates.
        val dia = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        dialogoDe<DatePickerDialog>().apply {
            datePicker.updateDate(dia[Calendar.YEAR], dia[Calendar.MONTH], dia[Calendar.DAY_OF_MONTH])
            carrega(this, BUTTON_POSITIVE)
        }
        carrega(dialogoDe<TimePickerDialog>(), BUTTON_POSITIVE)
    }

    /**
     * Quantities are compared as Int here, for example 1 to 2.
     */
    private fun linhasDoc() = stub.novosDocumentos().single().getAsJsonArray("linhas").map { it.asJsonObject }
        .map { it["artigo"].asInt to it["quantidade"].asInt }

    @Test
    fun transferenciaParaOutroArmazem() {
        entra()
        val e = abreEncomendas("Loja Braga")
        assertEquals(listOf(listOf("FO-1001", "0"), listOf("CR-4001", "0")), linhas(e))
        // Two scans of the same code raise FO-1001's confirmed count from 0 to 2.
        le(e, "5601234000028"); le(e, "5601234000028")
        assertEquals(listOf(listOf("FO-1001", "2"), listOf("CR-4001", "0")), linhas(e))

        termina(e)
        espera { e.isFinishing }
        val doc = stub.novosDocumentos().single()
        assertEquals("MA", doc["tipoDocumento"].asString)
        assertEquals("1" to "2", doc["armazemOrigem"].asString to doc["armazemDestino"].asString)
        assertEquals("V/MORADA" to "REQ-9", doc["carga"].asString to doc["requisicao"].asString)
        assertEquals(listOf(1 to 2), linhasDoc())
        // The 2 units leave warehouse 1 with 10, and warehouse 2 shows 6.
        assertEquals(10.0 to 6.0, stub.stock(1, "1") to stub.stock(1, "2"))
        assertEquals(1, stub.encomendasArmazem()[0].asJsonObject["quantidade"].asInt)
    }

    @Test
    fun codigoForaDaListaQuantidadesEConfirmadosAcimaDoStock() {
        entra()
        val e = abreEncomendas("Loja Braga")
        // Not in the list, scanned here (Android 15: the Enter key-down runs the field's Done action) and where
        // the key-down does not (older Android: the key-up reaches the key listener)
        for (leitura in listOf(::le, ::leAntigo)) {
            leitura(e, "5601234000035")
            val d = dialogoDe<AlertDialog> { titulo(it) == "Artigo não encontrado" }
            carrega(d, BUTTON_POSITIVE)
            espera { !d.isShowing }
        }
        // FO-1001 is scanned through the key-up path and ends at 1.
        leAntigo(e, "5601234000011")

        // CR-4001: 4 to send, 2 in stock in CEN; its quantity popup refuses more than 4, and so does a scan
        linhas(e)
        val rv = e.findViewById<RecyclerView>(R.id.listaEncomendasArmazem)
        rv.getChildAt(1).performClick()
        // 5 is above the 4 to send, so it is refused.
        quantidade("5")
        esperaToast("Quantidade máxima atingida!")
        rv.getChildAt(1).performClick()
        quantidade("4")
        espera { linhas(e) == listOf(listOf("FO-1001", "1"), listOf("CR-4001", "4")) }
        ShadowToast.reset()
        // A scan of CR-4001 when it is already at 4 is refused as well and changes nothing.
        le(e, "5601234000066")
        assertEquals("Quantidade máxima atingida!", toast())
        assertEquals(listOf(listOf("FO-1001", "1"), listOf("CR-4001", "4")), linhas(e))

        termina(e)
        val p = dialogoDe<AlertDialog> { it.findViewById<View>(R.id.listaArtigosSemStock) != null }
        // Finishing shows a popup listing the articles short of stock together with what is in
        // stock: CR-4001 has 2.
        assertEquals(listOf(listOf("CR-4001", "2")),
            linhas(p.findViewById(R.id.listaArtigosSemStock)!!, R.id.txtRefSemStock, R.id.txtStockSemStock))
        // While the shortage popup is open, CR-4001 shows 0 in the list, so only FO-1001's 1 unit
        // is sent.
        assertEquals(listOf(listOf("FO-1001", "1"), listOf("CR-4001", "0")), linhas(e))
        carrega(p, BUTTON_POSITIVE)
        espera { e.isFinishing }
        assertEquals(listOf(1 to 1), linhasDoc())
        // Article 5 still has 2 in warehouse 1, since none of it was sent.
        assertEquals(2.0, stub.stock(5, "1"), 0.0)
    }

    @Test
    fun terminarCanceladoOuSemRedeDeixaTerminarDeNovo() {
        entra()
        val e = abreEncomendas("Loja Braga")
        le(e, "5601234000028")
        val terminar = e.findViewById<View>(R.id.btnTerminar)
        // Back on the question, then on the parameters
        terminar.performClick()
        // cancel() behaves like the back key; the finish button has to be enabled again
        // afterwards.
        dialogoDe<AlertDialog> { titulo(it) == "Terminar" }.cancel()
        espera { terminar.isEnabled }
        terminar.performClick()
        carrega(dialogoDe<AlertDialog> { titulo(it) == "Terminar" }, BUTTON_POSITIVE)
        dialogoDe<AlertDialog> { it.findViewById<View>(R.id.cargaFinalizarEncomenda) != null }.cancel()
        espera { terminar.isEnabled }

        // The stock check fails: nothing is sent and the screen stays
        esperaChamadas()
        stub.stop()
        termina(e)
        esperaToast("Erro de Rede")
        esperaChamadas()
        // The failed stock check leaves the button enabled, the screen open and no document sent.
        assertTrue(terminar.isEnabled && !e.isFinishing && stub.novosDocumentos().isEmpty())

        // Opened without the server: the lines, the families and the warehouses each give the network error
        ShadowToast.reset()
        // The screen is started directly with the extra armazemDestino 2, skipping the Menu and
        // the warehouse list.
        abre(EncomendasArmazem::class.java, Intent(app, EncomendasArmazem::class.java).putExtra("armazemDestino", 2))
        espera { ShadowToast.shownToastCount() == 3 }
    }

    @Test
    fun pesquisaPorDesignacaoMarcaEGeral() {
        entra()
        val e = abreEncomendas("Loja Braga")
        val trocar = e.findViewById<View>(R.id.btnTrocar)
        // btnTrocar switches to the designation and brand fields; pressing it again returns to the
        // general search.
        trocar.performClick()
        escreve(e, "filtro", R.id.txtPesquisaDes)
        espera { linhas(e) == listOf(listOf("FO-1001", "0")) }
        escreve(e, "gates", R.id.txtPesquisaMarca)
        // The brand "gates" is expected to leave only CR-4001.
        espera { linhas(e) == listOf(listOf("CR-4001", "0")) }
        trocar.performClick()
        // "filtros" in the general search still finds FO-1001.
        escreve(e, "filtros", R.id.txtPesquisa)
        espera { linhas(e) == listOf(listOf("FO-1001", "0")) }
    }
}
