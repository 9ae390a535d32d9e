/*
 * Reads cached strings from files in an ACache folder inside the app's cache directory, one file
 * per key; get creates the folder before the cache is used.
 */
package DataBase;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A file cache in the app's cache directory: one file a key.
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	public String getAsString(String key) {
		File file = new File(cacheDir, key);
		// A missing file and a read error both return null.
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
