/*
 * Stand-in for the ad server's media files: the files its ads name, generated in code. The video
 * is a real, tiny MP4 (ISO BMFF, one 16x16 H.264 baseline frame coded as an I_PCM macroblock,
 * one second long); the image a real PNG; the end card an HTML page.
 */
package stubs.server

import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater

/**
 * Builds the served files in memory: mp4 and png are computed once on first use and then shared,
 * while html is rebuilt on each call around the given click URL. The PNG writes raw rows, deflates
 * them and wraps them in chunks that each carry a CRC of type and data. The video writes its
 * parameter sets and single frame with a bit writer into NAL units, stores the frame
 * length-prefixed as the one sample, and nests boxes sized from their contents. moov is built once
 * with offset zero to learn its size, so the sample's offset past ftyp, moov and the mdat header
 * is known.
 */
object Media {

    val mp4: ByteArray by lazy { buildMp4() }

    val png: ByteArray by lazy { buildPng(32, 32, 0x3366CC) }

    fun html(clickUrl: String): ByteArray = """
        <!DOCTYPE html>
        <html><head><meta name="viewport" content="width=device-width"></head>
        <body style="margin:0;background:#3366cc;color:#fff;font-family:sans-serif">
        <h1>Stand-in end card</h1><a id="cta" href="$clickUrl">Install</a>
        </body></html>
    """.trimIndent().toByteArray()

    // ---- PNG: signature, IHDR, one IDAT (8-bit RGB, filter 0 per row), IEND.
    private fun buildPng(width: Int, height: Int, rgb: Int): ByteArray {
        val raw = ByteArrayOutputStream()
        repeat(height) {
            raw.write(0)
            repeat(width) { raw.write(rgb shr 16); raw.write(rgb shr 8 and 0xFF); raw.write(rgb and 0xFF) }
        }
        val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
        val compressed = ByteArray(4096).let { it.copyOf(deflater.deflate(it)) }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val body = type.toByteArray() + data
            out.write(int32(data.size)); out.write(body)
            out.write(int32(CRC32().apply { update(body) }.value.toInt()))
        }
        chunk("IHDR", int32(width) + int32(height) + byteArrayOf(8, 2, 0, 0, 0))
        chunk("IDAT", compressed)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ---- H.264: bit writer with exp-Golomb codes and emulation prevention.
    private class Bits {
        private val bits = ArrayList<Int>()
        fun u(value: Int, count: Int) = apply { for (i in count - 1 downTo 0) bits += (value shr i) and 1 }
        fun ue(value: Int) = apply { val v = value + 1; val n = 32 - Integer.numberOfLeadingZeros(v); u(0, n - 1); u(v, n) }
        fun align() = apply { while (bits.size % 8 != 0) bits += 0 }
        fun trailing() = apply { bits += 1; align() }
        fun nal(header: Int): ByteArray {
            val rbsp = bits.chunked(8).map { byte -> byte.fold(0) { acc, b -> acc shl 1 or b } }
            val out = ByteArrayOutputStream().apply { write(header) }
            var zeros = 0
            for (b in rbsp) {
                if (zeros >= 2 && b <= 3) { out.write(3); zeros = 0 }
                out.write(b)
                zeros = if (b == 0) zeros + 1 else 0
            }
            return out.toByteArray()
        }
    }

    private val sps = Bits().u(66, 8).u(0xC0, 8).u(10, 8).ue(0).ue(0).ue(0).ue(0).ue(1).u(0, 1)
        .ue(0).ue(0).u(1, 1).u(1, 1).u(0, 1).u(0, 1).trailing().nal(0x67)

    private val pps = Bits().ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2)
        .ue(0).ue(0).ue(0).u(0, 1).u(0, 1).u(0, 1).trailing().nal(0x68)

    // IDR slice: first_mb 0, slice_type 7 (I), pps 0, frame_num, idr_pic_id, poc lsb, ref marking,
    // qp delta; then one I_PCM macroblock (mb_type 25): 256 luma and 2 x 64 chroma samples.
    private val idr = Bits().ue(0).ue(7).ue(0).u(0, 4).ue(0).u(0, 4).u(0, 1).u(0, 1).ue(0)
        .ue(25).align()
        .apply { repeat(256) { u(0x51, 8) }; repeat(64) { u(0x5A, 8) }; repeat(64) { u(0xF0, 8) } }
        .trailing().nal(0x65)

    // ---- MP4 boxes.
    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { acc, p -> acc + p }
        return int32(body.size + 8) + type.toByteArray() + body
    }

    private fun full(type: String, flags: Int, vararg parts: ByteArray) = box(type, int32(flags), *parts)

    private fun int32(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())
    private fun int16(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())
    private fun zeros(n: Int) = ByteArray(n)
    private val matrix = int32(0x10000) + zeros(12) + int32(0x10000) + zeros(12) + int32(0x40000000)

    private fun buildMp4(): ByteArray {
        val sample = int32(idr.size) + idr
        val ftyp = box("ftyp", "isom".toByteArray(), int32(512), "isomiso2avc1mp41".toByteArray())
        fun moov(chunkOffset: Int) = box(
            "moov",
            full("mvhd", 0, zeros(8), int32(1000), int32(1000), int32(0x10000), int16(0x100), zeros(10), matrix, zeros(24), int32(2)),
            box(
                "trak",
                full("tkhd", 3, zeros(8), int32(1), zeros(4), int32(1000), zeros(8), zeros(8), matrix, int32(16 shl 16), int32(16 shl 16)),
                box(
                    "mdia",
                    full("mdhd", 0, zeros(8), int32(1000), int32(1000), int16(0x55C4), zeros(2)),
                    full("hdlr", 0, zeros(4), "vide".toByteArray(), zeros(12), "VideoHandler\u0000".toByteArray()),
                    box(
                        "minf",
                        full("vmhd", 1, zeros(8)),
                        box("dinf", full("dref", 0, int32(1), full("url ", 1))),
                        box(
                            "stbl",
                            full(
                                "stsd", 0, int32(1),
                                box(
                                    "avc1", zeros(6), int16(1), zeros(16), int16(16), int16(16), int32(0x480000), int32(0x480000),
                                    zeros(4), int16(1), zeros(32), int16(0x18), int16(0xFFFF),
                                    box("avcC", byteArrayOf(1, 66, 0xC0.toByte(), 10, 0xFF.toByte(), 0xE1.toByte()), int16(sps.size), sps, byteArrayOf(1), int16(pps.size), pps),
                                ),
                            ),
                            full("stts", 0, int32(1), int32(1), int32(1000)),
                            full("stsc", 0, int32(1), int32(1), int32(1), int32(1)),
                            full("stsz", 0, int32(0), int32(1), int32(sample.size)),
                            full("stco", 0, int32(1), int32(chunkOffset)),
                        ),
                    ),
                ),
            ),
        )
        val moov = moov(ftyp.size + moov(0).size + 8)
        return ftyp + moov + box("mdat", sample)
    }
}
