package random

import java.util.Random

/**
 * Supplies a [java.util.Random] instance that is held per thread by a thread local.
 */
class ThreadLocalRandomSource(): PlatformRandom() {
    private val threadLocal = RandomThreadLocal()

    /**
     * Returns the Random that the thread local holds for the calling thread.
     */
    override fun getRandom(): Random = threadLocal.get()
}
