/*
 * Adds a getDefault to StoreBase that takes an e_2 continuation and returns Object.
 */
package app.cache.store;

import vd.e_2;

public interface ByteReader extends StoreBase {
	Object getDefault(e_2 continuation);
}
