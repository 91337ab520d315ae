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
import app.cache.store.ByteReader
import app.cache.store.DataHolder
import app.cache.store.DataMigration
import app.cache.store.DataStore
import app.cache.store.DataStoreStorage
import app.cache.store.ReadableByteReader
import app.cache.store.Reader
import app.cache.store.Serializer
import app.cache.store.Transform
import app.invoke.VarargCallable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlin.jvm.functions.FunctionN

@RunWith(RobolectricTestRunner::class)
class StoreInvokePngTest {
    @Test
    fun storeInterfacesHaveTheShapeOfTheDataStoreContractsTheyCopy() {
        // project interface -> androidx.datastore.core type, with the methods named differently
        val twins = mapOf(
            DataHolder::class.java to ("DataStore" to mapOf("load" to "updateData")),
            DataMigration::class.java to ("DataMigration" to mapOf()),
            Serializer::class.java to ("Serializer" to mapOf()),
            Transform::class.java to ("CorruptionHandler" to mapOf("apply" to "handleCorruption")),
            Reader::class.java to ("InitializerApi" to mapOf("invoke" to "updateData")),
            ByteReader::class.java to ("ReadScope" to mapOf("getDefault" to "readData")),
            ReadableByteReader::class.java to ("WriteScope" to mapOf("read" to "writeData")),
            DataStore::class.java to ("StorageConnection" to mapOf("getData" to "getCoordinator", "edit" to "readScope", "updateData" to "writeScope")),
            DataStoreStorage::class.java to ("InterProcessCoordinator" to mapOf(
                "getFlow" to "getUpdateNotifications", "updateState" to "lock", "writeData" to "tryLock", "open" to "incrementAndGetVersion")),
        )
        fun Class<*>.twin() = twins[this]?.let { "androidx.datastore.core." + it.first } ?: name
        for ((type, twin) in twins) {
            val core = Class.forName(type.twin())
            assertEquals(core.interfaces.map { it.name }, type.interfaces.map { it.twin() })
            val methods = type.declaredMethods.associateBy { twin.second[it.name] ?: it.name }
            assertEquals(core.declaredMethods.map { it.name }.toSet(), methods.keys)
            for (c in core.declaredMethods) {
                val m = methods.getValue(c.name)
                assertEquals("$type ${m.name}", (c.parameterTypes + c.returnType).map { it.name }, (m.parameterTypes + m.returnType).map { it.twin() })
            }
        }
    }

    @Test
    fun varargCallableIsAStdlibFunctionNTakingAnyArguments() {
        assertEquals(FunctionN::class.java.interfaces.toSet(), VarargCallable::class.java.interfaces.toSet())
        val count = object : VarargCallable {
            override val arity = -1
            override fun invokeWith(vararg args: Any?) = args.size
        }
        assertEquals(3, count.invokeWith(1, null, *arrayOf("x")))
    }

    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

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
        assertFalse(reader.sniff(input(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()))))

        var mimeType: String? = null
        val data = ByteArrayOutputStream()
        val samples = mutableListOf<Int>()
        val track = object : TrackOutput {
            override fun format(format: Format) { mimeType = format.sampleMimeType }
            override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
                val buffer = ByteArray(length)
                return input.read(buffer, 0, length).also { if (it > 0) data.write(buffer, 0, it) }
            }
            override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) = data.skipBytes(length)
            override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) { samples += size }
        }
        reader.init(object : ExtractorOutput {
            override fun track(id: Int, type: Int) = track
            override fun endTracks() {}
            override fun seekMap(seekMap: SeekMap) {}
        })
        val file = input(png)
        while (reader.read(file, PositionHolder()) != Extractor.RESULT_END_OF_INPUT) Unit
        assertEquals("image/png", mimeType)
        assertEquals(listOf(png.size), samples)
        assertArrayEquals(png, data.toByteArray())
    }
}
