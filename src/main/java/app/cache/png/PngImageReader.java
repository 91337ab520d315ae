/*
 * Implements p_2 by forwarding each call to a single L_2 instance created with the object. The one
 * exception is release, which does nothing and so leaves the delegate untouched. Each
 * PngImageReader owns its own delegate and holds no other state.
 */
package app.cache.png;

import Q1.I_2;
import Q1.L_2;
import Q1.p_2;
import Q1.q_2;
import Q1.r_2;

import java.io.IOException;

/**
 * Extracts PNG images by delegating to an extractor that matches the two-byte
 * PNG signature 0x8950 and reports the image/png MIME type.
 */
public final class PngImageReader implements p_2 {

	private final L_2 delegate = new L_2(35152, 2, "image/png");

	@Override
	public void d(r_2 output) {
		delegate.d(output);
	}

	@Override
	public int f(q_2 input, I_2 seek) throws IOException {
		return delegate.f(input, seek);
	}

	@Override
	public boolean g(q_2 input) throws IOException {
		return delegate.g(input);
	}

	@Override
	public void release() {
	}

	@Override
	public void seek(long position, long timeUs) {
		delegate.seek(position, timeUs);
	}
}
