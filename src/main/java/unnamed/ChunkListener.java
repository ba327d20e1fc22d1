package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for holding a callback for an input stream read.
 * 
 */
public interface ChunkListener
{
	/**
	 * Receives the stream being read and a length, and may throw IOException.
	 */
	void onChunk(InputStream stream, int length) throws IOException;
}
