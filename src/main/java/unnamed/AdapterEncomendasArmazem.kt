/*
 * Binds the picked transfer lines into rows showing brand, reference, description, confirmed
 * count, quantity and remaining origin stock. The quantity and the stock are truncated to whole
 * numbers. A tap is turned into a local broadcast on "custom-message" with the barcode in the
 * "item" extra, received by whichever receiver is registered for that action. The background tint
 * reflects how much of the line has been picked.
 */
package unnamed

import Model.EncomendasArmazemDto
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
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
 * Transfer lines picked in EncomendasArmazem. A tap sends the line's codigo_Barras as it is, which
 * EncomendasArmazem answers with its quantity popup.
 * mData must be non-null before the list is shown; getItemCount and onBindViewHolder dereference
 * it with !!.
 */
class AdapterEncomendasArmazem(context: Context, private val mData: List<EncomendasArmazemDto>?) :
    RecyclerView.Adapter<AdapterEncomendasArmazem.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtMarca: TextView
        internal var txtRef: TextView
        internal var txtDes: TextView
        internal var txtCn: TextView
        internal var txtQt: TextView
        internal var txtStock: TextView
        internal var row: LinearLayout

        init {
            txtMarca = itemView.findViewById(R.id.txtMarcaEA)
            txtRef = itemView.findViewById(R.id.txtRefEA)
            txtDes = itemView.findViewById(R.id.txtDesEA)
            txtCn = itemView.findViewById(R.id.txtCnEA)
            txtQt = itemView.findViewById(R.id.txtQtEA)
            txtStock = itemView.findViewById(R.id.txtStockEA)
            row = itemView.findViewById(R.id.linhaEncomendasArmazem)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterEncomendasArmazem.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_encomendas_armazem, parent, false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterEncomendasArmazem.ViewHolder, position: Int) {
        val artigo = mData!![position]
        holder.txtMarca.text = artigo.marca
        holder.txtRef.text = artigo.referencia
        holder.txtDes.text = artigo.descricao
        holder.txtCn.text = artigo.confirmados.toString()
        // Truncated to a whole number, so 4.5 shows as 4; the colour test below compares the same
        // truncated value with confirmados.
        holder.txtQt.text = artigo.quantidade.toInt().toString()
        // Stock left in the origin warehouse: stockOrigemFixo - confirmados
        holder.txtStock.text = artigo.stockOrigem.toInt().toString()

        // Each bind installs a fresh listener that captures this row's line, so a recycled row
        // sends the barcode of the line it now shows.
        holder.itemView.setOnClickListener {
            val intent = Intent("custom-message")
            intent.putExtra("item", artigo.codigo_Barras)
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent)
        }

        // Green when fully picked, yellow when partly picked, otherwise alternating colours
        if (artigo.quantidade.toInt() == artigo.confirmados) {
            // The tint is applied to the row's background drawable. All branches set one, so
            // recycled rows never keep a previous line's colour.
            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.fundoLinhaVerde))
        } else {
            // With a quantity of 3.0: 3 confirmed gives green, 1 gives yellow and 0 gives
            // alternating colours. A count above 3 is not equal to it and is above zero, so it
            // also shows yellow.
            if (artigo.confirmados > 0) {
                holder.row.backgroundTintList = ColorStateList
                    .valueOf(ContextCompat.getColor(c, R.color.fundoLinhaAmarelo))
            } else {
                if (position % 2 != 0) {
                    holder.row.backgroundTintList = ColorStateList
                        .valueOf(ContextCompat.getColor(c, R.color.fundoLinha1))
                } else {
                    holder.row.backgroundTintList = ColorStateList
                        .valueOf(ContextCompat.getColor(c, R.color.fundoLinha2))
                }
            }
        }
    }

    override fun onClick(p0: View?) {
    }

    override fun getItemCount(): Int = mData!!.size


}
