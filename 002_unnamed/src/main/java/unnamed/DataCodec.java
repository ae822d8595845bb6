/*
 * Inflates a whole zlib buffer in one call with JZlib. All input is fed at once, and output is
 * drained through a 1 KB buffer into a growing stream until the end marker.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * Inflates zlib (deflate) compressed page data.
 */
public final class DataCodec {

	private DataCodec() {}

	/**
	 * Inflates data; throws IOException if data is not zlib compressed.
	 */
	public static byte[] decode(byte[] data) throws IOException {
		ZStream z = new ZStream();
		byte[] buffer = new byte[1024];
		// Initial capacity assumes a 4:1 ratio; the stream grows past it when needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		z.inflateInit();
		z.next_in = data;
		z.next_in_index = 0;
		z.avail_in = data.length;
		try {
			while (true) {
				z.next_out = buffer;
				z.next_out_index = 0;
				z.avail_out = buffer.length;
				int err = z.inflate(JZlib.Z_NO_FLUSH);
				// Output is copied before the result is checked, e.g. avail_out 224 means 800 new
				// bytes.
				out.write(buffer, 0, buffer.length - z.avail_out);
				if (err == JZlib.Z_STREAM_END) {
					break;
				}
				// Any other result, such as a buffer error on truncated input, ends in
				// IOException.
				if (err != JZlib.Z_OK) {
					throw new IOException("inflate: " + z.msg);
				}
			}
		} finally {
			// Releases inflater state on both success and failure.
			z.inflateEnd();
		}
		return out.toByteArray();
	}
}
