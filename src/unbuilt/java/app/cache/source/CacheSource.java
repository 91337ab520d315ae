/*
 * Every hook has a default body, so implementers override only the ones they need. The two
 * Object-returning hooks take an e_2 continuation and forward to static helpers that ignore all
 * their arguments. The two long-returning hooks return f_2.b.c() whatever the key or position.
 */
package app.cache.source;

import H0.w_2;

import Z.f_2;

import vd.e_2;

/**
 * Optional source hooks; every method has a default that returns a zero value.
 */
public interface CacheSource {

	static Object defaultCachedLength(CacheSource source, long key, e_2 continuation) {
		return w_2.b(w_2.b.a());
	}

	static Object defaultStoreBytes(CacheSource source, long pos, long length, e_2 continuation) {
		return w_2.b(w_2.b.a());
	}

	default long readBytes(long key, long pos, int bytesRead) {
		return f_2.b.c();
	}

	default Object cachedLength(long key, e_2 continuation) {
		return defaultCachedLength(this, key, continuation);
	}

	default long retrieveBytes(long key, int pos) {
		return f_2.b.c();
	}

	default Object storeBytes(long pos, long length, e_2 continuation) {
		return defaultStoreBytes(this, pos, length, continuation);
	}
}
