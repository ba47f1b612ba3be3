package com.norneno.domain.command

/** The client-info request: the path under the API's base url. */
class ClientInfoCommand {
    /**
     * A relative path with no leading slash, like "offers?..." in OfferLoader.
     */
    val path = "client"
}
