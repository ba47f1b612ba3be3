/*
 * The click listener is read when a row is clicked, so setClickListener works before or after
 * setItems.
 */
package app.common.ui.views.offers

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.cart.CartItem

/**
 * A vertical list of the items' names; a click on one gives that item to the click listener.
 */
class FreeItemChooserView(context: Context) : LinearLayout(context) {
    private var clickListener: ((CartItem) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun setItems(items: List<CartItem>) {
        // Clears the earlier rows, so repeated calls never stack lists; an empty list leaves the
        // view empty.
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (item in items) {
            val row = inflater.inflate(R.layout.item_free_item_chooser, this, false) as TextView
            row.text = item.name
            // Each row captures its own item, so a click reports that row's item.
            row.setOnClickListener { clickListener?.invoke(item) }
            addView(row)
        }
    }

    fun setClickListener(listener: (CartItem) -> Unit) {
        clickListener = listener
    }
}
