/*
 * Fills the price breakdown view once, at construction, from the basket, the calculator and the
 * given total. show then puts that view in an AlertDialog whose two buttons report to the
 * listener.
 */
package app.client.ui.feature.basket.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.common.ui.dialogs.builder.DialogBuilderHost
import app.common.ui.dialogs.builder.show
import app.common.utils.formatPrice
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.domain.Basket
import com.norneno.domain.form.PriceCalculator
import common.app.extensions.setVisible

/**
 * The order's price breakdown: items total, discounts, delivery, the minimum order while it is not
 * reached, and the sum to pay.
 */
class PriceDetailsDialog(
        private val context: Context,
        basket: Basket,
        calculator: PriceCalculator,
        isPickup: Boolean,
        total: Double
) {
    interface Listener {
        fun onClose()

        fun onOpenMenu()
    }

    /**
     * Null until setListener is called; until then either button only closes the dialog, since
     * DialogBuilderHost closes it after the action.
     */
    private var listener: Listener? = null
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_price_details, null)

    init {
        val deliveryInfo = calculator.orderContext.deliveryInfo
        setLine(R.id.price_details_total, R.string.price_details_total, total)
        setLine(R.id.price_details_discount, R.string.price_details_discount, calculator.calculateDiscount(basket))
        setLine(R.id.price_details_delivery, R.string.price_details_delivery, deliveryInfo.deliveryPrice)
        // The delivery line is always filled but only shown when the order is not a pickup.
        view.findViewById<View>(R.id.price_details_delivery).setVisible(!isPickup)
        setLine(R.id.price_details_min_order, R.string.price_details_min_order, deliveryInfo.minOrderSum)
        // Shown only for delivery while the total is strictly below the minimum: total 15.00 with
        // minOrderSum 20.00 shows it, while a total of 20.00 hides it.
        view.findViewById<View>(R.id.price_details_min_order).setVisible(!isPickup && total < deliveryInfo.minOrderSum)
        setLine(R.id.price_details_to_pay, R.string.price_details_to_pay, calculator.calculate(basket, total))
    }

    private fun setLine(viewId: Int, textRes: Int, value: Double) {
        // The string resource takes one argument, the value with two decimals and a dot, so 12.5
        // becomes "12.50".
        view.findViewById<TextView>(viewId).text = context.getString(textRes, value.formatPrice())
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        DialogBuilderHost(context).show {
            setTitle(context.getString(R.string.price_details_title))
            setView(view)
            setPositiveButton(R.string.price_details_to_menu) { listener?.onOpenMenu() }
            setNegativeButton(R.string.price_details_close) { listener?.onClose() }
        }
    }
}
