/*
 * Turns each "armazem|quantidade" string into a row. For the TOTAL row, onBindViewHolder
 * recomputes the sum over the whole list at bind time, so the number stored in that item is
 * ignored. Quantities are parsed as BigDecimal, so decimal text adds exactly. Text that is not a
 * number is shown unchanged.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.R
import java.math.BigDecimal

/**
 * Stock of the article per warehouse; each item is "armazem|quantidade". The item whose warehouse
 * is "TOTAL" (Classificacoes appends "TOTAL|0") shows the sum of the other items' quantities.
 * Quantities are shown without trailing zeros ("5.0" shows as "5", "2.50" as "2.5").
 * mData must be non-null before the list is shown; getItemCount and onBindViewHolder dereference
 * it with !!.
 */
class AdapterClassificacoes(context: Context, private val mData: List<String>?) :
    RecyclerView.Adapter<AdapterClassificacoes.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtArmazem: TextView
        internal var txtQt: TextView
        internal var row: LinearLayout

        init {
            txtArmazem = itemView.findViewById(R.id.txtArmazemClass)
            txtQt = itemView.findViewById(R.id.txtQtClass)
            row = itemView.findViewById(R.id.linhaClassificacoes)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterClassificacoes.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_classificacoes, parent, false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterClassificacoes.ViewHolder, position: Int) {
        // An item with no "|" gives a one-element list. getOrElse then yields an empty quantity,
        // shown as empty text, instead of an index error.
        val linha = mData!![position].split("|")
        val armazem = linha[0].trim()
        var qt = linha.getOrElse(1) { "" }.trim()

        if (armazem == "TOTAL") {
            // Sum of every other warehouse's quantity; items without a number count as 0
            var total = BigDecimal.ZERO
            // Walks the whole list on every bind of the TOTAL row. With "Armazem Central|12",
            // "Loja Braga|4" and "Armazem Porto|7" the sum is 12 + 4 + 7 = 23, shown as "23".
            mData.forEach {
                val partes = it.split("|")
                if (partes[0].trim() != "TOTAL") {
                    val valor = partes.getOrElse(1) { "" }.trim().toBigDecimalOrNull()
                    if (valor != null) total = total.add(valor)
                }
            }
            qt = total.toPlainString()
        }

        holder.txtArmazem.text = armazem
        val valorQt = qt.toBigDecimalOrNull()
        holder.txtQt.text = when {
            valorQt == null -> qt
            // A zero of any scale, such as "0.000", shows as "0". Other values drop their trailing
            // zeros, and toPlainString keeps 100 from showing as 1E+2, the form stripTrailingZeros
            // leaves it in.
            valorQt.signum() == 0 -> "0"
            else -> valorQt.stripTrailingZeros().toPlainString()
        }

        // Odd positions (1, 3, ...) get fundoLinha1 and even ones get fundoLinha2.
        if (position % 2 != 0) {
            // Every bind sets one of the two colours, so recycled rows never carry a stale
            // background.
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha1))
        } else {
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha2))
        }
    }

    override fun onClick(p0: View?) {
    }

    override fun getItemCount(): Int = mData!!.size


}
