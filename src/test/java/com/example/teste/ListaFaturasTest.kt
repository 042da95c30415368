package com.example.teste

import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CountDownLatch

class ListaFaturasTest : TesteBase() {
    private var aberta: ActivityController<ListaFaturas>? = null

    // The screen is closed, so that its receiver hears no later test's taps, and the pending calls end
    @After
    fun fecha() {
        aberta?.close()
        val fim = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { fim.countDown() }
        espera { fim.count == 0L }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The rows a RecyclerView shows, laid out
    private fun linhas(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.texto(vararg ids: Int) = ids.joinToString(" ") { findViewById<TextView>(it).text.toString() }

    // Menu -> Lista de Faturas, with the branch's invoices loaded
    private fun faturas(): ListaFaturas {
        entra()
        val menu = abre(Menu::class.java)
        menu.findViewById<View>(R.id.btnListaFatura).performClick()
        val l = Robolectric.buildActivity(ListaFaturas::class.java, proxima(menu)).setup().also { aberta = it }.get()
        espera { itens(l.findViewById(R.id.listaFaturas)) > 0 && dialogo() == null }
        return l
    }

    @Test
    fun faturasDaFilialLinhasDaEscolhidaEClassificacoesDeUmaLinha() {
        val l = faturas()
        assertEquals("Ana SilvaCEN", l.findViewById<TextView>(R.id.armazem).text.toString())
        val lista = linhas(l.findViewById(R.id.listaFaturas))
        assertEquals(listOf("4001 Oficina Auto Sul", "4002 Garagem Norte"), lista.map { it.texto(R.id.txtNR_, R.id.txtCliente_) })

        lista[0].performClick()
        val rv = l.findViewById<RecyclerView>(R.id.listaLinhasFatura)
        espera { itens(rv) > 0 && dialogo() == null }
        assertEquals(listOf("Bosch FO-1001 2 2", "Castrol OL-5001 1 0"),
            linhas(rv).map { it.texto(R.id.txtMarca_, R.id.txtRef_, R.id.txtQt_, R.id.txtCn_) })
        assertEquals("getLinhasFatura?nrFatura=4001&tipo=FT", stub.chamadas.last())

        linhas(rv)[1].performLongClick()
        espera { shadowOf(l).peekNextStartedActivity() != null }
        val i = proxima(l)
        assertEquals(Classificacoes::class.java.name, i.component!!.className)
        assertEquals("5601234000073", i.getStringExtra("codigoBarras"))
    }

    @Test
    fun semRedeAsLinhasDaoErroEAListaFica() {
        val l = faturas()
        stub.stop()
        linhas(l.findViewById(R.id.listaFaturas))[1].performClick()
        esperaToast("Erro de Rede")
        assertEquals(0, itens(l.findViewById(R.id.listaLinhasFatura)))
        assertEquals(2, itens(l.findViewById(R.id.listaFaturas)))
    }
}
