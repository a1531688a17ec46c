/*
 * Starts a download for an IDMItem and keeps its record in the JSON download store in step with
 * the task's lifecycle. One shared instance, built from the application context, picks the
 * download folder once and holds one IDlStartListener. startDownload skips an item whose final
 * file exists, or whose partial file exists with its name already in the store. Otherwise it
 * creates a DownloadTask keyed by the current time in milliseconds, stores the URL in preferences
 * and runs the task. The task listener writes the record as in progress, completed, paused or
 * failed, updates the shared DataMaps and asks the listener to refresh.
 */
package idm.tube.video.manager.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import idm.tube.video.manager.IDMApp;
import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.blogic.AppCommons;
import idm.tube.video.manager.blogic.DataMaps;
import idm.tube.video.manager.dl.DownloadTask;
import idm.tube.video.manager.dl.DownloadTaskListener;

import java.io.File;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadStartHandler implements IConstants {

	private Context context;

	private String defaultPath;

	private IDlStartListener listener;

	private static DownloadStartHandler _instance;

	private SharedPreferences videoinfo;

	/**
	 * Creates the shared instance on the first call only; later calls ignore their context. It
	 * keeps the application context rather than the caller's, so no activity is held alive.
	 */
	public static DownloadStartHandler getInstance(Context context) {
		if (_instance == null) {

			_instance = new DownloadStartHandler(context.getApplicationContext());
		}
		return _instance;
	}

	private DownloadStartHandler(Context context) {
		this.context = context;

		// Preferences file holding "<id>_link" entries that map a running download to its URL;
		// finishDownload removes the entry.
		videoinfo = context.getSharedPreferences(VIDEOINFO_NAME, Context.MODE_PRIVATE);

		assignPath();
	}

	public void setOnDownlUtilListener(IDlStartListener listener) {
		this.listener = listener;
	}

	/**
	 * Prefers an "IDM Video Manager" folder at the external storage root and creates it if needed;
	 * if it neither exists nor can be made, falls back to the public Downloads directory.
	 */
	private void assignPath() {
		File chooserFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/IDM Video Manager/");

		if (chooserFolder.exists()) {
			defaultPath = chooserFolder.getAbsolutePath();
		} else if (chooserFolder.mkdirs()) {
			defaultPath = chooserFolder.getAbsolutePath();
		} else {
			defaultPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		}
	}

	public File getPath() {
		return new File(defaultPath);
	}

	public void startDownload(final IDMItem video) {

		File path = getPath();
		// create download task listener
		DownloadTaskListener taskListener = new DownloadTaskListener() {

			@Override
			public void preDownload(DownloadTask task) {
				long downloadId = task.getDownloadId();

				String pathOfVideo = task.getAbsolutePath();
				String nameOfVideo = task.getFileName();
				String audioExt = task.getAudioExt();

				DataMaps.mNetworkSpeedMap.put(downloadId, 0L);

				// First record for this id: status in progress, with size "-" until the total is
				// known.
				DbHelper.addEntryToDbFile(
						DownloadStartHandler.this.context,
						String.valueOf(downloadId), 
						video._url, 
						JSON_DATA_STATUS_IN_PROGRESS,
						pathOfVideo, 
						nameOfVideo,
						audioExt,
						"-", 
						false,
						video._duration);

				if (listener != null)
					listener.onRefreshList();

				IDMApp.sequence.add(downloadId);
			}

			@Override
			public void updateProcess(DownloadTask task) {
			}

			@Override
			public void finishDownload(DownloadTask task) {
				long downloadId = task.getDownloadId();
				String pathOfVideo = task.getAbsolutePath();
				String nameOfVideo = task.getFileName();
				String audioExt = task.getAudioExt();
				String size = "-";
				try {
					long downloadTotalSize = task.getTotalSize();
					size = AppCommons.MakeSizeHumanReadable(downloadTotalSize, false);
				} catch (NullPointerException e) {
				}
				video._size = size;
				
				// Asks the media scanner to index the finished file. Its callback, run later,
				// fills in the duration from the content URI ("--:--" if null) and writes the
				// completed record again, while the write below records completion at once.
				AppCommons.scanMedia(
						context.getApplicationContext(),
						new String[] { pathOfVideo + File.separator
								+ nameOfVideo }, new String[] { "video/*" }, 
						new MediaScannerConnection.OnScanCompletedListener() {
							
							@Override
							public void onScanCompleted(String scannedPath, Uri uri) {
								try {
									video._duration = AppCommons.getFileDurationFromContentUri(uri, context.getContentResolver());
									if (video._duration == null)
										video._duration = "--:--";
								} catch (Exception e) {}
								
								DbHelper.addEntryToDbFile(
										DownloadStartHandler.this.context,
										String.valueOf(downloadId), 
										video._url,
										JSON_DATA_STATUS_COMPLETED,
										pathOfVideo,
										nameOfVideo, 
										audioExt, 
										video._size, 
										false,
										video._duration);
								
								if(listener!=null)listener.onRefreshList();
							}
						});
				
				// addToDB
				DbHelper.addEntryToDbFile(
						DownloadStartHandler.this.context, 
						String.valueOf(downloadId), 
						video._url, 
						JSON_DATA_STATUS_COMPLETED,
						pathOfVideo, 
						nameOfVideo, 
						audioExt, 
						size, 
						false,
						video._duration);
				
				if (listener != null)
					listener.onRefreshList();

				// Drops the URL entry written in startDownload, then every DataMaps entry for this
				// id.
				videoinfo.edit().remove(downloadId + "_link").commit();
				
				DataMaps.removeFromAllMaps(downloadId);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				long downloadId = task.getDownloadId();
				String nameOfVideo = task.getFileName();
				String pathOfVideo = task.getAbsolutePath();
				String audioExt = task.getAudioExt();

				String message = nameOfVideo + ": Download Failed";

				// With an error message, the toast shows the file name followed directly by that
				// message instead of the default text.
				if (error != null && error.getMessage() != null)
					message = nameOfVideo + error.getMessage();

				Toast.makeText(
						DownloadStartHandler.this.context, message,
						Toast.LENGTH_SHORT).show();

				// Stays paused unless the message names one of the listed HTTP client errors:
				// "http error code: 404" gives FAILED, "http error code: 500" stays PAUSED.
				String status = JSON_DATA_STATUS_PAUSED;
				String size = "-";

				if (error != null && error.getMessage() != null) {
					Pattern pattern = Pattern
							.compile("http error code: (400|403|404|405|410|411)");
					Matcher matcher = pattern.matcher(error.getMessage());
					if (matcher.find()) {
						status = JSON_DATA_STATUS_FAILED;
					}
				}

				// Size becomes readable downloaded + "/" + readable total + " (" + percent + "%)";
				// any NullPointerException here leaves it "-".
				try {
					Long bytesDownloaded = DataMaps.mDownloadSizeMap.get(downloadId);
					Long bytesTotal = DataMaps.mTotalSizeMap.get(downloadId);
					String progress = String.valueOf(DataMaps.mDownloadPercentMap
							.get(downloadId));
					String readableBytesDownloaded = AppCommons.MakeSizeHumanReadable(
							bytesDownloaded, false);
					String readableBytesTotal = AppCommons.MakeSizeHumanReadable(
							bytesTotal, false);
					String progressRatio = readableBytesDownloaded + "/" +
							readableBytesTotal;
					size = progressRatio + " (" + progress + "%" + ")";
				} catch (NullPointerException e) {
				}

				DbHelper.addEntryToDbFile(DownloadStartHandler.this.context,
						String.valueOf(downloadId), 
						video._url, 
						status,
						pathOfVideo,
						nameOfVideo, 
						audioExt, 
						size, 
						false,
						video._duration);

				if (listener != null)
					listener.onRefreshList();
			}
		};

		// created comlete file path in download folder
		String filenameComplete = video._fileName;
		// The final file and its partial ".download" file in the same folder, named as the task
		// names them.
		File dest = new File(path, DownloadTask.finalName(filenameComplete, video._ext));
		File destTemp = new File(path, dest.getName() + ".download");

		// Raw JSON text of the store, searched below as a plain substring, so any occurrence of
		// the file name counts.
		String previousJson = DbHelper.readDbFile();

		boolean blockDashboardLaunch = false;
		
		// Starts a task unless the final file exists, or a partial file exists and the store
		// mentions the name. Example: "a.mp4" present skips; only "a.mp4.download" present with
		// "a.mp4" in the store skips; a partial file unknown to the store starts a fresh task.
		if (!dest.exists() &&
				!(destTemp.exists() &&
				previousJson.contains(dest.getName()))) {
			
			long id = System.currentTimeMillis();
			try {
				DownloadTask dt = new DownloadTask(
						context, 
						id, 
						video._url, 
						filenameComplete,
						path.getAbsolutePath(),
						video._ext, 
						video._ext, 
						taskListener, false);
				
				videoinfo.edit().putString(id + "_link", video._url).commit();
				DataMaps.dtMap.put(id, dt);
				// From API 11, plain execute() runs AsyncTasks one after another, so the thread
				// pool is chosen to let downloads run side by side.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else
					dt.execute();
			} catch (MalformedURLException e) {
				// A malformed URL is only logged; blockDashboardLaunch stays false, so the list is
				// still shown.
				Log.e("DownloadOptionsActivity", "unable to start Download Manager -> " + e.getMessage());
			}
		} else {
			blockDashboardLaunch = true;
		}
		
		if (!blockDashboardLaunch) { 
			launchDashboardActivity();
		}
	}

	private void launchDashboardActivity() {
		if (listener != null) {
			listener.showList();
		}
	}
}
