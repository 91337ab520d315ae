/*
 * Implements Extractor by forwarding each call to a single SingleSampleExtractor instance created with the object. The one
 * exception is release, which does nothing and so leaves the delegate untouched. Each
 * PngImageReader owns its own delegate and holds no other state.
 */
package app.cache.png;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

/**
 * Extracts PNG images by delegating to an extractor that matches the two-byte
 * PNG signature 0x8950 and reports the image/png MIME type.
 */
public final class PngImageReader implements Extractor {

	private final SingleSampleExtractor delegate = new SingleSampleExtractor(35152, 2, "image/png");

	@Override
	public void init(ExtractorOutput output) {
		delegate.init(output);
	}

	@Override
	public int read(ExtractorInput input, PositionHolder seek) throws IOException {
		return delegate.read(input, seek);
	}

	@Override
	public boolean sniff(ExtractorInput input) throws IOException {
		return delegate.sniff(input);
	}

	@Override
	public void release() {
	}

	@Override
	public void seek(long position, long timeUs) {
		delegate.seek(position, timeUs);
	}
}
