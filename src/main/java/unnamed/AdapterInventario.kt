/*
 * Binds product DTOs to rows of linha_inventario, showing designation, reference, brand, the stock
 * figure and the warehouse stock figure. Rows have no listeners attached. Beyond copying fields,
 * the only logic is a background colour that alternates by position.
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

class AdapterInventario(context: Context, private val mData: List<ProdutoDto>?) :
    RecyclerView.Adapter<AdapterInventario.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Caches the row's views once per inflated view, so they can be reused across binds.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtDes: TextView
        internal var txtRef: TextView
        internal var txtMarca: TextView
        internal var txtQt: TextView
        internal var txtStockReal: TextView
        internal var row: LinearLayout

        init {
            txtDes = itemView.findViewById(R.id.txtDes)
            txtRef = itemView.findViewById(R.id.txtRef)
            txtMarca = itemView.findViewById(R.id.txtMarca)
            txtQt = itemView.findViewById(R.id.txtQt)
            txtStockReal= itemView.findViewById(R.id.txtStockReal)
            row= itemView.findViewById(R.id.linhaInventario)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterInventario.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_inventario,parent,false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterInventario.ViewHolder, position: Int) {
        val artigo = mData!![position]
        holder.txtDes.text = artigo.designacao
        holder.txtRef.text = artigo.referencia
        holder.txtMarca.text = artigo.marca
        // stock goes to txtQt and stockArmazem goes to txtStockReal, both as plain toString() text
        // with no formatting.
        holder.txtQt.text = artigo.stock.toString()
        holder.txtStockReal.text = artigo.stockArmazem.toString()

        // Both branches set a colour, so a recycled row always gets the colour for its new
        // position. Positions 1, 3 and 5 use fundoLinha1, while 0, 2 and 4 use fundoLinha2.
        if(position % 2 != 0){
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha1))
        }
        else{
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha2))
        }

    }

    override fun onClick(p0: View?) {
    }

    /**
     * The !! throws a NullPointerException if the adapter was built with a null list.
     */
    override fun getItemCount(): Int = mData!!.size


}
