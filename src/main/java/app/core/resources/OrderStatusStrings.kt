/*
 * Maps each order status to its drawable. The when is exhaustive, so a new OrderStatus value fails
 * compilation until it gets an icon.
 */
package app.core.resources

import androidx.annotation.DrawableRes
import app.core.data.storage.OrderStatus
import by.NorneNo.MinskIpKlachekAn.R

object OrderStatusStrings {
    /**
     * The icon of the [status].
     */
    @DrawableRes
    fun getIcon(status: OrderStatus): Int = when (status) {
        OrderStatus.NEW -> R.drawable.ic_status_new
        OrderStatus.DELIVERED -> R.drawable.ic_status_delivered
    }
}
