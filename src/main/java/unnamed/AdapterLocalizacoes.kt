/*
 * Lists articles with reference, designation and location in alternating row colours. A tap is
 * turned into a local broadcast on the "custom-message" action, with the article id in the "item"
 * extra. Any receiver registered for that action with LocalBroadcastManager gets it. The adapter
 * only reads the list it is given, so its owner must notify it after changing the list.
 */
package unnamed

import Model.ProdutoDto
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
 * Articles listed in Localizacoes with their location. A tap sends the article's id as text
 * (e.g. 42 becomes "42").
 * mData must be non-null before the list is shown; getItemCount and onBindViewHolder dereference
 * it with !!.
 */
class AdapterLocalizacoes(context: Context, private val mData: MutableList<ProdutoDto>?) :
    RecyclerView.Adapter<AdapterLocalizacoes.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtRef: TextView
        internal var txtDes: TextView
        internal var txtLoc: TextView
        internal var row: LinearLayout

        init {
            txtRef = itemView.findViewById(R.id.txtRefLoc)
            txtDes = itemView.findViewById(R.id.txtDesLoc)
            txtLoc = itemView.findViewById(R.id.txtLocLoc)
            row = itemView.findViewById(R.id.linhaLocalizacoes)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterLocalizacoes.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_localizacoes, parent, false)
        // attachToRoot is false because RecyclerView attaches each row itself; parent is passed so
        // the row's layout params resolve.
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterLocalizacoes.ViewHolder, position: Int) {
        val artigo = mData!![position]
        holder.txtRef.text = artigo.referencia
        holder.txtDes.text = artigo.designacao
        holder.txtLoc.text = artigo.localizacao

        // The listener is replaced on every bind and captures this bind's article, so a recycled
        // row sends the id of the article it currently shows.
        holder.itemView.setOnClickListener {
            val intent = Intent("custom-message")
            intent.putExtra("item", artigo.id.toString())
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            // Delivered only within this process, to receivers registered for "custom-message".
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent)
        }

        // Odd positions (1, 3, ...) get fundoLinha1 and even ones get fundoLinha2.
        if (position % 2 != 0) {
            // Every bind sets one of the two colours, so recycled rows never keep a stale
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
