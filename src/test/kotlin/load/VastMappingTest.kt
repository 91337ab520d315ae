/*
 * Checks the VAST pipeline end to end: toAdModel maps a decoded JSON creative config into an ad
 * model, parseVast reads a VAST document, and mapVastResponse joins the two into an ad whose
 * creatives, trackers and close settings are asserted. The first test feeds one linear creative
 * plus three companions and checks each resulting scene in order. The second feeds creatives with
 * nothing playable and checks which VastError the thrown VastException holds. The vast helper
 * wraps any Creative elements in one InLine ad that always carries an impression, a redirection
 * tracker and a scene-close tracker.
 */
package load

import ad.creative.config.AdCreative
import ad.creative.config.AdContext
import ad.creative.config.AdSettings
import ad.creative.config.BidResponse
import ad.creative.config.ClickThroughConfig
import ad.creative.config.EndCardDisplayMode
import ad.creative.config.LoadingStrategy
import ad.creative.config.MediaFile
import ad.error.VastError
import ad.error.VastException
import ad.video.DeliveryMode
import ads.mapVastResponse
import ads.parseVast
import ads.toAdModel
import app.ads.data.JsonAdLoader
import dto.AdModelDto
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.serialization.json.Json
import model.AbsoluteTracking
import model.Orientation
import model.PercentTracking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.CloseButtonType

/**
 * Runs under Robolectric so Android framework classes resolve on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class VastMappingTest {

    private fun vast(creatives: String) =
        """<VAST version="4.1"><Ad id="a"><InLine><Impression><![CDATA[http://t/imp]]></Impression>
           <Creatives>$creatives</Creatives>
           <Extensions><Extension type="redirection"><CustomTracking><Tracking event="r">http://t/redir</Tracking></CustomTracking></Extension>
           <Extension type="sceneClose"><CustomTracking><Tracking event="c">http://t/close</Tracking></CustomTracking></Extension></Extensions>
           </InLine></Ad></VAST>"""

    /**
     * One linear creative with six standard events and three progress events, one of whose offsets
     * is neither a time nor a percent. It also has two media files and an icon; the icon and the
     * skip offset are not asserted below.
     */
    private val linear = """<Creative id="v"><Linear skipoffset="00:00:05.250"><TrackingEvents>
        <Tracking event="creativeView">http://t/cv</Tracking><Tracking event="start">http://t/start</Tracking>
        <Tracking event="firstQuartile">http://t/q1</Tracking><Tracking event="midpoint">http://t/mid</Tracking>
        <Tracking event="thirdQuartile">http://t/q3</Tracking><Tracking event="complete">http://t/done</Tracking>
        <Tracking event="progress" offset="00:00:02">http://t/p2s</Tracking><Tracking event="progress" offset="10%">http://t/p10</Tracking>
        <Tracking event="progress" offset="soon">http://t/bad</Tracking></TrackingEvents>
        <VideoClicks><ClickThrough>http://store</ClickThrough><ClickTracking>http://t/click</ClickTracking></VideoClicks>
        <MediaFiles><MediaFile type="video/webm">http://m/a.webm</MediaFile><MediaFile delivery="streaming" type="video/mp4" bitrate="300">http://m/a.mp4</MediaFile></MediaFiles>
        <Icons><Icon width="20" height="30" duration="00:00:03" offset="00:00:01"><StaticResource>http://m/icon.png</StaticResource></Icon></Icons>
        </Linear></Creative>"""

    /**
     * Three companions: one with two resources of different priority, one marked as an end card
     * with a streamed HTML page and its own click-through, and a plain image.
     */
    private val companions = """<Creative id="c"><CompanionAds>
        <Companion id="script"><StaticResource priority="2">http://m/s.png</StaticResource><IFrameResource priority="1">http://m/s.js</IFrameResource></Companion>
        <Companion id="page" renderingMode="end-card"><HTMLResource delivery="stream">http://m/p.html</HTMLResource>
          <CompanionClickThrough>http://store2</CompanionClickThrough></Companion>
        <Companion id="image"><StaticResource>http://m/i.png</StaticResource></Companion>
        </CompanionAds></Creative>"""

    /**
     * Codes arrive as strings. The blank sponsored label, the unparsable close colour and the
     * empty creative entry must all decode without failing. The four creative entries are read by
     * index below.
     */
    private val config = """{"id":"b","price":3.0,"orientation":"1","sponsored":{"label":" ","clickLabel":"Get"},
        "ad":{"endCardMode":"2","creatives":[{"closeDelay":"7","loadingStrategy":"1","closeColor":"not-a-colour"},{},
        {"closeType":"3"},{"closeType":"3","ctaEnabled":"1"}]}}"""

    @Test
    fun mappersBuildTheScenesFromTheVastAndTheCreativeConfig() {
        // ignoreUnknownKeys lets the decoder skip JSON fields that AdModelDto does not declare.
        // The orientation code is expected to map to Landscape and the blank label to become null.
        val model = toAdModel(AdnAdPlacement.INTERSTITIAL, JsonAdLoader(Json { ignoreUnknownKeys = true }).decode<AdModelDto>(config))
        assertEquals(Orientation.Landscape, model.orientation)
        assertNull(model.sponsoredLabel)
        val first = model.adSlots.creativesConfig[0]
        // closeDelay "7" and loadingStrategy "1" come through as 7 and DownloadOnly. The CTA text
        // comes from sponsored.clickLabel, since no creative entry sets one.
        assertEquals(7, first.closeConfig.delay)
        assertEquals(LoadingStrategy.DownloadOnly, first.loadingStrategy)
        assertEquals("Get", first.ctaConfig.ctaText)
        // The second entry is empty, so DownloadOnly here is what a missing loadingStrategy
        // yields.
        assertEquals(LoadingStrategy.DownloadOnly, model.adSlots.creativesConfig[1].loadingStrategy)

        // BidResponse carries the mapped slots into mapVastResponse, so the creative configs above
        // meet the VAST creatives here.
        val ad = mapVastResponse(
            parseVast(vast(linear + companions)),
            BidResponse(model.adSlots, AdContext("b", 3.0), AdnAdPlacement.INTERSTITIAL, AdSettings(), null),
        )
        val video = ad.creatives[0] as AdCreative.VideoCreative
        // Of the two media files the streaming MP4 is chosen over the WebM, and its delivery
        // attribute and bitrate carry over.
        assertEquals("http://m/a.mp4", video.source)
        assertEquals(DeliveryMode.Streaming, video.deliveryType)
        assertEquals(300, video.videoMetadata!!.bitrate)
        // Quartiles and progress offsets become percent and time trackers; an unreadable offset is dropped.
        assertEquals(
            listOf(PercentTracking("http://t/mid", 50), PercentTracking("http://t/p10", 10),
                PercentTracking("http://t/q1", 25), PercentTracking("http://t/q3", 75), PercentTracking("http://t/start", 0)),
            video.tracking.percentTracking,
        )
        // creativeView sits at 0 ms and the 00:00:02 progress offset at 2000 ms. The percent list
        // above is ordered by URL, not by percent, so its equality also pins the mapper's output
        // order.
        assertEquals(listOf(AbsoluteTracking("http://t/cv", 0), AbsoluteTracking("http://t/p2s", 2000)), video.tracking.absoluteTracking)
        // The redirection extension's tracker ends up on the video's click-through, which is
        // expected to be the Basic kind.
        assertEquals(listOf("http://t/redir"), (video.clickThrough as ClickThroughConfig.Basic).redirectionTracking)
        val script = ad.creatives[1] as AdCreative.HtmlCreative
        // Between the static image at priority 2 and the iframe at priority 1, the priority-1
        // iframe is the file used.
        assertEquals(MediaFile.RemoteFile("http://m/s.js"), script.file)
        assertEquals(EndCardDisplayMode.Push, script.template.endCardDisplayMode)
        assertEquals(CloseButtonType.CountdownWithClose, script.template.closeConfig.type)
        val page = ad.creatives[2] as AdCreative.HtmlCreative
        // delivery="stream" on the HTML resource yields a StreamFile, and renderingMode="end-card"
        // flags the scene as an end card.
        assertEquals(MediaFile.StreamFile("http://m/p.html", true), page.file)
        assertTrue(page.isEndCard)
        // Unlike the script companion's Push, the end card is expected to show as a blur overlay
        // and to close by going to the store.
        assertEquals(EndCardDisplayMode.BlurOverlay, page.template.endCardDisplayMode)
        assertEquals(CloseButtonType.GoToStore, page.template.closeConfig.type)
        val image = ad.creatives[3] as AdCreative.ImageCreative
        // The image is the fourth and final creative, so it carries the last-creative flag; its
        // close button is a simple cross.
        assertTrue(image.isLastCreative)
        assertEquals(CloseButtonType.SimpleCross, image.template.closeConfig.type)
        // Impression and scene-close trackers are read at ad level, from the InLine element and
        // its sceneClose extension.
        assertEquals(listOf("http://t/imp"), ad.impressionTrackers)
        assertEquals(listOf("http://t/close"), ad.sceneCloseTrackers)
    }

    @Test
    fun vastWithoutUsableCreativesFails() {
        // Parsing sits inside the lambda, so a VastException from either step counts. The helper
        // returns the error the exception carries, and assertThrows fails the test if nothing is
        // thrown.
        fun error(creatives: String) = assertThrows(VastException::class.java) {
            val parsed = parseVast(vast(creatives))
            // AdModelDto() gives an all-default config, so only the VAST content decides which
            // error appears.
            mapVastResponse(parsed, BidResponse(toAdModel(AdnAdPlacement.REWARDED, AdModelDto()).adSlots,
                AdContext("b", 0.0), AdnAdPlacement.REWARDED, AdSettings(), null))
        }.error
        // An empty Creatives element yields NoCreativesError, a Linear with an empty MediaFiles
        // list yields NoMediaFileError, and a Companion with no resource yields
        // NoCompanionCreativesError.
        assertEquals(VastError.NoCreativesError, error(""))
        assertEquals(VastError.NoMediaFileError, error("""<Creative><Linear><MediaFiles/></Linear></Creative>"""))
        assertEquals(VastError.NoCompanionCreativesError, error("""<Creative><CompanionAds><Companion/></CompanionAds></Creative>"""))
    }
}
