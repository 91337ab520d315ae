/*
 * Turns a CorruptionException into an Object result, using an e_2 continuation.
 */
package app.cache.store;

import vd.e_2;

public interface Transform {
	Object apply(CorruptionException error, e_2 continuation);
}
