/*
 * Fills a RecyclerView with one row per transfer line. onCreateViewHolder inflates
 * linha_artigos_sem_stock, and the ViewHolder looks up its four views once. onBindViewHolder
 * writes the reference, the description and the origin stock, truncated to a whole number (2.7
 * shows as 2), and picks the row background by position. The adapter only reads its list, so any
 * change to it must be followed by a notify call from its owner.
 */
package unnamed

import Model.EncomendasArmazemDto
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

/**
 * Transfer lines that verificaStock2 reported without stock, shown in EncomendasArmazem's popup.
 * Rows are not clickable: a broadcast would open EncomendasArmazem's quantity popup.
 * mData must be non-null before the list is shown; getItemCount and onBindViewHolder dereference
 * it with !!.
 */
class AdapterArtigosSemStock(context: Context, private val mData: List<EncomendasArmazemDto>?) :
    RecyclerView.Adapter<AdapterArtigosSemStock.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Keeps the row's views so the findViewById lookups run once per inflated row rather than on
     * every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtRef: TextView
        internal var txtDes: TextView
        internal var txtStock: TextView
        internal var row: LinearLayout

        init {
            txtRef = itemView.findViewById(R.id.txtRefSemStock)
            txtDes = itemView.findViewById(R.id.txtDesSemStock)
            txtStock = itemView.findViewById(R.id.txtStockSemStock)
            row = itemView.findViewById(R.id.linhaArtigosSemStock)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterArtigosSemStock.ViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is passed only
        // so the row's layout params are resolved against it.
        val view = mInflater.inflate(R.layout.linha_artigos_sem_stock, parent, false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterArtigosSemStock.ViewHolder, position: Int) {
        // position comes from RecyclerView within 0 until getItemCount, so the index stays in
        // range as long as the list is unchanged between notifications.
        val artigo = mData!![position]
        holder.txtRef.text = artigo.referencia
        holder.txtDes.text = artigo.descricao
        // Stock the origin warehouse has of the article
        holder.txtStock.text = artigo.stockOrigemFixo.toInt().toString()

        // Odd positions (1, 3, ...) get fundoLinha1 and even ones get fundoLinha2.
        if (position % 2 != 0) {
            // Both branches set a colour, so a recycled row never keeps the background of the line
            // it showed before.
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha1))
        } else {
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha2))
        }
    }

    override fun onClick(p0: View?) {
    }

    override fun getItemCount(): Int = mData!!.size


}
