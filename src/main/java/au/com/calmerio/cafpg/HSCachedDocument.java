/*
 * Stores and reads text documents through HSSave, using the menu activity singleton as context and
 * path plus name as the key; also drains an input stream into a byte array.
 */
package au.com.calmerio.cafpg;

import au.com.calmerio.cafpg.save.HSSave;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Keeps copies of downloaded documents in the app's folder, for when the backend can't be reached.
 */
public class HSCachedDocument {

	public static void cacheDocumentWithNamePath(String name, String path, String text) {
		HashMap<String, Object> document = new HashMap<String, Object>();
		// The key is path and name joined with no separator, so readers must pass exactly the same
		// pair.
		document.put(path + name, text);
		HSSave.saveToSdCard(HSMenuActivity.getSingleton(), document);
	}

	/**
	 * Returns the cached text, or null when there is none.
	 */
	public static String getDocumentWithNamePath(String name, String path) {
		String text = HSSave.readFromFile(path + name, HSMenuActivity.getSingleton());
		// An empty stored text counts as no cache.
		return text.equals("") ? null : text;
	}

	public static byte[] isToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// Reads 8 KiB at a time until end of stream; the stream is left open for the caller.
		while ((read = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}
}
