/*
 * Drives the order-creation screen from the Menu button to a finished document, then checks the
 * stub server's documents, stock and saved movements. Each test signs in with entra(), opens the
 * screen with abreCriaEncomenda, scans codes into the barcode field and answers the quantity
 * popup. It then reads the shown lines back through linhas. Finishing goes through the client
 * popup: positive makes a client order, and neutral makes a warehouse transfer with its parameter,
 * date and time dialogs. The ecra field keeps the open screen, so a second open closes the first,
 * which is how the tests show that the saved lines come back.
 */
package com.example.teste

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CriaEncomendaTest : TesteBase() {
    /**
     * Holds the controller of the screen opened last, or null before the first open;
     * abreCriaEncomenda replaces it on each call.
     */
    private var ecra: ActivityController<CriaEncomenda>? = null

    // Menu > Criar Encomenda (a screen already open is closed first, as leaving it does)
    private fun abreCriaEncomenda(): CriaEncomenda {
        // The old activity is closed before the new one starts, so the lines the new screen shows
        // must come from its own loading and not from the previous instance.
        ecra?.close()
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(R.id.btnCriaEncomenda).performClick()
        ecra = controla(CriaEncomenda::class.java, proxima(menu))
        return ecra!!.get()
    }

    // The quantity popup of a new line: types qt and confirms, or cancels when qt is null
    private fun quantidade(qt: String?) {
        // The popup is picked by its txtQT field, so any other AlertDialog on screen is passed
        // over.
        val d = dialogoDe<AlertDialog> { it.findViewById<View>(R.id.txtQT) != null }
        if (qt == null) carrega(d, BUTTON_NEGATIVE)
        else { d.findViewById<EditText>(R.id.txtQT)!!.setText(qt); carrega(d, BUTTON_POSITIVE) }
    }

    private fun le(a: CriaEncomenda, codigo: String) = digita(a.findViewById(R.id.txtCodigoBarras), codigo)

    // The lines shown: barcode to quantity
    private fun linhas(a: CriaEncomenda): List<Pair<String, String>> {
        val rv = a.findViewById<RecyclerView>(R.id.listaNovaEncomenda)
        // A RecyclerView creates its row views only when it is measured and laid out. An exact
        // 1080 by 4000 pixels leaves room for every row these tests add, so childCount equals the
        // number of lines.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.txtCBNovaEnc).text.toString() to it.findViewById<TextView>(R.id.txtQtNovaEnc).text.toString()
        }
    }

    /**
     * Keeps only the movements saved under machine PDA-01, the machine these tests run as, so
     * other rows held by the stub do not count.
     */
    private fun movimentosDestaMaquina() = stub.movimentos().map { it.asJsonObject }.filter { it["maquina"].asString == "PDA-01" }

    /**
     * Turns a document's lines into article-to-quantity pairs, with the quantity as a Double, so
     * they compare directly with listOf(1 to 3.0, 3 to 2.0).
     */
    private fun linhasDoc(doc: JsonObject) = doc.getAsJsonArray("linhas").map { it.asJsonObject }
        .map { it["artigo"].asInt to it["quantidade"].asDouble }

    @Test
    fun encomendaDeClienteComAsLinhasLidas() {
        entra()
        val a = abreCriaEncomenda()
        le(a, "5601234000011"); quantidade("3")
        // A cancelled popup followed by a second scan of the same code is expected to leave that
        // line at 2.
        le(a, "5601234000042"); quantidade(null)
        le(a, "5601234000042")
        espera { linhas(a) == listOf("5601234000011" to "3", "5601234000042" to "2") }

        a.findViewById<View>(R.id.btnTerminar).performClick()
        val d = dialogoDe<AlertDialog> { it.findViewById<View>(R.id.txtCliente) != null }
        // Only the code before the dash reaches the document: "502- Garagem Norte" gives cliente
        // "502".
        d.findViewById<EditText>(R.id.txtCliente)!!.setText("502- Garagem Norte")
        carrega(d, BUTTON_POSITIVE)
        // The finish counts as done once the machine's movements have been deleted on the stub and
        // the list on screen is empty.
        espera { stub.chamadas.any { it.startsWith("DeleteMovimentosMaquinaOperador") } && linhas(a).isEmpty() }

        val doc = stub.novosDocumentos().single()
        assertEquals("EC", doc["tipoDocumento"].asString)
        assertEquals("502", doc["cliente"].asString)
        assertEquals(listOf(1 to 3.0, 3 to 2.0), linhasDoc(doc))
        // Article 1 starts at 12 in warehouse 1 (EncomendasArmazemTest leaves 10 after sending 2),
        // so sending 3 leaves 9.
        assertEquals(9.0, stub.stock(1, "1"), 0.0)
        assertEquals(18.0, stub.stock(3, "1"), 0.0)
        // The total is quantity times unit price summed over the lines: 3 × 8.5 + 2 × 34.0 = 25.5
        // + 68 = 93.5.
        assertEquals(3 * 8.5 + 2 * 34.0, doc["total"].asDouble, 0.001)
        assertTrue(movimentosDestaMaquina().isEmpty())
        assertEquals("Artigos separados com Sucesso!", toast())
    }

    @Test
    fun linhasPorTerminarVoltamAoReabrirMudamPorToqueEEliminarApaga() {
        entra()
        le(abreCriaEncomenda(), "5601234000011"); quantidade("2")
        // Waiting for RetificaMovimento ensures the line is stored on the stub before the screen
        // is reopened.
        espera { stub.chamadas.any { it.startsWith("RetificaMovimento") } }

        val a = abreCriaEncomenda()
        espera { linhas(a) == listOf("5601234000011" to "2") }
        // A tap on the line changes its quantity
        a.findViewById<RecyclerView>(R.id.listaNovaEncomenda).getChildAt(0).performClick()
        quantidade("5")
        // The change must appear both on the row and in the stored movement, which remains a
        // single entry now holding 5.
        espera { linhas(a) == listOf("5601234000011" to "5") && movimentosDestaMaquina().map { it["quantidade"].asInt } == listOf(5) }

        a.findViewById<View>(R.id.btnEliminar).performClick()
        espera { linhas(a).isEmpty() }
        assertTrue(movimentosDestaMaquina().isEmpty())
    }

    @Test
    fun transferenciaComDataFutura() {
        entra()
        val a = abreCriaEncomenda()
        le(a, "5601234000073"); quantidade("4")
        espera { linhas(a) == listOf("5601234000073" to "4") }

        a.findViewById<View>(R.id.btnTerminar).performClick()
        // Neutral on the client popup turns the order into a transfer and opens the parameters
        // popup.
        carrega(dialogoDe<AlertDialog> { it.findViewById<View>(R.id.txtCliente) != null }, BUTTON_NEUTRAL)
        val p = dialogoDe<AlertDialog> { it.findViewById<View>(R.id.armazemSpinner) != null }
        val destinos = p.findViewById<Spinner>(R.id.armazemSpinner)!!
        // The destination spinner is expected to hold exactly warehouses 2 and 3, each written as
        // "code-name".
        assertEquals(listOf("2-Loja Braga", "3-Armazem Porto"), (0 until destinos.count).map { destinos.getItemAtPosition(it) })
        // Position 1 is "3-Armazem Porto", which ends up as armazemDestino "3"; position 1 of the
        // carga spinner ends up as "V/MORADA".
        destinos.setSelection(1)
        p.findViewById<Spinner>(R.id.carga)!!.setSelection(1)
        p.findViewById<EditText>(R.id.txtObservacoes2)!!.setText("REQ-7")
        carrega(p, BUTTON_POSITIVE)

        // A past date is refused and asked again
        val dia = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        val data = dialogoDe<DatePickerDialog>()
        data.datePicker.updateDate(dia[Calendar.YEAR], dia[Calendar.MONTH], dia[Calendar.DAY_OF_MONTH])
        carrega(data, BUTTON_POSITIVE)
        esperaToast("Escolha uma data futura ou de hoje.")
        // Starting from yesterday, adding 2 days gives tomorrow, which the picker accepts.
        dia.add(Calendar.DAY_OF_MONTH, 2)
        // The refused picker is skipped by identity, so the test fills in the picker that was
        // asked again.
        dialogoDe<DatePickerDialog> { it !== data }.apply {
            datePicker.updateDate(dia[Calendar.YEAR], dia[Calendar.MONTH], dia[Calendar.DAY_OF_MONTH])
            carrega(this, BUTTON_POSITIVE)
        }
        // The time picker is confirmed at whatever time it offers.
        carrega(dialogoDe<TimePickerDialog>(), BUTTON_POSITIVE)
        espera { stub.chamadas.any { it.startsWith("DeleteMovimentosMaquinaOperador") } && linhas(a).isEmpty() }

        val doc = stub.novosDocumentos().single()
        assertEquals("MA", doc["tipoDocumento"].asString)
        assertEquals("3", doc["armazemDestino"].asString)
        assertEquals("V/MORADA", doc["carga"].asString)
        assertEquals("REQ-7", doc["requisicao"].asString)
        // Only the leading date is checked, formatted dd/MM/yyyy in the default locale; anything
        // after it is ignored.
        assertTrue(doc["dataExpedicao"].asString.startsWith(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(dia.time)))
        assertEquals(listOf(6 to 4.0), linhasDoc(doc))
        // Article 6 is checked in both the origin, warehouse 1, and the destination, warehouse 3.
        assertEquals(26.0, stub.stock(6, "1"), 0.0)
        assertEquals(19.0, stub.stock(6, "3"), 0.0)
    }

    @Test
    fun semRedeAEncomendaNaoSeDaPorFeitaEAsLinhasFicam() {
        entra()
        val a = abreCriaEncomenda()
        le(a, "5601234000011"); quantidade("3")
        espera { linhas(a) == listOf("5601234000011" to "3") }
        // The server is stopped only after esperaChamadas, so the scanned line is already stored
        // when the network goes down.
        esperaChamadas()
        stub.stop()

        a.findViewById<View>(R.id.btnTerminar).performClick()
        carrega(dialogoDe<AlertDialog> { it.findViewById<View>(R.id.txtCliente) != null }, BUTTON_POSITIVE)
        esperaToast("Erro de Rede")
        esperaChamadas()
        assertEquals(listOf("5601234000011" to "3"), linhas(a))
        // A single toast means the failed finish reports the error only once.
        assertEquals(1, ShadowToast.shownToastCount())

        ShadowToast.reset()
        // Deleting without the server fails in the same way and keeps the line.
        a.findViewById<View>(R.id.btnEliminar).performClick()
        esperaToast("Erro de Rede")
        assertEquals(listOf("5601234000011" to "3"), linhas(a))

        // Opened again from Menu: its cost-price rule, the clients, the warehouses and the saved lines each give the network error
        ShadowToast.reset()
        abreCriaEncomenda()
        espera { ShadowToast.shownToastCount() == 4 }
    }

    @Test
    fun codigoDesconhecidoEQuantidadesAcimaDoStock() {
        entra()
        // A line left with more than the stock (3 of article 2 in CEN)
        stub.movimentos().add(JsonParser.parseString(
            """{"maquina":"PDA-01","operador":"1","tipoDocumento":"SP","numeroDocumento":"1","linha":"5601234000035","quantidade":5}"""))
        // Robolectric's media player can only play a data source that has info registered for it.
        // Here the raw error2 sound gets a 300 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.error2}"),
            ShadowMediaPlayer.MediaInfo(300, 0))
        var som: ShadowMediaPlayer? = null
        // Captures the shadow of each player created, so the last one can be checked for STARTED
        // after the error.
        ShadowMediaPlayer.setCreateListener { _, s -> som = s }
        val a = abreCriaEncomenda()
        espera { linhas(a) == listOf("5601234000035" to "5") }

        le(a, "0000000000000")
        // The unknown code opens an AlertDialog titled "Erro", found through AppCompat's title
        // view.
        val erro = dialogoDe<AlertDialog> { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Erro" }
        assertEquals(ShadowMediaPlayer.State.STARTED, som?.state)
        carrega(erro, BUTTON_POSITIVE)
        espera { !erro.isShowing }

        // Article 5: 2 in CEN, by the popup and by scanning
        le(a, "5601234000066"); quantidade("3")
        esperaToast("A quantidade a Separar não pode ser maior que o Stock!")
        le(a, "5601234000066")
        // After the refused popup, one scan is expected to bring the line to 2, the whole stock.
        espera { linhas(a).last() == ("5601234000066" to "2") }
        ShadowToast.reset()
        le(a, "5601234000066")
        // A scan past the stock is refused with the same toast, and the line stays at 2.
        esperaToast("A quantidade a Separar não pode ser maior que o Stock!")
        assertEquals("5601234000066" to "2", linhas(a).last())

        a.findViewById<View>(R.id.btnTerminar).performClick()
        // Finishing checks stock first. The shortage toast names the article, no dialog opens and
        // no document is created.
        assertEquals("Stock Insuficiente:\nFiltro de oleo compacto-2", toast())
        assertTrue(dialogo() == null && stub.novosDocumentos().isEmpty())
    }
}
