/*
 * Drives the Classificacoes screen end to end against the stub server. Each test logs in, opens
 * Menu and reaches the article card, either from Menu's button or from an intent carrying a
 * barcode. It then scans codes and checks the card's labels, the per-warehouse list with its TOTAL
 * row, the equivalents dialog and the toasts. abreMenu must run before the card opens so that
 * verPrecoCusto is already saved. The second test changes the saved operador before calling it.
 */
package com.example.teste

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import definicoes.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ClassificacoesTest : TesteBase() {

    // Menu saves verPrecoCusto for the operator; then its Classificações opens the card
    private fun abreMenu(): Menu {
        val menu = abre(Menu::class.java)
        espera { SharedPreference(app).getValueString("verPrecoCusto") != null }
        return menu
    }

    // Scans a barcode and waits until the three calls (product, quantities, mono) have answered
    private fun le(c: Classificacoes, codigo: String) {
        digita(c.findViewById(R.id.txtCB), codigo)
        espera { dialogo() == null }
    }

    /**
     * Flattens a row into its texts joined by spaces, recursing through nested groups, so the
     * cells "Armazem Central" and "12" read as "Armazem Central 12". A leaf that is not a TextView
     * makes the cast throw.
     */
    private fun texto(v: View): String = if (v is ViewGroup)
        (0 until v.childCount).joinToString(" ") { texto(v.getChildAt(it)) } else (v as TextView).text.toString()

    /**
     * Reads only the rows the RecyclerView has laid out as children, so the expected lists must
     * fit on screen.
     */
    private fun linhas(lista: RecyclerView) = (0 until lista.childCount).map { texto(lista.getChildAt(it)) }

    private fun Classificacoes.lbl(id: Int) = findViewById<TextView>(id)

    @Test
    fun codigoLidoMostraAFichaComQuantidadesTotalEEquivalencias() {
        entra()
        val menu = abreMenu()
        menu.findViewById<View>(R.id.btnArtigosClassificacoes).performClick()
        val c = abre(Classificacoes::class.java, proxima(menu))
        assertTrue(c.lbl(R.id.armazem).text.startsWith("Ana Silva"))

        le(c, "5601234000011")
        assertTrue(stub.chamadas.contains("getProduto?armazem=1&valor=5601234000011&utilizador=1"))
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.janela).visibility)
        assertEquals("FO-1001", c.lbl(R.id.lblReferencia).text.toString())
        assertEquals("Filtro de oleo", c.lbl(R.id.lblDesignacao).text.toString())
        assertEquals("Filtros", c.lbl(R.id.lblFamilia).text.toString())
        assertEquals("4.2", c.lbl(R.id.lblPCusto).text.toString())
        assertEquals("8.5", c.lbl(R.id.lblPVP1).text.toString())
        assertEquals(View.GONE, c.lbl(R.id.lblMono).visibility)
        // "TOTAL 23" is the sum 12 + 4 + 7 that AdapterClassificacoes computes at bind time.
        assertEquals(listOf("Armazem Central 12", "Loja Braga 4", "Armazem Porto 7", "TOTAL 23"),
            linhas(c.findViewById(R.id.qtArmazens)))

        c.findViewById<Button>(R.id.btnEquivalencias).performClick()
        // Polls until the dialog's list has laid out its single row before reading it.
        espera { dialogo()?.findViewById<RecyclerView>(R.id.listaArtigos)?.childCount == 1 }
        assertEquals("FO-1002 Filtro de oleo compacto Mann 3.0",
            linhas(dialogo()!!.findViewById(R.id.listaArtigos)).single())

        dialogo()!!.dismiss()
        // a mono article read after a non-mono one in the same screen is marked Mono again
        le(c, "5601234000066")
        assertEquals("CR-4001", c.lbl(R.id.lblReferencia).text.toString())
        assertEquals(View.VISIBLE, c.lbl(R.id.lblMono).visibility)
        assertEquals("Mono", c.lbl(R.id.lblMono).text.toString())
    }

    @Test
    fun semPrecoDeCustoMonoArtigoInexistenteERede() {
        entra()
        SharedPreference(app).save("operador", "2|Bruno Costa")
        abreMenu()
        // ConfirmaLinhasMA and ListaFaturas open the card with the barcode of a line
        val c = abre(Classificacoes::class.java,
            Intent(app, Classificacoes::class.java).putExtra("codigoBarras", "5601234000066"))
        espera { dialogo() == null }
        assertEquals("CR-4001", c.lbl(R.id.lblReferencia).text.toString())
        // Operator 2 gets an empty cost price where operator 1 saw "4.2" in the other test.
        assertEquals("", c.lbl(R.id.lblPCusto).text.toString())
        assertEquals("45.0", c.lbl(R.id.lblPVP1).text.toString())
        assertEquals(View.VISIBLE, c.lbl(R.id.lblMono).visibility)
        assertEquals("Mono", c.lbl(R.id.lblMono).text.toString())

        // An unknown barcode must hide the card rather than leave the previous article on screen.
        le(c, "0000000000000")
        assertEquals("Artigo Inexistente", toast())
        assertEquals(View.GONE, c.findViewById<View>(R.id.janela).visibility)

        // With the stub stopped, the next scan's call fails, and the screen reports it with the
        // network error toast.
        stub.stop()
        le(c, "5601234000011")
        assertEquals("Erro de Rede", toast())
    }
}
