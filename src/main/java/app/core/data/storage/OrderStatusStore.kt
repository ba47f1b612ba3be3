package app.core.data.storage

enum class OrderStatus {
    NEW,
    DELIVERED,
}

/**
 * The status of the current order.
 */
object OrderStatusStore {
    /**
     * Starts as NEW on every process start; nothing here persists it.
     */
    var status = OrderStatus.NEW
}
