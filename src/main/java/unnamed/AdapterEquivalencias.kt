/*
 * Shows equivalent articles as read-only rows of reference, designation, brand and stock. The rows
 * are inflated from linha_equivalencias, and each ViewHolder looks up its views once. Backgrounds
 * alternate by position.
 */
package unnamed

import Model.ProdutoDto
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
 * Equivalent articles shown in Classificacoes' popup.
 * mData must be non-null before the list is shown; getItemCount and onBindViewHolder dereference
 * it with !!.
 */
class AdapterEquivalencias(context: Context, private val mData: List<ProdutoDto>?) :
    RecyclerView.Adapter<AdapterEquivalencias.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtRef: TextView
        internal var txtDes: TextView
        internal var txtMarca: TextView
        internal var txtStock: TextView
        internal var row: LinearLayout

        init {
            txtRef = itemView.findViewById(R.id.txtRefEquiv)
            txtDes = itemView.findViewById(R.id.txtDesEquiv)
            txtMarca = itemView.findViewById(R.id.txtMarcaEquiv)
            txtStock = itemView.findViewById(R.id.txtStockEquiv)
            row = itemView.findViewById(R.id.linhaEquivalencias)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterEquivalencias.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_equivalencias, parent, false)
        // The row is not attached here; RecyclerView adds it itself, and parent only supplies the
        // layout params.
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterEquivalencias.ViewHolder, position: Int) {
        val artigo = mData!![position]
        holder.txtRef.text = artigo.referencia
        holder.txtDes.text = artigo.designacao
        holder.txtMarca.text = artigo.marca
        // Stock goes through toString rather than being truncated as in the other adapters, so a
        // value such as 3.0 shows with its decimal part as "3.0".
        holder.txtStock.text = artigo.stock.toString()

        // Odd positions (1, 3, ...) get fundoLinha1 and even ones get fundoLinha2.
        if (position % 2 != 0) {
            // Both branches set a colour, so a recycled row is always repainted for its new
            // position.
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha1))
        } else {
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha2))
        }
    }

    override fun onClick(p0: View?) {
    }

    override fun getItemCount(): Int = mData!!.size


}
