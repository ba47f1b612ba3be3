package app.client.data.store

import com.norneno.data.dto.location.DeliveryInfo
import com.norneno.data.dto.location.DeliveryZone
import com.norneno.data.dto.location.Organization

/**
 * The chosen city (organization), district and their delivery terms, kept in memory.
 */
object LocationStore {
    /**
     * Each value is null until set and lives only as long as the process.
     */
    var city: Organization? = null
    var district: DeliveryZone? = null
    var deliveryInfo: DeliveryInfo? = null
    var pickupAddress: String? = null
    var currency: String = ""
}
