/*
 * Each nextInt shifts the five state words down by one and builds the new last word from the old
 * first and last words. It then adds the Weyl addend, which grows by a fixed step on every call.
 * The constructor rejects an all-zero xorshift state and then discards 64 outputs.
 */
package random

import java.io.Serializable

/**
 * Xorwow generator: a five-word xorshift state combined with a Weyl sequence [addend].
 */
class XorWowRandom(seed1: Int, seed2: Int, seed3: Int, seed4: Int, seed5: Int, seed6: Int) : AbstractRandom(), Serializable {
    private var x = seed1
    private var y = seed2
    private var z = seed3
    private var w = seed4
    private var v = seed5
    private var addend = seed6

    init {
        if ((seed1 or seed2 or seed3 or seed4 or seed5) == 0) {
            throw IllegalArgumentException("Initial state must have at least one non-zero element.")
        }

        for (i in 0 until 64) {
            nextInt()
        }
    }

    /**
     * v is set to seed1.inv(), and either seed1 or its inverse is non-zero, so this constructor
     * never fails the init check.
     */
    public constructor(seed1: Int, seed2: Int) : this(
        seed1,
        seed2,
        0,
        0,
        seed1.inv(),
        (seed1 shl 10) xor (seed2 ushr 4)
    )

    public override fun nextBits(bitCount: Int): Int = takeUpperBits(nextInt(), bitCount)

    public override fun nextInt(): Int {
        var t = x
        t = t xor (t ushr 2)
        x = y; y = z; z = w
        val v0 = v
        w = v0
        t = t xor (t shl 1) xor v0 xor (v0 shl 4)
        v = t

        addend += 362437
        return t + addend
    }

    private companion object
}
