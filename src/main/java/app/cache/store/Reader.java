/*
 * Its single method runs a Function2 block with a continuation and returns Object.
 */
package app.cache.store;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

public interface Reader {
	Object invoke(Function2 block, Continuation continuation);
}
