package com.norneno.domain.form

import com.norneno.data.dto.location.DeliveryInfo
import com.norneno.data.dto.location.DeliveryZone
import com.norneno.data.dto.location.Organization

/**
 * Where the order goes: the organization, the delivery zone and its delivery terms.
 */
class OrderContext(val organization: Organization, val deliveryZone: DeliveryZone, val deliveryInfo: DeliveryInfo)
