/*
 * Tests the label screen. The operator types a quantity and scans an article, and the stub records
 * one line per printed label for each printer. The first test checks three FO-1001 labels on the
 * warehouse's printer. The second checks that an unknown code, a print with no article and a
 * stopped server print nothing.
 */
package com.example.teste

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EtiquetasTest : TesteBase() {

    private fun abreEtiquetas(): Etiquetas {
        entra()
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(R.id.btnEtiquetas).performClick()
        return abre(Etiquetas::class.java, proxima(menu))
    }

    @Test
    fun tresEtiquetasNaImpressoraEscolhida() {
        val etiquetas = abreEtiquetas()
        // Shows the operator name and warehouse code side by side, with no separator.
        assertEquals("Ana SilvaCEN", etiquetas.findViewById<TextView>(R.id.armazem).text.toString())
        etiquetas.findViewById<EditText>(R.id.txtQuantidade).setText("3")
        digita(etiquetas.findViewById(R.id.txtCodigoBarras), "5601234000028")
        esperaToast("3 etiquetas impressas em ZEBRA-CENTRAL")
        // Each label line is reference;designation;price;barcode, repeated 3 times for quantity 3.
        assertEquals(List(3) { "FO-1001;Filtro de oleo;10.46;5601234000028" }, stub.etiquetas("ZEBRA-CENTRAL"))
        assertEquals(emptyList<String>(), stub.etiquetas("ZEBRA-LOJA"))
    }

    @Test
    fun artigoDesconhecidoCodigoVazioEServidorEmBaixoNaoImprimem() {
        val etiquetas = abreEtiquetas()
        val cb = etiquetas.findViewById<EditText>(R.id.txtCodigoBarras)
        digita(cb, "5609999999999")
        esperaToast("Artigo Inexistente")

        val chamadas = stub.chamadas.size
        etiquetas.findViewById<Button>(R.id.btnImprimir).performClick()
        // Runs whatever the click posted before the count is compared, so a late request would
        // still be counted.
        shadowOf(Looper.getMainLooper()).idle()
        // Printing with no valid article makes no server call.
        assertEquals(chamadas, stub.chamadas.size)

        stub.stop()
        digita(cb, "5601234000011")
        esperaToast("Erro de Rede")
        assertEquals(emptyList<String>(), stub.etiquetas("ZEBRA-CENTRAL"))
    }
}
