/*
 * Derives bounded ints and longs from nextBits and nextInt. Ranges whose size is a power of two
 * take exactly that many random bits. Other positive sizes draw non-negative values and reject the
 * final partial block so the modulo result stays uniform. Sizes too large for the type overflow
 * and are served by drawing whole values until one lands in range. The Default companion forwards
 * each call to one platform generator.
 */
package random

import java.io.Serializable
import platform.PlatformRuntime

/**
 * Random number generator built on an abstract [nextBits] method which should generate an integer with the given
 * number of random bits. The other methods derive their values from [nextBits] and [nextInt].
 */
public abstract class AbstractRandom {
    public abstract fun nextBits(bitCount: Int): Int

    public open fun nextFloat(): Float =
        nextBits(24) / (1 shl 24).toFloat()  // 24 random bits scaled into [0, 1)

    public abstract fun nextInt(): Int

    public open fun nextIntUntil(until: Int): Int = nextIntRange(0, until)

    public open fun nextIntRange(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        // until - from can overflow. A span of exactly 2^31 becomes Int.MIN_VALUE, which also
        // passes the power-of-two test, and any wider span becomes negative.
        val n = until - from
        return if (n > 0 || n == Int.MIN_VALUE) {
            // n and -n keeps only the lowest set bit, so it equals n only for powers of two: 8
            // gives 8, but 6 gives 2.
            if (n and -n == n) {
                val bitCount = fastLog2(n)
                val v = nextBits(bitCount)
                from + v
            } else {
                var bits: Int
                var value: Int

                // bits is a non-negative 31-bit draw. bits - value + (n - 1) drops below zero only
                // when bits lies in the final block holding fewer than n values, so such draws are
                // retried.
                do {
                    bits = nextInt().ushr(1)
                    value = bits % n
                } while (bits - value + (n - 1) < 0)
                from + value
            }
        } else {
            // Here the span exceeds Int.MAX_VALUE, so more than half of all ints fall in range and
            // each draw succeeds with better than even odds.
            while (true) {
                val rnd = nextInt()
                if (from <= rnd && rnd < until) return rnd
            }
        }


    }

    public open fun nextLong(): Long {
        return (nextInt().toLong() shl 32) + nextInt()
    }

    public open fun nextLongUntil(until: Long): Long = nextLongRange(0, until)

    public open fun nextLongRange(from: Long, until: Long): Long {
        checkRangeBounds(from, until)

        val n = until - from
        return if (n > 0) {
            val result: Long
            if (n and -n == n) {
                /*
                * The range holds a power of two number of values
                * */

                val part1 = n.toInt()
                val part2 = n.ushr(Int.SIZE_BITS).toInt()

                // n has a single set bit, and part1 != 0 means that bit lies in the lower word.
                // Masking with 0xffffffffL reads the drawn int as unsigned.
                result = if (part1 != 0) {
                    /* the range fits into the lower 32 bits */

                    val bitCount = fastLog2(part1)
                    val v = nextBits(bitCount)
                    v.toLong() and 0xffffffffL
                } else if (part2 == 1) {
                    /*
                    * A very rare case when n == 1 shl Int.SIZE_BITS
                    * */

                    nextInt().toLong() and 0xffffffffL
                } else {
                    /*
                    * n > 1 shl Int.SIZE_BITS
                    * */

                    val bitCount = fastLog2(part2)
                    val v = (nextBits(bitCount).toLong() shl Int.SIZE_BITS) + (nextInt().toLong() and 0xffffffffL)
                    v
                }
            } else {
                var bits: Long
                var value: Long

                do {
                    bits = nextLong().ushr(1)
                    value = bits % n
                } while (bits - value + (n - 1L) < 0L)
                result = value
            }

            from + result
        } else {
            // n <= 0 means the span exceeds Long.MAX_VALUE, so whole longs are drawn until one is
            // in range.
            while (true) {
                val rnd = nextLong()
                if (from <= rnd && rnd < until) return rnd
            }
        }
    }

    /**
     * Every override forwards to defaultImpl, so the companion never runs the derivation logic
     * above itself.
     */
    public companion object Default : AbstractRandom(), Serializable  {
        /** Platform default generator that the companion delegates to */
        private val defaultImpl: AbstractRandom = PlatformRuntime.implementations.defaultRandom()

        public override fun nextBits(bitCount: Int): Int {
            return defaultImpl.nextBits(bitCount)
        }

        public override fun nextFloat(): Float = defaultImpl.nextFloat()

        public override fun nextInt(): Int = defaultImpl.nextInt()

        public override fun nextIntUntil(until: Int): Int = defaultImpl.nextIntUntil(until)

        public override fun nextIntRange(from: Int, until: Int): Int = defaultImpl.nextIntRange(from, until)

        public override fun nextLong(): Long = defaultImpl.nextLong()

        public override fun nextLongUntil(until: Long): Long = defaultImpl.nextLongUntil(until)

        public override fun nextLongRange(from: Long, until: Long): Long = defaultImpl.nextLongRange(from, until)
    }

}
