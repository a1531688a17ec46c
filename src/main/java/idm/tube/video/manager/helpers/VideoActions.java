/*
 * Carries out the commands a BrowserActivity offers on one video item: play, share, pause, resume,
 * rename, remove from the list and delete. The actions that change state follow the same order:
 * change the file on disk or the DownloadTask held in DataMaps.dtMap, write the item's new status
 * with DbHelper.addEntryToDbFile or drop its entry, then call UpdateVideoListBuilder.refreshlist
 * so the list shows the change. The private preferences file "idm_videoinfo" keeps each item's
 * download link under the key id + "_link". Resume reads that link, and finishing a download,
 * deleting an unfinished one or removing an item clears it. Rename, remove and delete ask the user
 * first in a dialog, and delete does its disk work in an AsyncTask that reports back with a toast.
 */
package idm.tube.video.manager.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import idm.tube.video.manager.IDMApp;
import idm.tube.video.manager.R;
import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.blogic.AppCommons;
import idm.tube.video.manager.blogic.DataMaps;
import idm.tube.video.manager.blogic.NetworksMngr;
import idm.tube.video.manager.dl.DownloadTask;
import idm.tube.video.manager.dl.DownloadTaskListener;
import idm.tube.video.manager.ui.BrowserActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Iterator;

/**
 * Represents actions that could be done on a video item over the gui. I.e in {@linkplain BrowserActivity}.
 */
public class VideoActions  implements IConstants{
	
	/**
	 * Item data stored by item id, for example the link of item 42 under "42_link".
	 */
	private SharedPreferences videoinfo;
	/**
	 * Activity used as the Context for dialogs, toasts, intents, string resources and preferences.
	 */
	private BrowserActivity sDashboard;
	private static final String DEBUG_TAG = "VideoClickListener";
	
	private static  VideoActions _instance;
	
	/**
	 * Each call builds a new instance bound to the given activity and overwrites _instance, so no
	 * earlier instance is reused.
	 */
	public static VideoActions getInstance(BrowserActivity mDashboard) {
		_instance = new VideoActions(mDashboard);
		return _instance;
	}
	
	private VideoActions(BrowserActivity mDashboard) {
		sDashboard = mDashboard;
		videoinfo = sDashboard.getSharedPreferences("idm_videoinfo",
				Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Play a video file with any video player available 
	 * @param in video file to play
	 */
	public void openVideoIntent(File in) {
		// A missing file is silently ignored: no chooser and no message.
		if (in.exists()) {
			Intent openIntent = new Intent(Intent.ACTION_VIEW);
			// A file Uri with the wildcard video type lets the chooser offer every app that
			// declares it plays video.
			openIntent.setDataAndType(Uri.fromFile(in), "video/*");
			sDashboard.startActivity(Intent.createChooser(openIntent,
					"Play with..."));
		}
	}
	
	/**
	 * Pauses an active download
	 * @param currentItem 
	 */
	public void pause(IDMItem currentItem){
		String itemID=currentItem.getId();
		// The id must be a decimal number; a non-numeric id throws NumberFormatException before
		// anything is cancelled or written.
		long itemIDlong = Long.parseLong(itemID);
		try {
			// If this id has no task but other tasks are running, every task in dtMap is
			// cancelled, so pausing an unknown item stops all downloads.
			if (DataMaps.dtMap.containsKey(itemIDlong)) {
				DownloadTask dt =DataMaps.dtMap.get(itemIDlong);
				dt.cancel();
			} else {
				if (DataMaps.dtMap.size()>0) {
					AppCommons.logger("w","pauseresume: id not found into 'dtMap'; canceling all tasks",DEBUG_TAG);
					Iterator<DownloadTask> iterator= DataMaps.dtMap.values().iterator();
					while(iterator.hasNext()) {
						DownloadTask dt=iterator.next();
						dt.cancel();
					}
				}
			}
		} catch (NullPointerException e) {
			// A NullPointerException, such as from a null task in the map, is only logged, and the
			// PAUSED status is still written below.
			Log.e(DEBUG_TAG, "dt.cancel() @ pauseresume: " + e.getMessage());
		}
		// JSON file
		DbHelper.addEntryToDbFile(sDashboard, itemID, currentItem._url, "PAUSED", currentItem._localPath, currentItem._fileName,currentItem._ext, currentItem._size,false,currentItem._duration);
		// The item's notification is passed to NotificationMananger.remove together with the
		// paused status text.
		NotificationMananger.get().remove(itemIDlong,R.string.idm_status_paused, currentItem._fileName);
		UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
	}
	
	/**
	 * Resume an active download on user's request
	 * @param currentItem
	 */
	public void resume(IDMItem currentItem) {
		// When offline only the toast is shown; the list refresh further down sits inside the else
		// and is skipped too.
		if(!NetworksMngr.isNetworkAvailable(sDashboard)){
			Toast.makeText(sDashboard, "No Internet  Available\n Please check your Internet", Toast.LENGTH_LONG).show();
		}else{
		String itemID=currentItem.getId();
		long itemIDlong = Long.parseLong(itemID);
		// Without a saved link no task is started, and only the list is refreshed.
		String link = videoinfo.getString(itemID + "_link", null);
		if (link != null) {
			DownloadTaskListener dtl = new DownloadTaskListener() {
				@Override
				public void preDownload(DownloadTask task) {
					long ID = task.getDownloadId();
					AppCommons.logger("d","__preDownload on ID: " + ID, DEBUG_TAG);
					// The speed entry for this id starts at 0 and is cleared again by
					// DataMaps.removeFromAllMaps when the download finishes.
					DataMaps.mNetworkSpeedMap.put(ID, 0L);
					DbHelper.addEntryToDbFile(sDashboard, String.valueOf(ID), currentItem._url, "IN_PROGRESS", currentItem._localPath, currentItem._fileName,currentItem._ext, currentItem._size,false,currentItem._duration);
					IDMApp.sequence.add(ID);
				}

				@Override
				public void updateProcess(DownloadTask task) {
				}

				// COMPLETED is written twice: right away with the item's own extension and
				// duration, and later from the media scan callback with the task's audio extension
				// and the duration read from the scanned Uri.
				@Override
				public void finishDownload(DownloadTask task) {
					long ID = task.getDownloadId();
					String nameOfVideo = task.getFileName();
					String pathOfVideo = task.getAbsolutePath();
					String aExt = task.getAudioExt();
					AppCommons.logger("d","__finishDownload on ID: " + ID, DEBUG_TAG);
					long downloadTotalSize = task.getTotalSize();
					// The same readable size string goes onto the item and into both COMPLETED
					// entries.
					String size = AppCommons.MakeSizeHumanReadable(downloadTotalSize, true);
					currentItem._size = size;
					
					AppCommons.scanMedia(sDashboard.getApplicationContext(), new String[] { pathOfVideo+ File.separator + nameOfVideo},new String[] { "video/*" },
					new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path,Uri uri) {
									try {
										// Any exception while reading the duration is swallowed
										// and leaves _duration unchanged; a null result becomes
										// "--:--".
										currentItem._duration = AppCommons.getFileDurationFromContentUri(uri,sDashboard.getContentResolver());
										if (currentItem._duration == null) currentItem._duration = "--:--";
									} catch (Exception e) {
									}
									
									DbHelper.addEntryToDbFile(sDashboard, String.valueOf(ID), currentItem._url, "COMPLETED", currentItem._localPath, currentItem._fileName, aExt, size,false,currentItem._duration);
									if(UpdateVideoListBuilder.getInstance(sDashboard)!=null){
										UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
									}
								}
							});
					
					DbHelper.addEntryToDbFile(sDashboard, String.valueOf(ID), currentItem._url, "COMPLETED", currentItem._localPath, currentItem._fileName, currentItem._ext, size,false,currentItem._duration);
					UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
					// With the link gone, a later resume on this id finds nothing and starts no
					// task.
					videoinfo.edit().remove(String.valueOf(ID) + "_link").apply();
					DataMaps.removeFromAllMaps(ID); // remove from speed, size, etc maps
				}

				@Override
				public void errorDownload(DownloadTask task,Throwable error) {
					String nameOfVideo = task.getFileName();
					long ID = task.getDownloadId();
					AppCommons.logger("w","__errorDownload on ID: " + ID, DEBUG_TAG);
					// The instanceof test already excludes null. For an Exception the file name
					// reported by the task is stored and no refresh happens here; for any other
					// Throwable or null the item's own name is stored and the list is refreshed.
					if (error != null && error instanceof Exception) {
						DbHelper.addEntryToDbFile(sDashboard, String.valueOf(ID), currentItem._url, "FAILED", currentItem._localPath, nameOfVideo, currentItem._ext, currentItem._size,false,currentItem._duration);
					} else {
						DbHelper.addEntryToDbFile(sDashboard, String.valueOf(ID), currentItem._url, "FAILED", currentItem._localPath, currentItem._fileName, currentItem._ext, currentItem._size,false,currentItem._duration);
						UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
					}

				}
			};
			try {
				// The item's _ext is passed for both extension arguments. The task goes into dtMap
				// under the item id before it starts, so pause and doDelete can find it and cancel
				// it.
				DownloadTask dt=new DownloadTask(sDashboard, itemIDlong, link, currentItem._fileName, currentItem._localPath, currentItem._ext, currentItem._ext,dtl,false);
				DataMaps.dtMap.put(itemIDlong,dt);
				// On HONEYCOMB and later, the thread pool executor lets several downloads run at
				// once instead of one after another on the serial default executor.
				if (API >= Build.VERSION_CODES.HONEYCOMB){
					dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					dt.execute();
				}
			} catch (MalformedURLException e) {
				// If the link is rejected as a malformed URL, nothing runs and the item is
				// recorded as PAUSED.
				DbHelper.addEntryToDbFile(sDashboard, String.valueOf(itemIDlong), currentItem._url, "PAUSED", currentItem._localPath, currentItem._fileName, currentItem._ext, currentItem._size,false,currentItem._duration);
				Log.e(DEBUG_TAG, "unable to start Download Manager -> "+ e.getMessage());
			}
		 }
		UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
		}
	}
	
	/**
	 * Rename an existing video file
	 * @param currentItem
	 */
	public void rename(IDMItem currentItem) {
		// The dialog field is filled in with the current name, and the rename happens only when OK
		// is pressed.
		AlertDialog.Builder adb= new AlertDialog.Builder(sDashboard);
		//Input file name
		final View inputFilename= LayoutInflater.from(sDashboard).inflate(R.layout.dialog_input, null);
		final TextView userFilename=(TextView) inputFilename.findViewById(R.id.et_input_filename);
		userFilename.setText(currentItem._fileName);
		adb.setView(inputFilename);
		adb.setTitle("New File Name");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				  //The new file name
				  String input=userFilename.getText().toString();
				  //file to rename
				  File in= new File(currentItem._localPath,currentItem._fileName);
				  //file refering to the new path
				  File renamed= new File(currentItem._localPath,input);
				  // The whole file name, as the dialog shows it, is edited. An unchanged name does
				  // nothing on disk.
				  if(!currentItem._fileName.equals(input)){
					// The new file stays in _localPath. If renameTo returns false, only an error
					// is logged, and the item and database keep the old name.
					if(in.renameTo(renamed)){
						 currentItem._fileName=input;
						 // The entry is rewritten under the same id with the new name and the
						 // unchanged status.
						 DbHelper.addEntryToDbFile(sDashboard, currentItem._id, currentItem._url, currentItem.status, currentItem._localPath, input,currentItem._ext, currentItem._size,false,currentItem._duration);
						 //Notify MediaStore
						 if(in != null) {
								// The media entry of the old path is removed and the new path is
								// scanned, so the media store lists the renamed file; the scan
								// callback does nothing.
								String mediaUriString = AppCommons.getContentUriFromFile(in,sDashboard.getContentResolver());
								AppCommons.removeFromMediaStore(sDashboard, in, mediaUriString);
							}
						 AppCommons.scanMedia(sDashboard, new String[]{renamed.getAbsolutePath()}, new String[]{"video/*"},
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path,
									Uri uri) {
								}
							}
						);
						 UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
						 AppCommons.logger("d","'"+in.getName()+"' renamed to '"+input+"'", DEBUG_TAG);
					}else{
					 	Log.e(DEBUG_TAG,"'"+in.getName()+"' NOT renamed");
					}
				  }else{
					  AppCommons.logger("w","DowloadingActivity#rename -> Same name used", DEBUG_TAG);
				  }
				  //Hide KeyBoard
				  InputMethodManager imm=(InputMethodManager) sDashboard.getSystemService(Context.INPUT_METHOD_SERVICE);
				  // The keyboard is hidden after every OK, whether or not a rename took place.
				  imm.hideSoftInputFromWindow(userFilename.getWindowToken(), 0);
			 }
		});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AppCommons.secureShowDialog(sDashboard, adb);
		
	}
	
	/**
	 * Share an existing video file with other apps
	 * @param currentItem
	 */
	public void send(IDMItem currentItem) {	
		// Unlike openVideoIntent, this does not check that the file exists before offering the
		// share chooser.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("video/*");
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentItem._localPath,currentItem._fileName)));
	    sDashboard.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * Remove a the visual representation of a video from the GUI
	 * @param currentItem
	 */
	public void removeFromDashboard(final IDMItem currentItem) {
		// On OK only the database entry and the saved link are removed; the file on disk and any
		// running task are left as they are, unlike delete.
		AlertDialog.Builder rem= new AlertDialog.Builder(sDashboard);
		rem.setTitle(currentItem._fileName);
		rem.setMessage("Confirm you want to remove this video?");
		rem.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   DbHelper.removeEntryFromDbFile(currentItem._id);
				   UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
				   Toast.makeText(sDashboard,sDashboard.getString(R.string.action_remove_video_done, currentItem._fileName) , Toast.LENGTH_LONG).show();
				   videoinfo.edit().remove(currentItem._id + "_link").apply();
				   }
				  });
		rem.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			   }
			  });
		AppCommons.secureShowDialog(sDashboard, rem);
	}
	
	
	/**
	 * Delete a video file from the GUI and the disk
	 * @param currentItem
	 */
	public void delete(final IDMItem currentItem) {
		// After OK the deletion runs in AsyncDelete on a background thread, not on the UI thread.
		AlertDialog.Builder del= new AlertDialog.Builder(sDashboard);
		del.setTitle(currentItem._fileName);
		del.setMessage("Confirm you want to delete this video?");
		del.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   new AsyncDelete().execute(currentItem);
				  }
				});
		del.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {}});
		AppCommons.secureShowDialog(sDashboard, del);
	}
	
	/**
	 * Asynchronouse delete task
	 * 
	 */
	private class AsyncDelete extends AsyncTask<IDMItem, Void , Boolean> {

		/**
		 * Both fields are set in doInBackground and read in onPostExecute, so each AsyncDelete
		 * instance handles exactly one item.
		 */
		File mFile;
		IDMItem mItem;

		@Override
		protected void onPreExecute() {
			// The in-progress flag is set before the work starts and cleared in onPostExecute
			// after the toast.
			AppCommons.setAnyAsyncTaskInProgress(sDashboard, true);
		}

		@Override
		protected Boolean doInBackground(IDMItem... item) {
			mItem = item[0];
			mFile = new File(mItem._localPath, mItem._fileName);
			// Passing true also removes the database entry, but only if the file removal
			// succeeded.
			return doDelete(mItem, mFile, true);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				notifyDeletionOk(mItem, mFile);
			} else {
				notifyDeletionUnsuccessful(mItem, mFile);
			}
			AppCommons.setAnyAsyncTaskInProgress(sDashboard, false);
		}
	}
	
	
	/**
	 * Notify user that video deletion with <code>fileToDel</code> related to <code>item</code> was unsuccessful.
	 * 
	 * @param item
	 * @param fileToDel
	 */
	public void notifyDeletionUnsuccessful(IDMItem item, File fileToDel) {
		Toast.makeText(sDashboard,sDashboard.getString(R.string.action_delete_video_failed_msg, item._fileName), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Notify user that video deletion with <code>fileToDel</code> related to <code>item</code> was successful.
	 * 
	 * @param item
	 * @param fileToDel
	 */
	public void notifyDeletionOk(IDMItem item, File fileToDel) {
		Toast.makeText(sDashboard,sDashboard.getString(R.string.action_delete_video_done, item._fileName), Toast.LENGTH_LONG).show();
		try {
			// A non-numeric id or any failure while removing the notification is ignored, because
			// the file is already deleted by then.
			NotificationMananger.get().removeNotification(Long.parseLong(item._id));
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Removes the video file from the disk and removes entity from the json file if <code>removeFromJsonAlso<code> is true.
	 * 
	 * @param item to delete
	 * @param fileToDel file to delete
	 * @param removeFromJsonAlso indicates if the entity should be removed from the json file
	 * @return the result of the operation
	 */
	private boolean doDelete(IDMItem item, File fileToDel,boolean removeFromJsonAlso) {
		AppCommons.logger("v","----------> BEGIN delete", DEBUG_TAG);
		boolean isResultOk=false;
		// Parsed before the status is checked, so a non-numeric id throws here for every status.
		long id = Long.parseLong(item._id);
		// The deletion path depends on the status string matching the resource text. Completed
		// files and unknown statuses go through removeCompleted, which also clears the media entry.
		if (item.status.equals(sDashboard.getString(R.string.idm_status_completed))) {
			isResultOk=removeCompleted(fileToDel);
		} else if (item.status.equals(sDashboard.getString(R.string.idm_status_in_progress)) ) {
			try {
				// Same rule as pause: an unknown id cancels every task in dtMap.
				if (DataMaps.dtMap.containsKey(id)) {
					DownloadTask dt = DataMaps.dtMap.get(id);
					dt.cancel();
				} else {
					if (DataMaps.dtMap.size()>0) {
						AppCommons.logger("w","doDelete: id not found into 'dtMap'; canceling all tasks", DEBUG_TAG);
						Iterator<DownloadTask> iterator= DataMaps.dtMap.values().iterator();
						while(iterator.hasNext()) {
							DownloadTask dt=iterator.next();
							dt.cancel();
						}
					}
				}
				// If cancel throws, removeTemp is skipped and isResultOk stays false, so the entry
				// is kept.
				isResultOk=removeTemp(fileToDel, id);
			} catch (NullPointerException e){
				Log.e(DEBUG_TAG, "dt.cancel(): "+ e.getMessage());
			}
		} else if (item.status.equals(sDashboard.getString(R.string.idm_status_paused)) ) {
			isResultOk=removeTemp(fileToDel, id);
		} else {
			isResultOk=removeCompleted(fileToDel);
		}
		// A failed removal leaves the database entry and the list unchanged.
		if (removeFromJsonAlso && isResultOk) {
			DbHelper.removeEntryFromDbFile(item._id);
			UpdateVideoListBuilder.getInstance(sDashboard).refreshlist();
		}
		AppCommons.logger("v","----------> END delete", DEBUG_TAG);
		return isResultOk;
	}
	
	/**
	 * An unfinished download lives in a sibling file with ".download" appended, so dir/clip.mp4
	 * becomes dir/clip.mp4.download, and the target file itself is not touched. The saved link is
	 * cleared first in every case. The method returns true when the temporary file is absent or
	 * was deleted, and false only when the delete fails.
	 */
	private boolean removeTemp(File fileToDel, long id) {
		videoinfo.edit().remove(String.valueOf(id) + "_link").apply();
		File temp = new File(fileToDel.getAbsolutePath() + ".download");
		return !temp.exists() || temp.delete();
	}
	
	/**
	 * Takes care to delete the completed file from the disk and remove it from the MediaStore.
	 * @param fileToDel
	 */
	public boolean removeCompleted(File fileToDel) {
		boolean isResultOk=false;
		if (fileToDel.exists()) {
			if (fileToDel.delete()){
				isResultOk=true;
				try {
					String mediaUriString = AppCommons.getContentUriFromFile(fileToDel,sDashboard.getContentResolver());
					AppCommons.removeFromMediaStore(sDashboard, fileToDel, mediaUriString);
				} catch (NullPointerException e) {
					AppCommons.logger("w",fileToDel.getName()+ " UriString NOT found", DEBUG_TAG);
				}
			}
		} else {
			isResultOk=false;
		}
		return isResultOk;
	}

}
