package ad.creative.config

/**
 * A VAST companion or icon resource; the lowest [priority] is preferred.
 */
sealed class IconResource {
    abstract val url: String
    abstract val priority: Int

    data class ImageResource(override val url: String, override val priority: Int) : IconResource()

    data class HtmlResource(
        override val url: String,
        val kind: ResourceKind,
        override val priority: Int,
    ) : IconResource()

    data class ScriptResource(override val url: String, override val priority: Int) : IconResource()
}
