package app.client.ui.feature.basket.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.utils.formatPrice
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.cart.CartItem
import com.norneno.domain.Basket
import com.norneno.domain.form.OrderChecker
import com.norneno.domain.form.PriceCalculator
import com.norneno.domain.form.SpecialOfferManager
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.feature.basket.view.adapter.BasketItemListener
import common.app.extensions.setVisible

/**
 * The basket list: a row per basket item, then the promo-code row. The rows follow the basket
 * only on refresh.
 */
class BasketAdapter(
        private val basket: Basket,
        @Suppress("UNUSED_PARAMETER") orderChecker: OrderChecker,
        private val priceCalculator: PriceCalculator,
        @Suppress("UNUSED_PARAMETER") offerManager: SpecialOfferManager,
        private val listener: BasketItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The shown rows: the basket's CartItems, then PROMO_ROW while the basket has items. */
    private val rows = mutableListOf<Any>()
    /** The item rows' holders made so far, to bind the rows that stay in place again. */
    private val itemHolders = mutableListOf<ItemHolder>()

    /**
     * Rebuilds the rows from the basket. Animated, the rows that left are announced as removed
     * and the new ones as inserted, so the item animator slides them; the rows that stayed are
     * bound again. Otherwise the whole list is rebound.
     */
    fun refresh(animate: Boolean = true) {
        val newRows = buildRows()
        if (!animate) {
            rebuild(newRows)
            return
        }

        // Walking backwards keeps the indices of the rows not yet checked valid while rows are
        // removed.
        for (i in rows.indices.reversed()) {
            // Rows match by identity: a CartItem equal to a shown one but not the same object
            // counts as gone, and as new.
            if (newRows.none { it === rows[i] }) {
                rows.removeAt(i)
                notifyItemRemoved(i)
            }
        }
        // The survivors before any insert, since rows grows in the loop below.
        val kept = rows.toList()
        for ((i, row) in newRows.withIndex()) {
            if (kept.none { it === row }) {
                // Inserting at the new index lines rows up with newRows while the kept rows keep
                // their order. Example: rows [A, B], newRows [A, C, B] inserts C at 1.
                rows.add(i, row)
                notifyItemInserted(i)
            }
        }
        if (rows.size != newRows.size || rows.indices.any { rows[it] !== newRows[it] }) {
            // The kept rows changed order: there is nothing to slide, the list is rebuilt.
            rebuild(newRows)
            return
        }
        // A holder whose item left the list is sliding out; the others show kept rows.
        itemHolders.removeAll { holder -> rows.none { it === holder.item } }
        // Kept rows may show changed counts or prices, so their holders are bound again without a
        // change notification.
        for (holder in itemHolders) {
            holder.bind(holder.item!!)
        }
    }

    private fun rebuild(newRows: List<Any>) {
        rows.clear()
        rows.addAll(newRows)
        // notifyDataSetChanged makes every shown row bind again, so no holder is rebound here.
        itemHolders.clear()
        notifyDataSetChanged()
    }

    private fun buildRows(): List<Any> {
        val items: List<Any> = basket.getItems()
        // An empty basket gives no rows at all, not even the promo row.
        return if (items.isEmpty()) items else items + PROMO_ROW
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int {
        // The promo row is the one PROMO_ROW marker object, found by identity.
        return if (rows[position] === PROMO_ROW) TYPE_PROMO else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_PROMO) {
            PromoHolder(inflater.inflate(R.layout.item_basket_promo, parent, false))
        } else {
            ItemHolder(inflater.inflate(R.layout.item_basket, parent, false)).also { itemHolders.add(it) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            holder.bind(rows[position] as CartItem)
        }
    }

    private inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.basket_item_name)
        private val count: TextView = itemView.findViewById(R.id.basket_item_count)
        private val price: TextView = itemView.findViewById(R.id.basket_item_price)
        private val offers: TextView = itemView.findViewById(R.id.basket_item_offers)
        private val add: View = itemView.findViewById(R.id.basket_item_add)
        private val remove: View = itemView.findViewById(R.id.basket_item_remove)
        var item: CartItem? = null

        fun bind(item: CartItem) {
            // The item is kept so refresh can tell by identity whether this row stayed.
            this.item = item
            name.text = item.name
            count.text = item.count.toString()
            price.text = priceCalculator.calculatePrice(item).formatPrice()
            val descriptions = item.specialOffers.map { SpecialOfferManager.describeCartOffer(it) }
            offers.text = descriptions.joinToString("\n")
            offers.setVisible(descriptions.isNotEmpty())
            // Listeners are set again on each bind, so a reused holder reports its current item.
            add.setOnClickListener { listener.onItemAdded(item) }
            remove.setOnClickListener { listener.onItemRemoved(item) }
        }
    }

    /** The promo-code row; its progress bar shows while a code is being checked. */
    private inner class PromoHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ProgressView {
        private val code: EditText = itemView.findViewById(R.id.basket_promo_code)
        private val progress: View = itemView.findViewById(R.id.basket_promo_progress)

        /**
         * The apply listener is set once, as this row has no item to bind; the holder itself is
         * passed as the progress view.
         */
        init {
            itemView.findViewById<View>(R.id.basket_promo_apply).setOnClickListener {
                listener.onPromoCodeSubmitted(code.text.toString(), this)
            }
        }

        override fun showProgress() {
            progress.setVisible(true)
        }

        override fun hideProgress() {
            progress.setVisible(false)
        }
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_PROMO = 1
        /**
         * A private marker object, so no basket item can be taken for the promo row.
         */
        private val PROMO_ROW = Any()
    }
}
