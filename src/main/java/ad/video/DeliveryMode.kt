package ad.video

/**
 * VAST MediaFile delivery: progressive files are downloaded before the ad is ready, streaming
 * ones are played from their URL.
 */
enum class DeliveryMode(val value: String) {
    Progressive("progressive"),
    Streaming("streaming");

    companion object {
        // VAST makes progressive the usual case, so an absent or unknown value reads as it.
        fun fromValue(value: String?): DeliveryMode =
            entries.firstOrNull { it.value.equals(value?.trim(), ignoreCase = true) } ?: Progressive
    }
}
