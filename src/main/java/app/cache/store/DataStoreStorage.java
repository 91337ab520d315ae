/*
 * Every operation except getFlow takes a continuation and returns Object, so callers invoke
 * them in the same way. getFlow returns a Flow directly.
 */
package app.cache.store;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.Continuation;

/**
 * The storage layer underneath the data store.
 */
public interface DataStoreStorage {
	Object open(Continuation continuation);

	Flow getFlow();

	Object writeData(Function2 block, Continuation continuation);

	Object getVersion(Continuation continuation);

	Object updateState(Function1 updater, Continuation continuation);
}
