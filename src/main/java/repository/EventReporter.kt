package repository

/**
 * Sends tracker URLs (fire and forget).
 */
interface EventReporter {
    fun send(urls: List<String>)
}
