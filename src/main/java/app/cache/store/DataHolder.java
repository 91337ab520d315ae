/*
 * Exposes a Flow data value plus a load that runs a Function2 block with a continuation.
 */
package app.cache.store;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.Continuation;

public interface DataHolder {
	Flow getData();

	Object load(Function2 block, Continuation continuation);
}
