/*
 * Turns VAST XML into a VastResponse in two passes: readTree builds a plain Node tree with the
 * pull parser, then parseVast walks it from the first Ad that has an InLine child. toLinear,
 * toCompanion and toIcon each map one element kind. They share toResources for resource lists and
 * parseOffset and parseTime for time values. A Node's text is appended across TEXT events and
 * trimmed by value(), so an absent or blank element reads as an empty string, which most readers
 * drop.
 */
package ads

import ad.creative.config.IconResource
import ad.creative.config.Offset
import ad.creative.config.ResourceKind
import ad.creative.config.VastCreative
import ad.creative.config.VastExtension
import ad.creative.config.VastIcon
import ad.creative.config.VastLinearTracking
import ad.creative.config.VastProgressTracking
import ad.creative.config.VastResponse
import ad.error.VastError
import ad.error.VastException
import ad.video.VideoMetadata
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Reads a VAST document (the `content` of the ad answer) into a [VastResponse]: the first
 * InLine ad's impressions, its creatives in document order (a Linear, and one Companion per
 * `<Companion>`), and its extensions. Malformed XML throws XmlPullParserException; a document
 * with no creative, or a Linear with no MediaFile, throws [VastException].
 */
internal fun parseVast(xml: String): VastResponse {
    // readTree already throws NoCreativesError when the root element is not VAST or the document
    // is empty.
    val root = readTree(xml)
    // Ad elements without InLine, such as wrappers, are skipped, and only the first InLine is
    // read; a later InLine ad contributes nothing.
    val inLine = root.all("Ad").firstNotNullOfOrNull { it.child("InLine") }
        ?: throw VastException(VastError.NoCreativesError)
    // Each Creative adds at most one Linear, followed by its companions, so document order is
    // kept; a Creative with neither adds nothing.
    val creatives = inLine.child("Creatives")?.all("Creative").orEmpty().flatMap { creative ->
        val id = creative.attrs["id"] ?: creative.attrs["adId"]
        listOfNotNull(creative.child("Linear")?.let { toLinear(id, it) }) +
            creative.child("CompanionAds")?.all("Companion").orEmpty().map { toCompanion(id, it) }
    }
    // The check runs after flattening, so Creatives that hold neither a Linear nor companions
    // still fail here.
    if (creatives.isEmpty()) throw VastException(VastError.NoCreativesError)
    return VastResponse(
        creatives = creatives,
        extensions = inLine.child("Extensions")?.all("Extension").orEmpty().map { ext ->
            VastExtension(name = ext.attrs["type"].orEmpty(), customEvents = ext.leafValues())
        },
        impressionTrackers = inLine.values("Impression"),
    )
}

private fun toLinear(id: String?, linear: Node): VastCreative.Linear {
    // MediaFiles with no URL text are dropped before the choice, so a Linear whose files are all
    // blank throws NoMediaFileError.
    val files = linear.child("MediaFiles")?.all("MediaFile").orEmpty().filter { it.value().isNotEmpty() }
    // The request asks for video/mp4, so such a file is preferred; else the first one.
    val file = files.firstOrNull { it.attrs["type"] == "video/mp4" } ?: files.firstOrNull()
        ?: throw VastException(VastError.NoMediaFileError)
    // When VideoClicks is absent, the click-through is null and the click tracking is empty.
    val clicks = linear.child("VideoClicks")
    // deliveryMode keeps the raw attribute string or null, and a bitrate that is not an integer
    // becomes null.
    return VastCreative.Linear(
        id = id,
        skipOffset = parseOffset(linear.attrs["skipoffset"]),
        mediaFileUrl = file.value(),
        deliveryMode = file.attrs["delivery"],
        clickThroughUrl = clicks?.child("ClickThrough")?.value(),
        clickTracking = clicks?.values("ClickTracking").orEmpty(),
        tracking = toTracking(linear.child("TrackingEvents")),
        icon = linear.child("Icons")?.child("Icon")?.let(::toIcon),
        videoMetadata = VideoMetadata(file.value(), file.attrs["type"], file.attrs["bitrate"]?.toIntOrNull()),
    )
}

/**
 * Event names match exactly and case-sensitively, so event="Start" fills no list; blank URLs are
 * kept here, unlike in Node.values.
 */
private fun toTracking(events: Node?): VastLinearTracking {
    val all = events?.all("Tracking").orEmpty()
    fun urls(event: String) = all.filter { it.attrs["event"] == event }.map { it.value() }
    return VastLinearTracking(
        creativeView = urls("creativeView"),
        start = urls("start"),
        firstQuartile = urls("firstQuartile"),
        midpoint = urls("midpoint"),
        thirdQuartile = urls("thirdQuartile"),
        complete = urls("complete"),
        mute = urls("mute"),
        unMute = urls("unmute"),
        pause = urls("pause"),
        resume = urls("resume"),
        rewind = urls("rewind"),
        skip = urls("skip"),
        closeLinear = urls("closeLinear"),
        progress = all.filter { it.attrs["event"] == "progress" }.mapNotNull { tracking ->
            parseOffset(tracking.attrs["offset"])?.let { VastProgressTracking(tracking.value(), it) }
        },
    )
}

/**
 * Only creativeView trackers are read from a Companion's TrackingEvents.
 */
private fun toCompanion(id: String?, companion: Node): VastCreative.Companion = VastCreative.Companion(
    id = companion.attrs["id"] ?: id,
    resources = toResources(companion),
    // VAST 4.1 marks an end card with renderingMode="end-card".
    type = companion.attrs["renderingMode"],
    clickThroughUrl = companion.child("CompanionClickThrough")?.value(),
    clickTracking = companion.values("CompanionClickTracking"),
    creativeViewTracking = companion.child("TrackingEvents")?.all("Tracking").orEmpty()
        .filter { it.attrs["event"] == "creativeView" }.map { it.value() },
)

/**
 * Returns null, leaving the Linear without an icon, when the Icon has no resource with text; a
 * missing or non-numeric width or height becomes 0.
 */
private fun toIcon(icon: Node): VastIcon? {
    val clicks = icon.child("IconClicks")
    return VastIcon(
        resource = toResources(icon).firstOrNull() ?: return null,
        widthPx = icon.attrs["width"]?.toIntOrNull() ?: 0,
        heightPx = icon.attrs["height"]?.toIntOrNull() ?: 0,
        clickThroughUrl = clicks?.child("IconClickThrough")?.value(),
        clickTracking = clicks?.values("IconClickTracking").orEmpty(),
        viewTracking = icon.values("IconViewTracking"),
        durationMillis = parseTime(icon.attrs["duration"]),
        offset = parseOffset(icon.attrs["offset"]),
    )
}

/**
 * Static resources are images, HTML resources pages and IFrame resources scripts. A resource's
 * `priority` attribute orders the alternatives (else its position does); its `delivery`
 * attribute "stream" leaves an HTML page to be loaded from its URL instead of downloaded.
 */
private fun toResources(parent: Node): List<IconResource> =
    parent.children.filter { it.value().isNotEmpty() }.mapIndexedNotNull { index, node ->
        val priority = node.attrs["priority"]?.toIntOrNull() ?: index
        // The default priority counts every child with text, not only resources, so for
        // [IconViewTracking, StaticResource] the image gets priority 1; any other element name
        // maps to null and is dropped.
        when (node.name) {
            "StaticResource" -> IconResource.ImageResource(url = node.value(), priority = priority)
            "HTMLResource" -> IconResource.HtmlResource(
                url = node.value(),
                kind = if (node.attrs["delivery"] == "stream") ResourceKind.STREAM else ResourceKind.DOWNLOAD,
                priority = priority,
            )
            "IFrameResource" -> IconResource.ScriptResource(url = node.value(), priority = priority)
            else -> null
        }
    }

/**
 * "HH:MM:SS" or "HH:MM:SS.mmm" gives an absolute offset in milliseconds, "n%" a percentage;
 * anything else gives null.
 */
private fun parseOffset(value: String?): Offset? {
    // Surrounding spaces are trimmed first, so " 25 %" gives Percent(25).
    val text = value?.trim() ?: return null
    // A non-integer percentage such as "12.5%" gives null, and values outside 0..100 are passed
    // through unchanged.
    if (text.endsWith("%")) return text.dropLast(1).trim().toIntOrNull()?.let { Offset.Percent(it) }
    return parseTime(text)?.let { Offset.Absolute(it) }
}

/**
 * Exactly three colon-separated parts are needed, so "00:05" gives null; "01:02:03.5" gives (3600
 * + 120) * 1000 + round(3500) = 3723500 ms.
 */
private fun parseTime(value: String?): Long? {
    val parts = value?.trim()?.split(":") ?: return null
    if (parts.size != 3) return null
    val hours = parts[0].toLongOrNull() ?: return null
    val minutes = parts[1].toLongOrNull() ?: return null
    val seconds = parts[2].toDoubleOrNull() ?: return null
    return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000)
}

/**
 * One element of the parsed tree; child returns the first match by name, and all returns every
 * match in document order.
 */
private class Node(val name: String, val attrs: Map<String, String>) {
    val children = mutableListOf<Node>()
    /**
     * Whitespace between child tags is appended here too, which is why value() trims it.
     */
    val text = StringBuilder()
    fun child(name: String) = children.firstOrNull { it.name == name }
    fun all(name: String) = children.filter { it.name == name }
    fun value() = text.toString().trim()
    /**
     * Keeps only non-empty texts, so blank tracker elements produce no URL.
     */
    fun values(name: String) = all(name).map { it.value() }.filter { it.isNotEmpty() }
    /**
     * Collects the non-empty texts of leaf descendants depth-first in document order; the text of
     * an element that has children is skipped.
     */
    fun leafValues(): List<String> = children.flatMap {
        if (it.children.isEmpty()) listOf(it.value()).filter(String::isNotEmpty) else it.leafValues()
    }
}

/**
 * open is the stack of unclosed elements: a start tag becomes a child of the top node, or the root
 * when the stack is empty, and is then pushed; an end tag pops it.
 */
private fun readTree(xml: String): Node {
    val parser = Xml.newPullParser()
    parser.setInput(StringReader(xml))
    val open = ArrayDeque<Node>()
    var root: Node? = null
    while (true) {
        when (parser.next()) {
            XmlPullParser.START_TAG -> {
                val node = Node(parser.name, (0 until parser.attributeCount).associate {
                    parser.getAttributeName(it) to parser.getAttributeValue(it)
                })
                open.lastOrNull()?.children?.add(node) ?: run { root = node }
                open.addLast(node)
            }
            // next() reports CDATA sections as TEXT, so a CDATA-wrapped URL is appended like plain
            // text; text outside any element is dropped.
            XmlPullParser.TEXT -> open.lastOrNull()?.text?.append(parser.text)
            XmlPullParser.END_TAG -> open.removeLast()
            // Reaching the end of the document is the only way out of the loop.
            XmlPullParser.END_DOCUMENT -> return root?.takeIf { it.name == "VAST" }
                ?: throw VastException(VastError.NoCreativesError)
        }
    }
}
