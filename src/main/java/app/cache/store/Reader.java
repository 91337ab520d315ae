/*
 * Its single method runs a p_2 block with an e_2 continuation and returns Object.
 */
package app.cache.store;

import Fd.p_2;
import vd.e_2;

public interface Reader {
	Object invoke(p_2 block, e_2 continuation);
}
