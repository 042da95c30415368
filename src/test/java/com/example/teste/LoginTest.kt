/*
 * These tests cover Login. With the server address and an operator code typed, Entrar calls the
 * service: a known code opens Menu, which shows the operator's name. An empty field shows a
 * message and starts nothing, while an unknown code or a stopped server each give a toast.
 */
package com.example.teste

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : TesteBase() {

    /**
     * The url defaults to the address of the service started for this test.
     */
    private fun entraComo(operador: String, url: String = stub.endereco()): Login {
        val login = abre(Login::class.java)
        login.findViewById<EditText>(R.id.txtUrl).setText(url)
        login.findViewById<EditText>(R.id.txtOperador).setText(operador)
        login.findViewById<Button>(R.id.btnEntrar).performClick()
        return login
    }

    @Test
    fun operadorConhecidoAbreOMenuComOSeuNome() {
        val login = entraComo("101")
        espera { shadowOf(login).peekNextStartedActivity() != null }
        val intent = proxima(login)
        assertEquals(Menu::class.java.name, intent.component!!.className)

        val menu = abre(Menu::class.java, intent)
        assertEquals("Ana Silva", menu.findViewById<android.widget.TextView>(R.id.operador).text.toString())
    }

    @Test
    fun campoVazioFicaNoLogin() {
        val login = entraComo("")
        assertEquals("Preencha o servidor e o operador", toast())
        // When nextStartedActivity is null, no screen was started.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun operadorDesconhecidoOuServidorEmBaixo() {
        val login = entraComo("999")
        esperaToast("Utilizador Inexistente")
        assertNull(shadowOf(login).nextStartedActivity)

        // Stopping the service makes the second attempt fail with a network error instead of an
        // unknown-operator reply.
        stub.stop()
        entraComo("101", url = stub.endereco())
        esperaToast("Erro de Rede")
    }
}
