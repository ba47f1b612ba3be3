package app.client.data.store

/**
 * The last promo code the client entered, kept in memory.
 */
object PromoCodeStore {
    private var code: String? = null

    fun current(): String? {
        return code
    }

    /**
     * Saving null forgets the code; a later save replaces the previous one.
     */
    fun save(code: String?) {
        this.code = code
    }
}
