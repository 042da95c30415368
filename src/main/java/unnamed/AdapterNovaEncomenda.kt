/*
 * Binds the scanned lines of a new document into rows showing barcode, designation, quantity and
 * remaining stock, both truncated to whole numbers. A tap is turned into a local broadcast on
 * "custom-message" with the barcode in the "item" extra. The listener is replaced on each bind, so
 * a recycled row reports the line it now shows. Backgrounds alternate by position.
 */
package unnamed

import Model.EncomendasLinDto
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.R

/**
 * Lines of the new document scanned in CriaEncomenda. A tap sends the line's barcode, which
 * CriaEncomenda answers with its quantity popup.
 * mData must be non-null before the list is shown; getItemCount and onBindViewHolder dereference
 * it with !!.
 */
class AdapterNovaEncomenda(context: Context, private val mData: List<EncomendasLinDto>?) :
    RecyclerView.Adapter<AdapterNovaEncomenda.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtCB: TextView
        internal var txtDes: TextView
        internal var txtQt: TextView
        internal var txtStock: TextView
        internal var row: LinearLayout

        init {
            txtCB = itemView.findViewById(R.id.txtCBNovaEnc)
            txtDes = itemView.findViewById(R.id.txtDesNovaEnc)
            txtQt = itemView.findViewById(R.id.txtQtNovaEnc)
            txtStock = itemView.findViewById(R.id.txtStockNovaEnc)
            row = itemView.findViewById(R.id.linhaNovaEncomenda)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterNovaEncomenda.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_nova_encomenda, parent, false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterNovaEncomenda.ViewHolder, position: Int) {
        val artigo = mData!![position]
        // The barcode is shown as it is; it is also the value a tap sends, so the row and the
        // broadcast identify the same line.
        holder.txtCB.text = artigo.codigoBarras
        holder.txtDes.text = artigo.designacao
        // Truncated to a whole number, so 2.5 shows as 2.
        holder.txtQt.text = artigo.quantidade.toInt().toString()
        // Stock left after this line: stockFixo - quantidade
        holder.txtStock.text = artigo.stock.toInt().toString()

        // The lambda captures this bind's line, so a recycled row never sends the barcode of the
        // line it showed before.
        holder.itemView.setOnClickListener {
            val intent = Intent("custom-message")
            intent.putExtra("item", artigo.codigoBarras)
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent)
        }

        // Odd positions (1, 3, ...) get fundoLinha1 and even ones get fundoLinha2.
        if (position % 2 != 0) {
            // Both branches set a colour, so recycled rows are always repainted.
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha1))
        } else {
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha2))
        }
    }

    override fun onClick(p0: View?) {
    }

    override fun getItemCount(): Int = mData!!.size


}
