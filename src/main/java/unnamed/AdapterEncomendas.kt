/*
 * Binds the confirmed-line rows and turns their taps into local broadcasts on the "custom-message"
 * action, with the payload in the "item" extra. The receiver registered for that action decides
 * what a tap means. Each bind replaces the row's click and long-click listeners, so a recycled row
 * always reports the line it currently shows. The row colour compares the confirmed count with the
 * quantity truncated to a whole number.
 */
package unnamed

import Model.EncomendasLinDto
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.R

/**
 * Lines of the document confirmed in ConfirmaLinhasMA. A tap sends the line's barcode, a long
 * press sends "LONG" + barcode; ConfirmaLinhasMA's receiver tells them apart by the prefix.
 * mData must be non-null before the list is shown; getItemCount and onBindViewHolder dereference
 * it with !!.
 */
class AdapterEncomendas(context: Context, private val mData: List<EncomendasLinDto>?) :
    RecyclerView.Adapter<AdapterEncomendas.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtMarca: TextView
        internal var txtRef: TextView
        internal var txtDes: TextView
        internal var txtQt: TextView
        internal var txtCn: TextView
        internal var row: LinearLayout

        init {
            txtMarca = itemView.findViewById(R.id.txtMarcaEnc)
            txtRef = itemView.findViewById(R.id.txtRefEnc)
            txtDes = itemView.findViewById(R.id.txtDesEnc)
            txtQt = itemView.findViewById(R.id.txtQtEnc)
            txtCn = itemView.findViewById(R.id.txtCnEnc)
            row = itemView.findViewById(R.id.linhaEncomendas)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterEncomendas.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_encomendas, parent, false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterEncomendas.ViewHolder, position: Int) {
        val artigo = mData!![position]
        holder.txtMarca.text = artigo.marca
        holder.txtRef.text = artigo.referencia
        holder.txtDes.text = artigo.descricao
        // The quantity is truncated, so 3.9 shows as 3; the colour test below uses the same
        // truncation.
        holder.txtQt.text = artigo.quantidade.toInt().toString()
        holder.txtCn.text = artigo.confirmados.toString()

        // A tap sends the line's barcode, e.g. "5601"
        holder.itemView.setOnClickListener {
            // The lambda captures artigo, the line bound at this moment, so the barcode sent is
            // the one this row currently displays.
            val intent = Intent("custom-message")
            intent.putExtra("item", artigo.codigoBarras)
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            // LocalBroadcastManager delivers only inside this process, to receivers registered
            // with it for the "custom-message" action.
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent)
        }

        // A long press sends the line's barcode prefixed with "LONG", e.g. "LONG5601"
        holder.itemView.setOnLongClickListener(OnLongClickListener {
            val intent = Intent("custom-message")
            intent.putExtra("item", "LONG" + artigo.codigoBarras)
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        })

        // Green when fully confirmed, yellow when partly confirmed, otherwise alternating colours
        if (artigo.quantidade.toInt() == artigo.confirmados) {
            // backgroundTintList tints the row's existing background drawable rather than
            // replacing it. Every branch sets a tint, so a recycled row never keeps a previous
            // line's colour.
            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.fundoLinhaVerde))
        } else {
            // With a quantity of 5.0: 5 confirmed gives green, 2 gives yellow and 0 gives the
            // alternating colours. A count above the quantity, such as 6, fails the equality test
            // but is above zero, so it also turns yellow.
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
