package idm.tube.video.manager.helpers;

import android.content.Context;
import android.util.Log;

import idm.tube.video.manager.blogic.AppCommons;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The download store: a JSON object in AppCommons.JSON_FILE keyed by download id. Downloads end on
 * other threads, so every read and write holds the class lock.
 */
public class DbHelper implements IConstants {

	private static final String DEBUG_TAG = "DbHelper";

	/**
	 * Adds or replaces the entry of the given id. Every caller passes false for imported.
	 */
	public static synchronized void addEntryToDbFile(Context context, String id, String url, String status,
			String path, String filename, String audioExt, String size, boolean imported, String duration) {
		// Reads and rewrites the whole file; an existing id is replaced whole, not merged.
		try {
			// Text that is not valid JSON only logs here, and the file is left unchanged.
			JSONObject root = new JSONObject(readDbFile());
			JSONObject entry = new JSONObject();
			entry.put(JSON_DATA_LINK, url);
			entry.put(JSON_DATA_STATUS, status);
			entry.put(JSON_DATA_PATH, path);
			entry.put(JSON_DATA_FILENAME, filename);
			entry.put(JSON_DATA_EXT, audioExt);
			entry.put(JSON_DATA_SIZE, size);
			entry.put(JSON_DATA_FILEDURATION, duration);
			// org.json's put drops a key whose value is null, so null fields are absent from the
			// entry.
			root.put(id, entry);
			writeDbFile(root.toString());
		} catch (JSONException e) {
			Log.e(DEBUG_TAG, "addEntryToDbFile: " + e.getMessage());
		}
	}

	public static synchronized void removeEntryFromDbFile(String id) {
		try {
			JSONObject root = new JSONObject(readDbFile());
			// A missing id still rewrites the same content.
			root.remove(id);
			writeDbFile(root.toString());
		} catch (JSONException e) {
			Log.e(DEBUG_TAG, "removeEntryFromDbFile: " + e.getMessage());
		}
	}

	/**
	 * The file's text, or "{}" before the first entry.
	 */
	public static synchronized String readDbFile() {
		// A missing file and a read error both give an empty store.
		if (!AppCommons.JSON_FILE.exists()) {
			return "{}";
		}
		try {
			InputStream in = new FileInputStream(AppCommons.JSON_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			// Read and written as UTF-8, so non-ASCII file names survive.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "readDbFile: " + e.getMessage());
			return "{}";
		}
	}

	/**
	 * Holds no lock itself; it is called only from the synchronized methods above.
	 */
	private static void writeDbFile(String json) {
		try {
			OutputStream out = new FileOutputStream(AppCommons.JSON_FILE);
			try {
				out.write(json.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "writeDbFile: " + e.getMessage());
		}
	}
}
