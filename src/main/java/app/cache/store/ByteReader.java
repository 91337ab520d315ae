/*
 * Adds a getDefault to Closeable that takes a continuation and returns Object.
 */
package app.cache.store;

import androidx.datastore.core.Closeable;
import kotlin.coroutines.Continuation;

public interface ByteReader extends Closeable {
	Object getDefault(Continuation continuation);
}
