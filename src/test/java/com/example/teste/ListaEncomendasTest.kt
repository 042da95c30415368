/*
 * Tests the order lists behind three Menu buttons (client orders, supplier orders and warehouse
 * movements) and the confirmation screen each list opens. A row tap asks "Abrir ..."; once the
 * stub's lock check passes, the list starts ConfirmaLinhasMA. confirmacao takes that intent, stops
 * the list and runs the new screen under its own controller. Scans and the quantity popup raise
 * each line's confirmed count, which the stub stores as conference rows and in the document, and
 * Terminar sets the document's state. Other tests cover locks held elsewhere, the number filter,
 * no-stock marking, row tint on reuse and the refresh every minute.
 */
package com.example.teste

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AdapterListaEncomendas
import java.time.Duration

class ListaEncomendasTest : TesteBase() {

    private fun View.texto(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Returns the document numbers of the rows shown, in order.
     */
    private fun numeros(l: ListaEncomendas) = linhasVistas(l.rv(R.id.listaEncomendas)).map { it.texto(R.id.txtNR_) }

    // The button shows (an empty label hides it); the dialog posts its click to the main looper
    private fun sim(d: AlertDialog) {
        val b = d.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, b.visibility)
        b.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun titulo(d: AlertDialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    // Menu -> the list behind the button, loaded
    private fun lista(botao: Int): ActivityController<ListaEncomendas> {
        entra()
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(botao).performClick()
        val c = controla(ListaEncomendas::class.java, proxima(menu))
        // The list counts as loaded once it has rows and no dialog is showing.
        espera { itens(c.get().rv(R.id.listaEncomendas)) > 0 && dialogo() == null }
        return c
    }

    // A tap on the document's row and "Sim" in the popup that asks to open it
    private fun abreNr(l: ListaEncomendas, nr: String, pergunta: String) {
        linhasVistas(l.rv(R.id.listaEncomendas)).first { it.texto(R.id.txtNR_) == nr }.performClick()
        // Every open question begins with "Abrir", so the dialog is found that way and its full
        // wording is checked next.
        val d = esperaDialogo<AlertDialog> { titulo(it).startsWith("Abrir") }
        assertEquals(pergunta, titulo(d))
        sim(d)
    }

    // The confirmation screen the list started once the lock was checked (the list stops, as it does under it), with its lines loaded
    private fun confirmacao(c: ActivityController<ListaEncomendas>): ActivityController<ConfirmaLinhasMA> {
        // The next activity appears only after the tap's lock check answers, so the test waits for
        // it.
        espera { shadowOf(c.get()).peekNextStartedActivity() != null }
        val i = proxima(c.get())
        assertEquals(ConfirmaLinhasMA::class.java.name, i.component!!.className)
        c.pause().stop()
        val m = controla(ConfirmaLinhasMA::class.java, i)
        espera { itens(m.get().rv(R.id.listaCompras)) > 0 }
        return m
    }

    private fun confirmados(m: ConfirmaLinhasMA) = linhasVistas(m.rv(R.id.listaCompras)).map { it.texto(R.id.txtCnEnc) }
    /**
     * A document counts as locked when any lock row on the stub carries its number.
     */
    private fun bloqueado(nr: String) = stub.bloqueios().any { it.asJsonObject["numeroDocumento"].asString == nr }

    private fun terminar(m: ConfirmaLinhasMA) {
        m.findViewById<View>(R.id.btnTerminar).performClick()
        sim(esperaDialogo { titulo(it) == "Terminar a Confirmação?" })
    }

    private fun quantidade(m: ConfirmaLinhasMA, linha: Int, qt: String) {
        linhasVistas(m.rv(R.id.listaCompras))[linha].performClick()
        val d = esperaDialogo<AlertDialog> { titulo(it) == "Quantidade" }
        d.findViewById<EditText>(R.id.txtQT)!!.setText(qt)
        sim(d)
    }

    @Test
    fun encomendaDeClienteConfirmadaPorLeituraTerminaParcialESoltaOBloqueio() {
        val c = lista(R.id.btnListaEnc)
        assertEquals(listOf("1001", "1002", "1003"), numeros(c.get()))
        abreNr(c.get(), "1001", "Abrir a Encomenda Nr 1001?")
        val m = confirmacao(c)
        val ecra = m.get()
        assertEquals("Ana SilvaCEN", ecra.findViewById<TextView>(R.id.armazem).text.toString())
        assertEquals("Cliente: Oficina Auto Sul", ecra.findViewById<TextView>(R.id.cliente).text.toString())
        assertEquals(listOf("FO-1001", "PT-2001"), linhasVistas(ecra.rv(R.id.listaCompras)).map { it.texto(R.id.txtRefEnc) })
        // Opening the document creates a lock for it on the stub.
        espera { bloqueado("1001") }

        // Under SDK 35 a scan's Enter key-down reaches the Done action; a key-up alone reaches the key listener
        digita(ecra.findViewById(R.id.txtCodigoBarras), "5601234000011")
        ecra.findViewById<EditText>(R.id.txtCodigoBarras).apply {
            setText("5601234000011")
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
        // One scan through each path gives two conference rows for the same line and brings
        // FO-1001 to 2 confirmed.
        espera { stub.conferencias().size() == 2 }
        assertEquals(listOf("2", "0"), confirmados(ecra))
        assertTrue(stub.conferencias().all { it.asJsonObject["linha"].asString == "100101" && it.asJsonObject["maquina"].asString == "PDA-01" })
        // The document's first line also stores confirmados 2.
        assertEquals(2, stub.documento("EC", "1001")["linhas"].asJsonArray[0].asJsonObject["confirmados"].asInt)

        terminar(ecra)
        // PT-2001 is still at 0, so finishing leaves the order "parcial".
        espera { stub.documento("EC", "1001")["estado"].asString == "parcial" }
        assertTrue(ecra.isFinishing)
        m.close()
        // Closing the confirmation screen releases the lock.
        espera { !bloqueado("1001") }
    }

    @Test
    fun quantidadeAcimaDaLinhaRecusadaObservacoesLinhasDeTextoETerminaSeparado() {
        val c = lista(R.id.btnListaEnc)
        abreNr(c.get(), "1001", "Abrir a Encomenda Nr 1001?")
        val ecra = confirmacao(c).get()

        quantidade(ecra, 0, "3")
        esperaToast("Quantidade Inválida")
        assertEquals(listOf("0", "0"), confirmados(ecra))
        val outra = esperaDialogo<AlertDialog> { titulo(it) == "Quantidade" }
        outra.findViewById<EditText>(R.id.txtQT)!!.setText("2")
        sim(outra)
        quantidade(ecra, 1, "3")
        assertEquals(listOf("2", "3"), confirmados(ecra))
        digita(ecra.findViewById(R.id.txtCodigoBarras), "5601234000011")
        assertEquals("Máxima quantidade", toast())

        ecra.findViewById<View>(R.id.btnObservacoes).performClick()
        val obs = esperaDialogo<AlertDialog> { titulo(it) == "Observações" }
        obs.findViewById<EditText>(R.id.txtObservacoes)!!.setText("Falta caixa")
        sim(obs)
        // The observation is saved on the document.
        espera { stub.documento("EC", "1001")["observacoes"].asString == "Falta caixa" }

        ecra.findViewById<View>(R.id.btnLinhas).performClick()
        val txt = esperaDialogo<AlertDialog> { titulo(it) == "Notificações" }
        // Each text line of the order is listed as "Linha n: text" and ends with a newline.
        assertEquals("Linha 1: Entregar ate sexta-feira\nLinha 2: Cliente levanta ao balcao\n",
            txt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        txt.dismiss()

        linhasVistas(ecra.rv(R.id.listaCompras))[1].performLongClick()
        espera { shadowOf(ecra).peekNextStartedActivity() != null }
        // A long press on a row starts another screen, passing that line's barcode as the extra
        // codigoBarras.
        assertEquals("5601234000042", proxima(ecra).getStringExtra("codigoBarras"))

        terminar(ecra)
        // With every line full, the state becomes "separado" and no conference rows remain on the
        // stub.
        espera { stub.documento("EC", "1001")["estado"].asString == "separado" }
        assertEquals(0, stub.conferencias().size())
    }

    @Test
    fun fornecedorEMovimentosListamSoOsSeusDaFilial() {
        val ef = lista(R.id.btnListaEncForn)
        // Only supplier order 2001 is listed for this branch.
        assertEquals(listOf("2001"), numeros(ef.get()))
        abreNr(ef.get(), "2001", "Abrir a Encomenda Nr 2001?")
        val f = confirmacao(ef)
        assertEquals(listOf("FO-1001", "FO-1002"), linhasVistas(f.get().rv(R.id.listaCompras)).map { it.texto(R.id.txtRefEnc) })
        f.close()
        // Supplier order lines are requested with type EFN.
        assertTrue(stub.chamadas.contains("getArtigosEncFornecedor?nrEncomenda=2001&tipoEncomenda=EFN"))

        val ma = lista(R.id.btnConferirMA)
        assertEquals(listOf("3001"), numeros(ma.get()))
        abreNr(ma.get(), "3001", "Abrir o Movimento de Armazém Nr 3001?")
        assertEquals(listOf("CR-4001", "OL-5001"), linhasVistas(confirmacao(ma).get().rv(R.id.listaCompras)).map { it.texto(R.id.txtRefEnc) })
        // Warehouse movements use type TRF, and neither list calls the client orders'
        // getEncomendas.
        assertTrue(stub.chamadas.contains("getArtigos?nrEncomenda=3001&tipoEncomenda=TRF"))
        assertFalse(stub.chamadas.any { it.startsWith("getEncomendas?") })
    }

    @Test
    fun bloqueadoNoutraMaquinaNaoAbreNaMesmaAbre() {
        val c = lista(R.id.btnListaEnc)
        abreNr(c.get(), "1002", "Abrir a Encomenda Nr 1002?")
        esperaToast("Documento Bloqueado")
        // A lock held on another machine blocks the open: a toast appears and no screen is
        // started.
        assertNull(proxima(c.get()))

        stub.bloqueios().add(com.google.gson.JsonParser.parseString(
            """{"maquina":"PDA-01","operador":"1","tipoDocumento":"ENW","numeroDocumento":"1003","linha":"0"}"""))
        abreNr(c.get(), "1003", "Abrir a Encomenda Nr 1003?")
        // Once opened, 1003's single line shows 0 confirmed.
        assertEquals(listOf("0"), confirmados(confirmacao(c).get()))
    }

    @Test
    fun filtroPorNumeroEEncomendasSemStock() {
        val l = lista(R.id.btnListaEnc).get()
        // btnStock tints the rows of orders that lack stock with fundoLinhaAmarelo.
        l.findViewById<View>(R.id.btnStock).performClick()
        val amarelo = ContextCompat.getColor(l, R.color.fundoLinhaAmarelo)
        espera { linhasVistas(l.rv(R.id.listaEncomendas)).last().backgroundTintList?.defaultColor == amarelo }
        // Only the last row, 1003, is marked.
        assertTrue(linhasVistas(l.rv(R.id.listaEncomendas)).dropLast(1).none { it.backgroundTintList?.defaultColor == amarelo })

        val numero = l.findViewById<EditText>(R.id.txtNumero)
        numero.setText("9999")
        numero.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A number with no match leaves the full list in place.
        assertEquals(listOf("1001", "1002", "1003"), numeros(l))
        numero.setText("1002")
        numero.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("1002"), numeros(l))
        // A matching number filters the list down to that order and clears the field.
        assertEquals("", numero.text.toString())

        // 1001, which the filter hides, lacks stock too: 1003, shown, is still marked
        stub.artigo(1).getAsJsonObject("stocks").addProperty("1", 0)
        l.findViewById<View>(R.id.btnListar).performClick()
        espera { numeros(l).size == 3 && dialogo() == null }
        numero.setText("1003")
        numero.onEditorAction(EditorInfo.IME_ACTION_DONE)
        l.findViewById<View>(R.id.btnStock).performClick()
        espera { linhasVistas(l.rv(R.id.listaEncomendas)).single().backgroundTintList?.defaultColor == amarelo }
    }

    @Test
    fun linhaSemEstadoNaoFicaComACorDaLinhaAnterior() {
        // "prioritario" set to "0" leaves 1001 with no state, so its row should carry no tint.
        stub.documento("EC", "1001").addProperty("prioritario", "0")
        val l = lista(R.id.btnListaEnc).get()
        val rv = l.rv(R.id.listaEncomendas)
        val adapter = rv.adapter as AdapterListaEncomendas
        // One holder bound twice stands in for a row view that the RecyclerView reuses.
        val linha = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(linha, 2) // 1003, urgent
        adapter.bindViewHolder(linha, 0) // 1001, no state
        // Binding the stateless order has to clear the tint that the urgent one set.
        assertNull(linha.itemView.backgroundTintList)
    }

    @Test
    fun voltarAListaRetomaAAtualizacaoDeCadaMinuto() {
        val c = lista(R.id.btnListaEnc)
        // The list is stopped and restarted, as leaving it and coming back would do.
        c.pause().stop()
        c.restart().resume()
        espera { dialogo() == null }
        val pedidos = stub.chamadas.count { it.startsWith("getEncomendas?") }
        // Advancing the main looper by one minute has to trigger another getEncomendas call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        espera { stub.chamadas.count { it.startsWith("getEncomendas?") } > pedidos }
    }
}
