/*
 * Combines a default value with stream reading and writing. Both stream methods take a
 * continuation and return Object. readFrom can throw CorruptionException and writeTo can throw
 * IOException.
 */
package app.cache.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.datastore.core.CorruptionException;
import kotlin.coroutines.Continuation;

/**
 * Reads and writes the stored value.
 */
public interface Serializer {
	Object getDefaultValue();

	/**
	 * Reads a value from the input stream; throws [CorruptionException] when the data
	 * cannot be read.
	 */
	Object readFrom(InputStream input, Continuation continuation) throws CorruptionException;

	/**
	 * Writes the value to the output stream.
	 */
	Object writeTo(Object t, OutputStream output, Continuation continuation) throws IOException;
}
