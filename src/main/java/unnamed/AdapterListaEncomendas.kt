/*
 * Shows order headers in rows of linha_lista_encomendas with number, client and type, and colours
 * each row by its status flags. Tapping a row sends a LocalBroadcastManager broadcast with action
 * "custom-message" carrying id, type and client as strings. AdapterFaturas uses the same action,
 * but there "item" holds a barcode prefixed with LONG, while here it holds the order id. Row
 * colour is set in two stages: first a base alternating colour, then status tints, where each
 * matching check overwrites the tint before it.
 */
package unnamed

import Model.EncomendasCabDto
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

class AdapterListaEncomendas(context: Context, private val mData: List<EncomendasCabDto>?) :
    RecyclerView.Adapter<AdapterListaEncomendas.ViewHolder>(), OnClickListener {
    private val c: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Caches the row's views once per inflated view, so repeated binds reuse them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtNR: TextView
        internal var txtCliente: TextView
        internal var txtTipo:     TextView
        internal var row: LinearLayout

        init {
            txtNR = itemView.findViewById(R.id.txtNR_)
            txtCliente = itemView.findViewById(R.id.txtCliente_)
            txtTipo = itemView.findViewById(R.id.txtTipo_)
            row= itemView.findViewById(R.id.linhaListaEncomendas)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterListaEncomendas.ViewHolder {
        val view = mInflater.inflate(R.layout.linha_lista_encomendas,parent,false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: AdapterListaEncomendas.ViewHolder, position: Int) {
        val artigo = mData!![position]
        // The id becomes text here, and the click handler reads it back from txtNR.
        holder.txtNR.text = artigo.id.toString()
        holder.txtCliente.text = artigo.cliente
        holder.txtTipo.text = artigo.tipo

        // Registered again on every bind. At click time it reads the extras from the holder's
        // TextViews, which hold the values set just above for this position.
        holder.itemView.setOnClickListener {
            val intent = Intent("custom-message")
            intent.putExtra("item", holder.txtNR.text.toString())
            intent.putExtra("tipo", holder.txtTipo.text.toString())
            intent.putExtra("cliente", holder.txtCliente.text.toString())

            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            // LocalBroadcastManager delivers only to receivers registered inside this app's
            // process.
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent)

        }

        // Odd rows are tinted fundoLinha1 and even rows get fundoLinha2 as a background colour, with
        // no tint left from an earlier row. The status checks below only change the tint.
        if (position % 2 != 0) {

            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.fundoLinha1))
        }
        else{
            holder.row.backgroundTintList = null
            holder.row.setBackgroundColor(ContextCompat.getColor(c, R.color.fundoLinha2))
        }

        // Later states override earlier ones; "semStock" has the highest precedence
        if(artigo.parcialmenteSeparado){
            // For example, an order with parcialmenteSeparado true and urgente "1" ends red
            // (btnVermelho). If its stock is also "semStock", it ends fundoLinhaAmarelo.
            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.amarelo))
        }

        // The flags are compared as strings, so only exactly "1" applies the colour. "0", null or
        // any other text leaves the tint as it was.
        if(artigo.prioritario == "1"){
            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.laranja))
        }

        if(artigo.urgente == "1"){

            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.btnVermelho))
        }

        if(artigo.balcao == "1"){
            holder.row.backgroundTintList = ColorStateList
            .valueOf(ContextCompat.getColor(c, R.color.verde))
        }

        // Here stock is a String; only the exact text "semStock" matches.
        if(artigo.stock == "semStock"){
            holder.row.backgroundTintList = ColorStateList
                .valueOf(ContextCompat.getColor(c, R.color.fundoLinhaAmarelo))
        }
    }


    override fun onClick(p0: View?) {
    }

    /**
     * Like onBindViewHolder, this requires a non-null mData because of the !!.
     */
    override fun getItemCount(): Int = mData!!.size


}
