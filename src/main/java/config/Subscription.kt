package config

/**
 * A stored subscription: a URL whose body lists share links (optionally Base64-encoded).
 * Imported profiles carry its id as their subscriptionId.
 */
data class Subscription(
    var id: String = "",
    var remarks: String = "",
    var url: String = "",
    var enabled: Boolean = true,
    var lastUpdated: Long = 0L
)
