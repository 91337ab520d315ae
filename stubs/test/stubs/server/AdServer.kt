/*
 * Stand-in for the ad server, for tests and examples: a local HTTP server (the JDK's
 * com.sun.net.httpserver) on a free port. It records every request it receives, so a test can read
 * what the SDK sent, and answers each path from its routes: /events and /diagnostics take the
 * SDK's posts, /track/... takes tracker hits. More routes (ads, media) are added with route().
 * start() points the SDK at it through the adn.server.url system property.
 */
package stubs.server

import app.ads.core.NetworkConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class AdServer private constructor() : AutoCloseable {

    /** One request as the server got it. */
    class Request(val method: String, val path: String, val query: String?, val body: String)

    /** What a route answers. */
    class Answer(
        val status: Int,
        val body: ByteArray = ByteArray(0),
        val contentType: String = "application/json",
    ) {
        constructor(status: Int, body: String, contentType: String = "application/json") :
            this(status, body.toByteArray(), contentType)
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = CopyOnWriteArrayList<Request>()
    private val routes = LinkedHashMap<String, (Request) -> Answer>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** The ad answers and media (POST /ads, GET /media/...). */
    val ads = AdAnswers { url }

    init {
        route("/events") { Answer(204) }
        route("/diagnostics") { Answer(204) }
        route("/track/") { Answer(204) }
        ads.install(this)
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = Executors.newCachedThreadPool()
    }

    /**
     * Answers requests whose path starts with [pathPrefix]; the longest matching prefix wins.
     */
    fun route(pathPrefix: String, answer: (Request) -> Answer) {
        synchronized(routes) { routes[pathPrefix] = answer }
    }

    /** The requests received so far whose path starts with [pathPrefix], in arrival order. */
    fun received(pathPrefix: String): List<Request> = requests.filter { it.path.startsWith(pathPrefix) }

    /**
     * Waits until at least [count] requests under [pathPrefix] have arrived, then returns them all;
     * returns what arrived when [timeoutMillis] runs out.
     */
    fun awaitReceived(pathPrefix: String, count: Int = 1, timeoutMillis: Long = 5_000): List<Request> {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (received(pathPrefix).size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        return received(pathPrefix)
    }

    override fun close() {
        server.stop(0)
        (server.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
        if (System.getProperty(NetworkConfig.SERVER_URL_PROPERTY) == url) {
            System.clearProperty(NetworkConfig.SERVER_URL_PROPERTY)
        }
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val request = Request(
                method = it.requestMethod,
                path = it.requestURI.path,
                query = it.requestURI.rawQuery,
                body = it.requestBody.readBytes().decodeToString(),
            )
            requests.add(request)
            val route = synchronized(routes) {
                routes.entries.filter { (prefix, _) -> request.path.startsWith(prefix) }
                    .maxByOrNull { (prefix, _) -> prefix.length }?.value
            }
            val answer = route?.invoke(request) ?: Answer(404)
            if (answer.body.isEmpty()) {
                it.sendResponseHeaders(answer.status, -1)
            } else {
                it.responseHeaders.add("Content-Type", answer.contentType)
                it.sendResponseHeaders(answer.status, answer.body.size.toLong())
                it.responseBody.write(answer.body)
            }
        }
    }

    companion object {
        /**
         * Starts a server on a free local port and points the SDK at it.
         */
        fun start(): AdServer = AdServer().also {
            it.server.start()
            System.setProperty(NetworkConfig.SERVER_URL_PROPERTY, it.url)
        }
    }
}
