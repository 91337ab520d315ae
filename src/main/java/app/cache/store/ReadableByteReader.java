/*
 * Adds to ByteReader a read of a single view object that takes a continuation.
 */
package app.cache.store;

import kotlin.coroutines.Continuation;

public interface ReadableByteReader extends ByteReader {
	Object read(Object view, Continuation continuation);
}
