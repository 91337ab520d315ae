/*
 * Turns a bridge URI into a typed MRAID command. parse first asks CommandOrigin to classify the
 * URI and wraps external redirections as an open command. For MRAID URIs it flattens the query
 * into a string map, then picks a per-command parser by host. Each parser reads only its own keys
 * and returns null for malformed or missing values instead of throwing, so callers get either a
 * complete command or nothing.
 */
package playable.bridge

import android.net.Uri
import android.text.TextUtils
import io.adn.sdk.publisher.AdnClickElement

public sealed interface MraidCommand {
  public val name: String

  public val origin: CommandOrigin

  /**
   * The eventType field keeps the origin the parser found, while origin is fixed to MRAID for
   * every command, including external redirections.
   */
  public data class OpenCommand internal constructor(
    val eventType: CommandOrigin,
    val uri: Uri?,
    val clickedElement: AdnClickElement? = null,
  ) : MraidCommand {
    override val name: String = "open"
    override val origin: CommandOrigin = CommandOrigin.MRAID
  }

  public data class CloseCommand internal constructor(
    val eventType: CommandOrigin,
  ) : MraidCommand {
    override val name: String = "close"
    override val origin: CommandOrigin = CommandOrigin.MRAID
  }

  public data class ExpandCommand internal constructor(
    val uri: Uri?,
  ) : MraidCommand {
    override val name: String = "expand"
    override val origin: CommandOrigin = CommandOrigin.MRAID
  }

  public data class ResizeCommand internal constructor(
    val widthDp: Int,
    val heightDp: Int,
    val offsetX: Int,
    val offsetY: Int,
    val allowOffscreen: Boolean,
  ) : MraidCommand {
    override val name: String = "resize"
    override val origin: CommandOrigin = CommandOrigin.MRAID
  }

  public data class SetOrientationPropertiesCommand internal constructor(
    val allowOrientationChange: Boolean,
    val forceOrientation: ForceOrientation,
  ) : MraidCommand {
    override val name: String = "setOrientationProperties"
    override val origin: CommandOrigin = CommandOrigin.MRAID
  }

  public data class PlayVideoCommand internal constructor(
    val uri: Uri,
  ) : MraidCommand {
    override val name: String = "playVideo"
    override val origin: CommandOrigin = CommandOrigin.MRAID
  }

  public companion object CommandParser {
    /**
     * Returns null when the origin is not recognised or when an MRAID host is not one of the six
     * listed names.
     */
    public fun parse(uri: Uri): MraidCommand? {
      val eventType = CommandOrigin.parse(uri) ?: return null

      return when (eventType) {
        // External redirections keep the whole URI, query included, as the target.
        CommandOrigin.EXTERNAL_REDIRECTION -> OpenCommand(eventType = eventType, uri = uri)
        CommandOrigin.MRAID -> {
          val bundle = uri.parseQueryParams()

          when (uri.host) {
            "playVideo" -> bundle.parsePlayVideo()
            "expand" -> bundle.parseExpand()
            "resize" -> bundle.parseResize()
            "open" -> bundle.parseOpen(eventType)
            "close" -> CloseCommand(eventType)
            "setOrientationProperties" -> bundle.parseSetOrientationProperties()
            else -> null
          }
        }
      }
    }

    private const val INTEGER_OUT_OF_RANGE_ERROR_MESSAGE: String = "Integer parameter out of range: %s"

    private const val MIN_PARAM_RANGE: Int = -100_000

    private const val MAX_PARAM_RANGE: Int = 100_000

    /**
     * Repeated keys are joined with commas, so a=1&a=2 becomes "1,2", which parseInt later
     * rejects.
     */
    private fun Uri.parseQueryParams(): Map<String, String> =
      buildMap {
        queryParameterNames.forEach { name ->
          put(name, TextUtils.join(",", getQueryParameters(name)))
        }
      }

    private fun Map<String, String>.parseOpen(origin: CommandOrigin): OpenCommand? {
      // A missing or unparseable url still yields an OpenCommand with a null uri, and the click
      // element is read from the target URL's own query, not from the bridge URI.
      val uri = runCatching { get("url")?.let(Uri::parse) }.getOrNull()
      val clickedElement = runCatching { uri?.getQueryParameter("clickElement")?.let(::parseClickElement) }.getOrNull()

      return OpenCommand(eventType = origin, uri = uri, clickedElement = clickedElement)
    }

    private fun Map<String, String>.parseExpand(): ExpandCommand? {
      val uri = runCatching { get("url")?.let(Uri::parse) }.getOrNull()
      return ExpandCommand(uri = uri)
    }

    private fun Map<String, String>.parseSetOrientationProperties(): SetOrientationPropertiesCommand? {
      // Only the exact strings "true" and "false" are accepted here, and a forceOrientation that
      // ForceOrientation.parse cannot read also drops the command.
      val allowOrientationChange = get("allowOrientationChange")?.toBooleanStrictOrNull() ?: return null
      val forceOrientationString = get("forceOrientation")

      val forceOrientation = ForceOrientation.parse(text = forceOrientationString) ?: return null

      return SetOrientationPropertiesCommand(
        allowOrientationChange = allowOrientationChange,
        forceOrientation = forceOrientation,
      )
    }

    private fun Map<String, String>.parsePlayVideo(): PlayVideoCommand? {
      val uriParam = get("uri") ?: return null
      return runCatching { PlayVideoCommand(uri = Uri.parse(uriParam)) }.getOrNull()
    }

    private fun Map<String, String>.parseResize(): ResizeCommand? {
      // Width is parsed on its own, but a failure in any later field, including a range check, is
      // also caught below and turns the whole command into null.
      val width = runCatching { parseInt(get("width")) }.getOrElse { return null }

      return runCatching {
        ResizeCommand(
          widthDp = width.checkIntRange(min = 0),
          heightDp = parseInt(get("height")).checkIntRange(min = 0),
          offsetX = parseInt(get("offsetX")).checkIntRange(min = MIN_PARAM_RANGE),
          offsetY = parseInt(get("offsetY")).checkIntRange(min = MIN_PARAM_RANGE),
          allowOffscreen = parseBoolean(get("allowOffscreen")) ?: true,
        )
      }.getOrNull()
    }

    /**
     * Bounds are inclusive: sizes must lie in 0..100000 and offsets in -100000..100000, so
     * offsetX=-150000 throws while width=320 passes.
     */
    private fun Int.checkIntRange(
      min: Int,
      max: Int = MAX_PARAM_RANGE,
    ): Int =
      if (this !in min..max) {
        throw IllegalArgumentException(INTEGER_OUT_OF_RANGE_ERROR_MESSAGE.format(this))
      } else {
        this
      }

    private fun parseBoolean(value: String?): Boolean? =
      when (value) {
        "true" -> true
        "false" -> false
        else -> null
      }

    /**
     * Non-numeric text makes toInt throw, and callers catch that in runCatching.
     */
    private fun parseInt(value: String?): Int =
      value?.toInt(radix = 10) ?: throw IllegalArgumentException("Integer parameter is null")

    private fun parseClickElement(value: String?): AdnClickElement? =
      when (value) {
        AdnClickElement.MainMedia.key -> AdnClickElement.MainMedia
        AdnClickElement.Cta.key -> AdnClickElement.Cta
        else -> null
      }
  }
}
