/*
 * These tests cover Menu when only an operator is saved, as Login leaves it. Menu stores
 * verPrecoCusto from the service and refuses the order, classification, list and conference
 * buttons until a warehouse is chosen. Definicoes asks for the camera permission before it opens
 * Settings. After Settings saves a warehouse and a printer, resuming Menu shows them and Criar
 * Encomenda opens. With the service stopped, Menu shows the network error, and Settings, with
 * nothing loaded, refuses to save.
 */
package com.example.teste

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import definicoes.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MenuTest : TesteBase() {

    @Test
    fun definicoesGuardaOArmazemEAImpressoraQueOMenuUsa() {
        val p = SharedPreference(app)
        p.save("operador", "1|Ana Silva") // as Login leaves it: no warehouse yet
        // The Menu is built here, not through abre, because the test needs its controller to pause
        // and resume it. So this controller is not in the list that fecha closes.
        val controlo = Robolectric.buildActivity(Menu::class.java).setup()
        val menu = controlo.get()
        // verPrecoCusto turning "true" in preferences shows that Menu's startup call has been
        // answered.
        espera { p.getValueString("verPrecoCusto") == "true" }

        // Without a warehouse these four show the message and open nothing
        for (id in listOf(R.id.btnCriaEncomenda, R.id.btnArtigosClassificacoes, R.id.btnListaEnc, R.id.btnConferirMA)) {
            ShadowToast.reset()
            menu.findViewById<View>(id).performClick()
            assertTrue(toast()!!.startsWith("Por favor selecione um Armazém, isto pode ser feito nas definições"))
            // proxima being null proves the click started no screen.
            assertNull(proxima(menu))
        }

        // Definições asks for the camera permission, and opens Settings once it is granted
        menu.findViewById<View>(R.id.btnDefinicoes).performClick()
        val pedido = proxima(menu)
        // The permission request appears as a started intent with this action, listing the
        // permissions asked for.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", pedido.action)
        assertTrue(Manifest.permission.CAMERA in pedido.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!)
        // Once the permission is granted, the same button opens Settings.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        menu.findViewById<View>(R.id.btnDefinicoes).performClick()
        val settings = abre(Settings::class.java, proxima(menu))

        val armazens = settings.findViewById<Spinner>(R.id.positionSpinner)
        val impressoras = settings.findViewById<Spinner>(R.id.spinnerImpressora)
        espera { armazens.count == 3 && impressoras.count == 2 }
        // The spinner lists the warehouses' names, while the saved values below use codes.
        assertEquals(listOf("Armazem Central", "Loja Braga", "Armazem Porto"), List(3) { armazens.getItemAtPosition(it) })
        assertEquals(listOf("ZEBRA-CENTRAL", "ZEBRA-LOJA"), List(2) { impressoras.getItemAtPosition(it) })
        armazens.setSelection(1)
        impressoras.setSelection(1)
        settings.findViewById<Button>(R.id.btnGuardar).performClick()
        assertTrue(settings.isFinishing)
        // Choosing the second warehouse saves "2|1" and "BRG", in the same format entra uses for
        // warehouse 1.
        assertEquals("2|1", p.getValueString("armazem"))
        assertEquals("BRG", p.getValueString("armazemNome"))
        assertEquals("ZEBRA-LOJA", p.getValueString("impressora"))

        // Back on Menu: the header shows the operator and that warehouse, and Criar Encomenda opens
        controlo.pause().resume()
        assertEquals("Ana SilvaBRG", menu.findViewById<TextView>(R.id.operador).text.toString())
        menu.findViewById<View>(R.id.btnCriaEncomenda).performClick()
        assertEquals(CriaEncomenda::class.java.name, proxima(menu).component!!.className)
    }

    @Test
    fun semRedeOMenuAvisaEDefinicoesSemArmazemNaoGuarda() {
        val p = SharedPreference(app)
        p.save("operador", "1|Ana Silva")
        stub.stop()
        abre(Menu::class.java)
        esperaToast("Erro de Rede")
        // Because the call failed, nothing was saved for verPrecoCusto.
        assertNull(p.getValueString("verPrecoCusto"))

        val settings = abre(Settings::class.java)
        espera { dialogo() == null }
        // With the service down no warehouse can be chosen, so Guardar keeps Settings open and
        // saves no armazem.
        settings.findViewById<Button>(R.id.btnGuardar).performClick()
        assertEquals("Por favor selecione um Armazém", toast())
        assertFalse(settings.isFinishing)
        assertNull(p.getValueString("armazem"))
    }
}
