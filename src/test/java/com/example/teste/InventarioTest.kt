/*
 * Tests the inventory count. A scan opens a quantity popup for an article not yet counted, or the
 * Acumular/Substituir popup for one already counted. The answer is saved on the stub as an
 * adjustment (acerto) that also sets the stock. The added row shows the counted quantity next to
 * the stock before the count. popup and responde find and answer the dialogs, and linha reads the
 * first row once it exists.
 */
package com.example.teste

import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InventarioTest : TesteBase() {

    private fun abreInventario(): Inventario {
        entra()
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(R.id.btnInventario).performClick()
        return abre(Inventario::class.java, proxima(menu))
    }

    // The quantity popup of an article (popupInventario), or the Acumular/Substituir one (acumula)
    private fun popup(ref: String? = null, antes: AlertDialog? = null) = esperaDialogo<AlertDialog> {
        // antes excludes a dialog already answered, so a popup that is asked again is told apart
        // from the previous one by identity.
        it !== antes && it.findViewById<EditText>(R.id.txtQT) != null &&
            (ref == null || it.findViewById<TextView>(R.id.txtRef)?.text.toString() == ref)
    }

    private fun responde(d: AlertDialog, botao: Int, quantidade: String) {
        d.findViewById<EditText>(R.id.txtQT)!!.setText(quantidade)
        assertTrue(d.getButton(botao).isShown) // an AlertDialog hides a button with an empty label
        d.getButton(botao).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog posts the click to the main looper
    }

    private fun linha(lista: RecyclerView, id: Int): String {
        // findViewHolderForAdapterPosition returns null until the row is laid out, which is why
        // the test waits.
        espera { lista.findViewHolderForAdapterPosition(0) != null }
        return lista.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun artigoNovoContadoEDepoisAcumulado() {
        val inventario = abreInventario()
        val cb = inventario.findViewById<EditText>(R.id.txtCB)
        val lista = inventario.findViewById<RecyclerView>(R.id.listaArtigos)
        digita(cb, "5601234000011")
        // FO-1001 is counted as 5, so both the acerto and the stock in warehouse 1 become 5.
        responde(popup("FO-1001"), BUTTON_POSITIVE, "5")
        espera { itens(lista) > 0 }
        assertEquals(5.0, stub.acerto(1, "1"), 0.001)
        assertEquals(5.0, stub.stock(1, "1"), 0.001)
        assertEquals("FO-1001", linha(lista, R.id.txtRef))
        assertEquals("5.0", linha(lista, R.id.txtQt))
        // The row's real stock reads 12.0, the stock before the count.
        assertEquals("12.0", linha(lista, R.id.txtStockReal))
        val contados = itens(lista)

        digita(cb, "5601234000011")
        val acumula = popup()
        // For an article already counted, the popup labels its positive button Acumular and its
        // neutral button Substituir.
        assertEquals("Acumular", acumula.getButton(BUTTON_POSITIVE).text.toString())
        assertEquals("Substituir", acumula.getButton(BUTTON_NEUTRAL).text.toString())
        responde(acumula, BUTTON_POSITIVE, "2")
        // Acumular adds to the earlier count: 5 + 2 = 7.
        espera { stub.acerto(1, "1") == 7.0 }
        espera { linha(lista, R.id.txtQt) == "7.0" }
        // Accumulating updates the existing row and adds no new one.
        assertEquals(contados, itens(lista))
    }

    @Test
    fun artigoDesconhecidoQuantidadeInvalidaESubstituir() {
        val inventario = abreInventario()
        val cb = inventario.findViewById<EditText>(R.id.txtCB)
        digita(cb, "5609999999999")
        esperaToast("Artigo Inexistente")

        // Quantity 0 is refused and asked again; Cancelar saves nothing
        digita(cb, "5601234000035")
        val primeiro = popup("FO-1002")
        responde(primeiro, BUTTON_POSITIVE, "0")
        assertEquals("Valor Inválido", toast())
        // The re-asked popup is found with antes = primeiro, so the refused one is not answered a
        // second time.
        responde(popup("FO-1002", primeiro), BUTTON_NEUTRAL, "3")
        assertTrue(stub.chamadas.none { it.startsWith("setProdutoInventario") })

        // Article 3 was already counted here (4): asks Acumular or Substituir at once; Substituir replaces the count
        digita(cb, "5601234000042")
        val acumula = popup()
        // Substituir also refuses 0.
        responde(acumula, BUTTON_NEUTRAL, "0")
        assertEquals("Valor Inválido", toast())
        responde(popup(antes = acumula), BUTTON_NEUTRAL, "6")
        // Substituir puts 6 in place of the earlier 4, rather than summing to 10, and the stock
        // becomes 6.
        espera { stub.acerto(3, "1") == 6.0 }
        assertEquals(6.0, stub.stock(3, "1"), 0.001)
    }
}
