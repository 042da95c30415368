/*
 * Reads and writes string settings in the private preferences file "definicoes", shared by every
 * instance the app creates.
 */
package definicoes

import android.content.Context
import android.content.SharedPreferences

// The app's settings (URL, operador, armazem, armazemNome, impressora, verPrecoCusto), in one file
class SharedPreference(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("definicoes", Context.MODE_PRIVATE)

    fun save(chave: String, valor: String) {
        prefs.edit().putString(chave, valor).apply()
    }

    /**
     * Returns null for a key that was never saved.
     */
    fun getValueString(chave: String): String? = prefs.getString(chave, null)
}
