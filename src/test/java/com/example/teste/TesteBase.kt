package com.example.teste

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import definicoes.SharedPreference
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ServicoStub

// The job tests: each starts its own stub web service, with the settings that Login and Settings save
@RunWith(RobolectricTestRunner::class)
abstract class TesteBase {
    lateinit var stub: ServicoStub
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun iniciaStub() {
        stub = ServicoStub.start(0, null)
        SharedPreference(app).save("URL", stub.endereco())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "PDA-01")
    }

    @After
    fun paraStub() = stub.stop()

    // Operator 1 (Ana Silva) in warehouse 1 (CEN, branch 1) with printer ZEBRA-CENTRAL, as Login and Settings leave them
    fun entra() {
        val p = SharedPreference(app)
        p.save("operador", "1|Ana Silva")
        p.save("armazem", "1|1")
        p.save("armazemNome", "CEN")
        p.save("impressora", "ZEBRA-CENTRAL")
    }

    fun <T : Activity> abre(classe: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(classe, intent).setup().get()

    // Runs the main looper until cond holds, while the AsyncTasks' background threads call the stub
    fun espera(cond: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun esperaToast(texto: String) = espera { toast() == texto }

    // The dialog on top that is still showing (the loading popups are dismissed when their call ends)
    fun dialogo(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    fun <T : Dialog> esperaDialogo(cond: (T) -> Boolean = { true }): T {
        var d: T? = null
        @Suppress("UNCHECKED_CAST")
        espera { d = dialogo() as? T; d != null && cond(d!!) }
        return d!!
    }

    // Types a barcode and presses Enter, as the PDA's scanner does
    fun digita(campo: EditText, texto: String) {
        campo.setText(texto)
        campo.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        campo.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    fun itens(lista: RecyclerView): Int = lista.adapter?.itemCount ?: 0

    fun proxima(activity: Activity) = shadowOf(activity).nextStartedActivity
}
