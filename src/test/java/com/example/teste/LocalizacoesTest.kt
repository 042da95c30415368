/*
 * These tests cover the Localizacoes screen, opened through Menu's Artigos or Arrumos button.
 * Reading a barcode adds that article's row, and Terminar sends the typed location for the listed
 * articles. Tapping a row opens a popup of buttons for barcodes, classification, location and
 * photo. Each test checks both the screen and the service's data afterwards, through stub.artigo,
 * localizacao, imagem and chamadas. The photo test plays the camera app through Robolectric's
 * package manager and content resolver, and the network tests stop the service before acting.
 */
package com.example.teste

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Base64

class LocalizacoesTest : TesteBase() {
    // Menu's Artigos or Arrumos, with the locations loaded
    private fun abreLocalizacoes(botao: Int): Localizacoes {
        entra()
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(botao).performClick()
        val loc = abre(Localizacoes::class.java, proxima(menu))
        espera { dialogo() == null }
        return loc
    }

    private fun le(loc: Localizacoes, codigo: String) {
        digita(loc.findViewById(R.id.txtCB), codigo)
        espera { dialogo() == null }
    }

    /**
     * Works recursively, so a row of nested layouts reads as its TextViews' texts joined by spaces
     * in child order. Any leaf view that is not a TextView throws ClassCastException.
     */
    private fun texto(v: View): String = if (v is ViewGroup)
        (0 until v.childCount).joinToString(" ") { texto(v.getChildAt(it)) } else (v as TextView).text.toString()

    private fun linhas(loc: Localizacoes): List<String> {
        val lista = loc.findViewById<RecyclerView>(R.id.listaLocalizacoes)
        // Unlike linhasVistas, this does not force a layout, so it reads only the rows the
        // RecyclerView has already laid out.
        return (0 until lista.childCount).map { texto(lista.getChildAt(it)) }
    }

    /**
     * Reads the article's location for warehouse "1", the one entra saves. It gives null when the
     * article has no location for that warehouse.
     */
    private fun localizacao(artigo: Int) = stub.artigo(artigo).getAsJsonObject("localizacoes").get("1")?.asString

    // A tap on the first article opens popup_botoes
    private fun botoes(loc: Localizacoes): Dialog {
        // The row at position 0 must already be laid out, or the non-null assertion fails.
        loc.findViewById<RecyclerView>(R.id.listaLocalizacoes).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Only the button popup contains btnFoto, so this check tells it apart from the loading
        // dialog.
        return esperaDialogo { it.findViewById<View>(R.id.btnFoto) != null }
    }

    // Clicks a button of popup_botoes and waits for the popup it opens, which holds the view `campo`
    private fun popup(loc: Localizacoes, botao: Int, campo: Int): AlertDialog {
        botoes(loc).findViewById<Button>(botao).performClick()
        return esperaDialogo { it.findViewById<View>(campo) != null }
    }

    // An AlertDialog hides an empty-labelled button: the user can only press a shown one
    private fun AlertDialog.confirma() = getButton(AlertDialog.BUTTON_POSITIVE).let {
        assertTrue(it.isShown)
        it.performClick()
    }

    @Test
    fun artigosLidosFicamNaLocalizacaoEscolhida() {
        // Arrumos mode. The two reads are expected to list two articles, each with its current
        // location.
        val loc = abreLocalizacoes(R.id.btnArrumos)
        le(loc, "5601234000011")
        le(loc, "5601234000042")
        assertEquals(listOf("FO-1001 Filtro de oleo A-01-01", "PT-2001 Pastilhas de travao B-02-02"), linhas(loc))

        loc.findViewById<EditText>(R.id.txtLocalizacoes).setText("C-03-01")
        loc.findViewById<Button>(R.id.btnTerminar).performClick()
        // Terminar must give every listed article the typed location: articles 1 and 3, which the
        // barcodes ending 011 and 042 found. After that, the rows are expected to show it too.
        espera { localizacao(1) == "C-03-01" && localizacao(3) == "C-03-01" }
        espera { linhas(loc).all { it.endsWith(" C-03-01") } }
    }

    @Test
    fun repetidoInexistentePesquisaLimparELocalizacaoVazia() {
        val loc = abreLocalizacoes(R.id.btnArtigos)
        le(loc, "5601234000011")
        // This is article 1's second barcode, as the barcode popup in the next test shows. So the
        // expected list still has a single row: the same article is not added twice.
        le(loc, "5601234000028")
        le(loc, "0000000000000")
        assertEquals("Artigo Inexistente", toast())
        assertEquals(listOf("FO-1001 Filtro de oleo A-01-01"), linhas(loc))

        // Trocar shows the search field, and the Done action on that field runs the search. The
        // search replaces the scanned rows with the two articles that match "FILTRO".
        loc.findViewById<Button>(R.id.btnTrocar).performClick()
        val pesquisa = loc.findViewById<EditText>(R.id.txtPesquisaDes)
        assertTrue(pesquisa.isShown)
        pesquisa.setText("FILTRO")
        pesquisa.onEditorAction(EditorInfo.IME_ACTION_DONE)
        espera { dialogo() == null }
        assertEquals(listOf("FO-1001 Filtro de oleo A-01-01", "FO-1002 Filtro de oleo compacto A-01-02"), linhas(loc))

        loc.findViewById<Button>(R.id.btnLimpar).performClick()
        assertEquals(0, itens(loc.findViewById(R.id.listaLocalizacoes)))
        loc.findViewById<Button>(R.id.btnTerminar).performClick()
        // With the list cleared and no location typed, Terminar shows only a message and sends no
        // setLocalizacoes call.
        assertEquals("Por favor escolha uma localizacao", toast())
        assertFalse(stub.chamadas.any { it.startsWith("setLocalizacoes") })
    }

    @Test
    fun popupDoArtigoCodigosDeBarrasClassificacaoELocalizacao() {
        val loc = abreLocalizacoes(R.id.btnArtigos)
        le(loc, "5601234000011")

        var cb = popup(loc, R.id.btnCB, R.id.txtCB)
        // The barcode popup lists all of the article's barcodes, one per line.
        assertEquals("5601234000011\n5601234000028", cb.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // This barcode already belongs to article 3, so adding it is refused and article 1 keeps
        // its two barcodes.
        cb.findViewById<EditText>(R.id.txtCB)!!.setText("5601234000042")
        cb.confirma()
        esperaToast("Código de Barras já existe")
        assertEquals(2, stub.artigo(1).getAsJsonArray("codigosBarras").size())
        cb = popup(loc, R.id.btnCB, R.id.txtCB)
        cb.findViewById<EditText>(R.id.txtCB)!!.setText("5601234000104")
        cb.confirma()
        // A new barcode is accepted when the service can find article 1 by it.
        espera { stub.artigoPorCodigo("5601234000104") == stub.artigo(1) }

        val cl = popup(loc, R.id.btnClassificacoes, R.id.spinnerClassificacoes)
        val spinner = cl.findViewById<Spinner>(R.id.spinnerClassificacoes)!!
        // Position 2 is the third classification. The service is then expected to store only its
        // code, "C".
        assertEquals("C - Baixa rotacao", spinner.adapter.getItem(2))
        spinner.setSelection(2)
        cl.confirma()
        espera { stub.artigo(1).get("classificacao").asString == "C" }

        val lc = popup(loc, R.id.btnLocalizacoes, R.id.txtLocalizacoes)
        lc.findViewById<EditText>(R.id.txtLocalizacoes)!!.setText("B-02-02")
        lc.confirma()
        // The popup's location is saved for warehouse "1", replacing the old location.
        espera { localizacao(1) == "B-02-02" }
    }

    @Test
    fun fotoDoArtigoFicaNoServicoComOIdDoArtigo() {
        val loc = abreLocalizacoes(R.id.btnArtigos)
        le(loc, "5601234000042")
        botoes(loc).findViewById<Button>(R.id.btnFoto).performClick()
        val pedido = proxima(loc)
        // The photo button starts CameraActivity; proxima takes that intent so the test can launch
        // it.
        assertEquals(CameraActivity::class.java.name, pedido.component!!.className)

        // The camera app, played here: an activity for ACTION_IMAGE_CAPTURE that writes a JPEG where it is told
        val camaraApp = ComponentName("com.exemplo.camara", "com.exemplo.camara.Captura")
        // Registers an activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category, so
        // the capture intent has an app to resolve to.
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(camaraApp)
        pm.addIntentFilterForActivity(camaraApp,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val camera = abre(CameraActivity::class.java, pedido)
        val captura = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.intent.action)
        // The capture intent must carry, in EXTRA_OUTPUT, a content Uri of the app's FileProvider
        // authority.
        val destino = captura.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.example.android.fileprovider", destino.authority)
        // The test writes the image bytes where the camera app would write them, before the result
        // is delivered.
        app.contentResolver.openOutputStream(destino)!!.use { it.write(JPEG) }
        // receiveResult calls CameraActivity's onActivityResult for that request with RESULT_OK.
        shadowOf(camera).receiveResult(captura.intent, Activity.RESULT_OK, null)

        // The image is stored under name "3", the id of the article read by barcode 5601234000042.
        // It must hold exactly the bytes that were written.
        espera { stub.imagem("3") != null }
        assertArrayEquals(JPEG, stub.imagem("3"))
        assertTrue(camera.isFinishing)

        // Repetir opens the camera again for the same article; that photo, without the server, closes the screen as before
        camera.findViewById<Button>(R.id.btnRepetir).performClick()
        // Repetir must start a new CameraActivity carrying the same nomeImagem.
        val outra = abre(CameraActivity::class.java, proxima(camera).also { assertEquals("3", it.getStringExtra("nomeImagem")) })
        val segunda = shadowOf(outra).nextStartedActivityForResult
        app.contentResolver.openOutputStream(segunda.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(JPEG) }
        // Stopping the service before the result makes the second upload fail.
        stub.stop()
        shadowOf(outra).receiveResult(segunda.intent, Activity.RESULT_OK, null)
        // The screen is checked only after the failing upload has ended and the main looper has
        // run.
        esperaChamadas()
        assertTrue(outra.isFinishing)
    }

    @Test
    fun semRedeCodigosClassificacoesELocalizacaoDaoErroDeRede() {
        val loc = abreLocalizacoes(R.id.btnArtigos)
        le(loc, "5601234000011")
        stub.stop()
        for (botao in listOf(R.id.btnCB, R.id.btnClassificacoes)) {
            // esperaToast looks only at the latest toast, so the toast is reset before each press,
            // since each one expects the same text.
            ShadowToast.reset()
            botoes(loc).findViewById<Button>(botao).performClick()
            esperaToast("Erro de Rede")
        }
        ShadowToast.reset()
        // With a location typed, Terminar makes a call, and that call fails as well.
        loc.findViewById<EditText>(R.id.txtLocalizacoes).setText("C-03-01")
        loc.findViewById<Button>(R.id.btnTerminar).performClick()
        esperaToast("Erro de Rede")
    }

    /**
     * JPEG is decoded once from base64. The same bytes are written as the camera's output and
     * compared with what the service stored.
     */
    companion object {
        // A 2x2 grey JPEG
        val JPEG: ByteArray = Base64.getDecoder().decode(
            "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgy" +
            "PC4zNDL/wAALCAACAAIBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIh" +
            "MUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqD" +
            "hIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/" +
            "APn+v//Z")
    }
}
