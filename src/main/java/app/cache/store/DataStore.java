/*
 * Extends StoreBase with a storage getter and two transform-taking updates, each of which suspends
 * on an e_2 continuation.
 */
package app.cache.store;

import Fd.p_2;
import Fd.q_2;
import vd.e_2;

public interface DataStore extends StoreBase {
	DataStoreStorage getData();

	Object edit(q_2 transform, e_2 continuation);

	Object updateData(p_2 transform, e_2 continuation);
}
