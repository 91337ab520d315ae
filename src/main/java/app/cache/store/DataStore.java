/*
 * Extends Closeable with a storage getter and two transform-taking updates, each of which suspends
 * on a continuation.
 */
package app.cache.store;

import androidx.datastore.core.Closeable;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.coroutines.Continuation;

public interface DataStore extends Closeable {
	DataStoreStorage getData();

	Object edit(Function3 transform, Continuation continuation);

	Object updateData(Function2 transform, Continuation continuation);
}
