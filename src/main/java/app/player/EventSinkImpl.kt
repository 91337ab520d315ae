/*
 * Implements EventSink, holding an image loader privately and declaring no members.
 */
package app.player

import app.ads.api.EventSink
import app.ads.image.ImageLoader

class EventSinkImpl(private val imageLoader: ImageLoader) : EventSink
