/*
 * Every test runs under Robolectric against its own ServicoStub on a free port, with the stub's
 * address saved as URL and a fixed device id. Activities opened through controla or abre are
 * recorded. After the test they are closed in reverse order; then the pending AsyncTask work
 * finishes, the service stops, and any exception a background thread left uncaught fails the test.
 * The helpers poll the main looper until a condition, toast or dialog appears. They also type
 * barcodes with Enter key events and force RecyclerView layout so rows exist. Preferences such as
 * those from entra must be saved before a screen that reads them is opened.
 */
package com.example.teste

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import definicoes.SharedPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ServicoStub
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

// The job tests: each starts its own stub web service, with the settings that Login and Settings save
@RunWith(RobolectricTestRunner::class)
abstract class TesteBase {
    lateinit var stub: ServicoStub
    /**
     * The app getter reads the current application on each access, so it is always the one for the
     * running test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    // On a device a call that throws on its background thread ends the app: here it fails the test
    private val falhas = CopyOnWriteArrayList<Throwable>()

    @Before
    fun iniciaStub() {
        // The default handler applies to the whole JVM, so an uncaught throwable from any thread
        // is kept in falhas. It is kept rather than thrown at once.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> falhas += e }
        // Port 0 lets the system choose a free port. Because the data is read again on each start,
        // every test begins from the same data.
        stub = ServicoStub.start(0, null)
        SharedPreference(app).save("URL", stub.endereco())
        // Screens that read ANDROID_ID get the fixed value "PDA-01".
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "PDA-01")
    }

    // Every screen a test opens is closed after it, as leaving it does (its receivers and lists go with it),
    // and the calls that closing starts end before the stub stops
    @After
    fun fecha() {
        // Screens are closed in reverse so that one opened from another closes first. close()
        // takes each screen through the rest of its lifecycle.
        abertos.asReversed().forEach { it.close() }
        // The calls started while closing must end before stub.stop, or they would reach a stopped
        // server.
        esperaChamadas()
        stub.stop()
        // Only the first collected failure is thrown, as the cause of the AssertionError.
        falhas.firstOrNull()?.let { throw AssertionError("a call crashed the app", it) }
    }

    // Waits until the calls started so far have ended and their screens have taken the answers
    fun esperaChamadas() {
        val fim = CountDownLatch(1)
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
        // after every task queued before it. That covers tasks started with AsyncTask.execute.
        AsyncTask.SERIAL_EXECUTOR.execute { fim.countDown() }
        espera { fim.count == 0L }
        // Idling the main looper afterwards runs the results those tasks posted back to their
        // screens.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Operator 1 (Ana Silva) in warehouse 1 (CEN, branch 1) with printer ZEBRA-CENTRAL, as Login and Settings leave them
    fun entra() {
        val p = SharedPreference(app)
        p.save("operador", "1|Ana Silva")
        p.save("armazem", "1|1")
        p.save("armazemNome", "CEN")
        p.save("impressora", "ZEBRA-CENTRAL")
    }

    private val abertos = mutableListOf<ActivityController<*>>()

    /**
     * setup() takes the screen through create, start, resume and visible. The controller is
     * recorded in abertos so fecha can close it.
     */
    fun <T : Activity> controla(classe: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(classe, intent).setup().also { abertos += it }

    fun <T : Activity> abre(classe: Class<T>, intent: Intent? = null): T = controla(classe, intent).get()

    // Runs the main looper until cond holds, while the AsyncTasks' background threads call the stub
    fun espera(cond: () -> Boolean) {
        // The condition is tried up to 400 times with a 25 ms sleep between tries, about 10
        // seconds plus the looper work. The looper always runs once before the first check.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * This compares only the latest toast with the exact text.
     */
    fun esperaToast(texto: String) = espera { toast() == texto }

    // The dialog on top that is still showing (the loading popups are dismissed when their call ends)
    fun dialogo(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /**
     * T is erased at runtime, so the cast does not filter by type. A wrong dialog type fails only
     * where the caller uses it.
     */
    fun <T : Dialog> esperaDialogo(cond: (T) -> Boolean = { true }): T {
        var d: T? = null
        @Suppress("UNCHECKED_CAST")
        espera { d = dialogo() as? T; d != null && cond(d!!) }
        return d!!
    }

    /**
     * dialogoDe has a reified T, so it waits for a dialog that really is of type T and also meets
     * cond.
     */
    inline fun <reified T : Dialog> dialogoDe(crossinline cond: (T) -> Boolean = { true }): T =
        esperaDialogo<Dialog> { it is T && cond(it) } as T

    // Presses a dialog's button, which must show (an empty label hides it, and a click would still reach it)
    fun carrega(d: Dialog, qual: Int) {
        // This handles both the androidx and the framework AlertDialog. Any other Dialog throws
        // ClassCastException.
        val b = if (d is AlertDialog) d.getButton(qual) else (d as android.app.AlertDialog).getButton(qual)
        // The visibility check is needed because performClick would still reach a hidden button.
        assertEquals(View.VISIBLE, b.visibility)
        b.performClick()
    }

    // Types a barcode and presses Enter, as the PDA's scanner does
    fun digita(campo: EditText, texto: String) {
        // Sending a separate key-down and key-up event reaches listeners that react to either one.
        campo.setText(texto)
        campo.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        campo.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    // The rows a RecyclerView shows, laid out
    fun linhasVistas(rv: RecyclerView): List<View> {
        // Measuring and laying out at an exact 480x4000 makes the RecyclerView create views for
        // the rows that fit. Rows beyond 4000 pixels are not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * It returns 0 while no adapter is set.
     */
    fun itens(lista: RecyclerView): Int = lista.adapter?.itemCount ?: 0

    /**
     * nextStartedActivity removes the intent it returns, so each intent is taken once. It returns
     * null when nothing was started.
     */
    fun proxima(activity: Activity) = shadowOf(activity).nextStartedActivity
}
