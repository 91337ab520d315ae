/*
 * Feeds bytes to PngImageReader, a media3 Extractor, through in-memory extractor inputs. sniff
 * must accept the PNG and reject another header, and a full read must report image/png and pass
 * the whole file to the track as exactly one sample. The anonymous TrackOutput and ExtractorOutput
 * only record what the reader emits.
 */
package standalone

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import app.cache.png.PngImageReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class StoreInvokePngTest {
    /**
     * A small PNG kept inline as Base64, so the test needs no resource file.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    /**
     * Each read returns at most the requested length, then RESULT_END_OF_INPUT once every byte is
     * consumed. The input starts at position 0 with its length unset, so the reader cannot learn
     * the size up front.
     */
    private fun input(bytes: ByteArray): DefaultExtractorInput {
        var pos = 0
        val reader = DataReader { buffer, offset, length ->
            if (pos == bytes.size) C.RESULT_END_OF_INPUT
            else minOf(length, bytes.size - pos).also { bytes.copyInto(buffer, offset, pos, pos + it); pos += it }
        }
        return DefaultExtractorInput(reader, 0, C.LENGTH_UNSET.toLong())
    }

    @Test
    fun pngReaderSniffsAPngRejectsAJpegAndReadsTheFileAsOneSample() {
        val reader = PngImageReader()
        assertTrue(reader.sniff(input(png)))
        // Four bytes of another format must be rejected.
        assertFalse(reader.sniff(input(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()))))

        var mimeType: String? = null
        val data = ByteArrayOutputStream()
        val samples = mutableListOf<Int>()
        val track = object : TrackOutput {
            override fun format(format: Format) { mimeType = format.sampleMimeType }
            // Copies whatever the reader supplies and returns its count; a non-positive result
            // such as end of input is passed back without writing.
            override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
                val buffer = ByteArray(length)
                return input.read(buffer, 0, length).also { if (it > 0) data.write(buffer, 0, it) }
            }
            override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) = data.skipBytes(length)
            // Each committed sample contributes its size, so the list shows how many samples there
            // were.
            override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) { samples += size }
        }
        // The reader gets its output before read is called, so it has a track to write to.
        reader.init(object : ExtractorOutput {
            override fun track(id: Int, type: Int) = track
            override fun endTracks() {}
            override fun seekMap(seekMap: SeekMap) {}
        })
        val file = input(png)
        // read is called with a fresh PositionHolder each time until it reports end of input.
        while (reader.read(file, PositionHolder()) != Extractor.RESULT_END_OF_INPUT) Unit
        assertEquals("image/png", mimeType)
        // One sample the size of the whole file, with bytes equal to the input, shows the file is
        // passed through unchanged.
        assertEquals(listOf(png.size), samples)
        assertArrayEquals(png, data.toByteArray())
    }
}
