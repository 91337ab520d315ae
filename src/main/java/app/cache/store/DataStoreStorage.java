/*
 * Every operation except getFlow takes an e_2 continuation and returns Object, so callers invoke
 * them in the same way. getFlow returns an h_2 directly.
 */
package app.cache.store;

import Fd.l_2;
import Fd.p_2;
import Sd.h_2;
import vd.e_2;

/**
 * The storage layer underneath the data store.
 */
public interface DataStoreStorage {
	Object open(e_2 continuation);

	h_2 getFlow();

	Object writeData(p_2 block, e_2 continuation);

	Object getVersion(e_2 continuation);

	Object updateState(l_2 updater, e_2 continuation);
}
