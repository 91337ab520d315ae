/*
 * Adds to ByteReader a read of a single view object that takes an e_2 continuation.
 */
package app.cache.store;

import vd.e_2;

public interface ReadableByteReader extends ByteReader {
	Object read(Object view, e_2 continuation);
}
