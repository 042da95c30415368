/*
 * Binds invoice-line DTOs to RecyclerView rows showing brand, reference, quantity and confirmed
 * count. onCreateViewHolder inflates linha_faturas, and the ViewHolder caches its views once.
 * onBindViewHolder fills those views, colours the row by how far the line is confirmed, and
 * registers a long-press handler. The handler sends a LocalBroadcastManager broadcast with action
 * "custom-message" for a receiver of that action to handle.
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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.example.teste.R

/**
 * mData is declared nullable, but onBindViewHolder and getItemCount both dereference it with !!,
 * so a non-null list is expected whenever the RecyclerView asks for rows.
 */
class AdapterFaturas(context: Context, private val mData: List<EncomendasLinDto>?) :
    RecyclerView.Adapter<AdapterFaturas.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Looks up each row view once per inflated row, so later binds of a recycled row skip
     * findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtMarca: TextView
        internal var txtRef: TextView
        internal var txtQt: TextView
        internal var txtCn: TextView
        internal var row: ConstraintLayout


        init {
            txtMarca = itemView.findViewById(R.id.txtMarca_)
            txtRef = itemView.findViewById(R.id.txtRef_)
            txtQt = itemView.findViewById(R.id.txtQt_)
            txtCn= itemView.findViewById(R.id.txtCn_)
            row= itemView.findViewById(R.id.linhaFatura)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup,  viewType: Int): AdapterFaturas.ViewHolder {
        // With attachToRoot false the RecyclerView attaches the row itself, while the parent's
        // layout params still apply.
        val view = mInflater.inflate(R.layout.linha_faturas,parent,false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterFaturas.ViewHolder, position: Int) {
        val artigo = mData!![position]
        holder.txtMarca.text = artigo.marca
        holder.txtRef.text = artigo.referencia
        // The displayed quantity goes through the same toInt() that the colour check below
        // compares against confirmados.
        holder.txtQt.text = artigo.quantidade.toInt().toString()
        holder.txtCn.text = artigo.confirmados.toString()


        // A long press sends the line's barcode, prefixed with "LONG"
        holder.itemView.setOnLongClickListener(OnLongClickListener {
            // This lambda is registered again on every bind, so a recycled row sends the barcode
            // of the artigo it shows now.
            val intent = Intent("custom-message")
            intent.putExtra("item", "LONG"+ artigo.codigoBarras)
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent)
            // Returning true marks the long press as consumed.
            true
        })

        // Green when fully confirmed, yellow when partly confirmed, otherwise alternating colours
        if(artigo.quantidade.toInt()==artigo.confirmados){
            // For example, quantidade 3 with confirmados 3 gives green, confirmados 1 gives
            // yellow, and confirmados 0 falls through to the alternating colours.
            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.fundoLinhaVerde))
        }else{
            // Any non-zero count that differs from the quantity lands here, including one above
            // it, such as 4 confirmed of 3.
            if(artigo.confirmados>0){
                holder.row.backgroundTintList = ColorStateList
                    .valueOf(ContextCompat.getColor(c, R.color.fundoLinhaAmarelo))
            }else{
                // Every branch assigns a tint, so a recycled row never keeps the colour of its
                // previous item.
                if(position % 2 != 0) {
                    holder.row.backgroundTintList = ColorStateList
                        .valueOf(ContextCompat.getColor(c, R.color.fundoLinha1))
                }else{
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
