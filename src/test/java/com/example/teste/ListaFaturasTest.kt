/*
 * These tests cover the invoice list screen, reached from Menu with the preferences that entra
 * saves. They check that it lists the branch's invoices, loads a clicked invoice's lines from
 * getLinhasFatura, and opens Classificacoes with that line's barcode on a long click. When the
 * service is stopped, loading lines shows "Erro de Rede" and the invoice list keeps its rows.
 */
package com.example.teste

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ListaFaturasTest : TesteBase() {
    /**
     * Joins the text of the given TextViews in this row, in order, with one space between them, so
     * the invoice number and customer become a single string such as "4001 Oficina Auto Sul".
     */
    private fun View.texto(vararg ids: Int) = ids.joinToString(" ") { findViewById<TextView>(it).text.toString() }

    // Menu -> Lista de Faturas, with the branch's invoices loaded
    private fun faturas(): ListaFaturas {
        entra()
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(R.id.btnListaFatura).performClick()
        val l = abre(ListaFaturas::class.java, proxima(menu))
        // Both parts of the condition are needed: the list must have rows and the loading dialog
        // must be closed before the test can touch the screen.
        espera { itens(l.findViewById(R.id.listaFaturas)) > 0 && dialogo() == null }
        return l
    }

    @Test
    fun faturasDaFilialLinhasDaEscolhidaEClassificacoesDeUmaLinha() {
        val l = faturas()
        // The header shows the operator name and the warehouse name that entra saved, joined with
        // no separator.
        assertEquals("Ana SilvaCEN", l.findViewById<TextView>(R.id.armazem).text.toString())
        val lista = linhasVistas(l.findViewById(R.id.listaFaturas))
        assertEquals(listOf("4001 Oficina Auto Sul", "4002 Garagem Norte"), lista.map { it.texto(R.id.txtNR_, R.id.txtCliente_) })

        lista[0].performClick()
        val rv = l.findViewById<RecyclerView>(R.id.listaLinhasFatura)
        espera { itens(rv) > 0 && dialogo() == null }
        assertEquals(listOf("Bosch FO-1001 2 2", "Castrol OL-5001 1 0"),
            linhasVistas(rv).map { it.texto(R.id.txtMarca_, R.id.txtRef_, R.id.txtQt_, R.id.txtCn_) })
        // The last call the service recorded shows which parameters the screen sent for the
        // clicked invoice.
        assertEquals("getLinhasFatura?nrFatura=4001&tipo=FT", stub.chamadas.last())

        linhasVistas(rv)[1].performLongClick()
        // peekNextStartedActivity waits without taking the intent, so proxima can still take it on
        // the next line.
        espera { shadowOf(l).peekNextStartedActivity() != null }
        val i = proxima(l)
        assertEquals(Classificacoes::class.java.name, i.component!!.className)
        assertEquals("5601234000073", i.getStringExtra("codigoBarras"))
    }

    @Test
    fun semRedeAsLinhasDaoErroEAListaFica() {
        val l = faturas()
        // The service stops only after the invoices have loaded, so only the call for the lines
        // can fail.
        stub.stop()
        linhasVistas(l.findViewById(R.id.listaFaturas))[1].performClick()
        esperaToast("Erro de Rede")
        assertEquals(0, itens(l.findViewById(R.id.listaLinhasFatura)))
        assertEquals(2, itens(l.findViewById(R.id.listaFaturas)))
    }
}
