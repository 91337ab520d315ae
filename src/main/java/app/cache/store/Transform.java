/*
 * Turns a CorruptionException into an Object result, using a continuation.
 */
package app.cache.store;

import androidx.datastore.core.CorruptionException;
import kotlin.coroutines.Continuation;

public interface Transform {
	Object apply(CorruptionException error, Continuation continuation);
}
