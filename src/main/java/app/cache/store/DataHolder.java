/*
 * Exposes an h_2 data value plus a load that runs a p_2 block with an e_2 continuation.
 */
package app.cache.store;

import Fd.p_2;
import Sd.h_2;
import vd.e_2;

public interface DataHolder {
	h_2 getData();

	Object load(p_2 block, e_2 continuation);
}
