/*
 * Shared constants: the preferences file name, the keys and status values of the JSON download
 * records, and fixed strings for web requests. API reads the platform SDK level once, when the
 * interface is initialized.
 */
package idm.tube.video.manager.helpers;

import android.os.Build;

public interface IConstants {

	public static final int API = Build.VERSION.SDK_INT;

	public static final String VIDEOINFO_NAME = "idm_videoinfo";

	public static final String JSON_FOLDER = "idm";
	public static final String JSON_FILENAME = "idm.json";
	public static final String JSON_DATA_ID = "id";
	public static final String JSON_DATA_STATUS = "status";
	/**
	 * Values for the status key; DownloadStartHandler writes in progress, completed, paused and
	 * failed.
	 */
	public static final String JSON_DATA_STATUS_IN_PROGRESS = "IN_PROGRESS";
	public static final String JSON_DATA_STATUS_PAUSED = "PAUSED";
	public static final String JSON_DATA_STATUS_FAILED = "FAILED";
	public static final String JSON_DATA_STATUS_COMPLETED = "COMPLETED";
	public static final String JSON_DATA_STATUS_QUEUED = "QUEUED";
	public static final String JSON_DATA_STATUS_IMPORTED = "IMPORTED";
	public static final String JSON_DATA_EXT = "audio_ext";
	public static final String JSON_DATA_FILENAME = "filename";
	public static final String JSON_DATA_LINK = "url";
	public static final String JSON_DATA_SIZE = "size";
	public static final String JSON_DATA_PATH = "path";
	public static final String JSON_DATA_FILEDURATION = "duration";

	public static final String MOBILE_USER_AGENT = "Mozilla/5.0 (compatible; MSIE 10.0; Windows Phone 8.0; Trident/6.0; IEMobile/10.0; ARM; Touch; NOKIA; Lumia 920)";
			
	/**
	 * Search URL prefix; the query text is appended after its "q=" parameter.
	 */
	public static final String GOOGLE_SEARCH = "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=";
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
}
