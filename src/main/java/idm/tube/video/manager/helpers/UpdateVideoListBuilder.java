package idm.tube.video.manager.helpers;

import android.util.Log;

import idm.tube.video.manager.R;
import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.blogic.AppCommons;
import idm.tube.video.manager.blogic.DataMaps;
import idm.tube.video.manager.dl.DownloadTask;
import idm.tube.video.manager.ui.BrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 ******************************************************************
 *
 * Adds new finished or updates existing downloading video items
 *
 ******************************************************************
 */
public class UpdateVideoListBuilder implements IConstants {
    private static final String DEBUG_TAG = "ListBuilder"; //$NON-NLS-1$

    private static UpdateVideoListBuilder _instance = null;

    /**
     * listener
     */
    private IListBuilderListener listener;

    /**
     * dashboard activity
     */
    private BrowserActivity sDashboard;

    /**
     *  list of video ids
     */
    private static List<String> idEntries = new ArrayList<>();

    /**
     * Download URL of each row. Every *Entries list is indexed in parallel with idEntries, so
     * index i across the lists describes one download.
     */
    private static List<String> listUrlEntries = new ArrayList<>();

    /**
     * download status of each item
     */
    private static List<String> statusEntries = new ArrayList<>();

    /**
     * path of each download
     */
    private static List<String> pathEntries = new ArrayList<>();

    /**
     * name of each download
     */
    private static List<String> filenameEntries = new ArrayList<>();

	/**
	 * audio extension if any; must be empty String if not audio
	 */
    private static List<String> audioExtEntries = new ArrayList<>();

    /**
     * size of each download
     */
    private static List<String> sizeEntries = new ArrayList<>();
    
    /**
     * partial size of each download
     */
    private static List<String> partSizeEntries = new ArrayList<>();

    /**
     * percent of downloaded bytes
     */
    private static List<Long> progressEntries = new ArrayList<>();

    /**
     * download speed of downloads in progress
     */
    private static List<Long> speedEntries = new ArrayList<>();

	/**
	 * Duration of each download, as stored under "duration" in the JSON.
	 */
	private static List<String> durationEntries = new ArrayList<>();

    /**
     * Remaining time for in progress downloads
     */
    private static List<Long> remianingTimeEntries = new ArrayList<>();

    /**
     * list of ready-to-use IDMItems for populating the adapter
     */
    public static List<IDMItem> itemsList = new ArrayList<>();
    
    /**
     * refresh counter for IN_PROGRESS downloads
     */
    public static long countdown;
    
    /**
     * is Dashboard running?
     */
    private boolean isDashboardRunning;
    
    /**
     * auto update timer
     */
    private Timer autoUpdate;

	/**
	 * One instance, bound to the activity of the latest call.
	 */
	public static UpdateVideoListBuilder getInstance(BrowserActivity context) {
		if (_instance == null) {
			_instance = new UpdateVideoListBuilder(context);
		}
		_instance.sDashboard = context;
		return _instance;
    }
    
    /**
     * Alloc handles
     */
    private UpdateVideoListBuilder(BrowserActivity context) {
       sDashboard = context;
       // countdown starts at 10 refresh passes before a stalled download is marked PAUSED.
       countdown = 10L;
    }

    public boolean isRunning(){
    	return isDashboardRunning;
    }
    
    /**
	 * set listener
	 * @param listener
	 */
	public void setListener(IListBuilderListener listener){
		this.listener = listener;
	}
	
    /**
     * Resume auto updates
     */
    public void resume() {
    	isDashboardRunning = true;
        refreshlist();
        // Each resume creates a new Timer and pause cancels only the one stored here, so resume
        // and pause calls should come in pairs.
        autoUpdate = new Timer();
        // The first tick comes after 500 ms and then every 500 ms. TimerTask runs on a background
        // thread, so the work is posted to the UI thread.
        autoUpdate.schedule(new TimerTask() {              
        	@Override
        	public void run() {
        		sDashboard.runOnUiThread(new Runnable(){
        			public void run() {
        			    // only refresh if there are download entries with 'IN PROGRESS' status
            		    int inProgressIndex = 0;
            		    // This checks the raw status keys from the JSON, which buildList has not
            		    // yet replaced with display text.
            		    for (int i=0; i<statusEntries.size(); i++){
            		    	if (statusEntries.get(i).equals("IN_PROGRESS"))
                                inProgressIndex++;
            		    }
            		    if (inProgressIndex > 0) {
                            refreshlist();
            		    }
        			}
        		});
        	}
        }, 500, 500);
    }

    /**
     * Pause auto update
     */
    public void pause() {
    	// While this is false, refreshlist and clearAdapterAndLists do nothing until resume is
    	// called.
    	isDashboardRunning = false;			
        if (autoUpdate != null)
            autoUpdate.cancel();
    }

    /**
     * Refresh the list of downloads
     */
   public void refreshlist() {
	   if(isDashboardRunning){
			// List rebuilding runs on the UI thread, the same thread the timer posts to, so two
			// refreshes never touch the static lists at once.
			sDashboard.runOnUiThread(new Runnable(){
    			public void run() {
    				clearAdapterAndLists();
    				// populate above lists
                    parseJson();
        			// calculate download progress (percentage + size) for able-to-display items
        			updateProgressBars();
        			// make list from required data
        			buildList();
        			Collections.sort(itemsList, new Sort());
        			
        	        if(listener != null)
        	        	listener.notifyAllData(itemsList);
    			}
    		});
		}
    }

    /**
     * clear all lists for repopulating the adapter
     */
    public void clearAdapterAndLists(){
    	// This also empties itemsList, but the listener is not notified here.
    	if(isDashboardRunning){
            itemsList.clear();
            idEntries.clear();
            listUrlEntries.clear();
            remianingTimeEntries.clear();
            statusEntries.clear();
            pathEntries.clear();
            filenameEntries.clear();

            audioExtEntries.clear();
            sizeEntries.clear();
            partSizeEntries.clear();
            progressEntries.clear();
            speedEntries.clear();
	        durationEntries.clear();
		}
    }

    /**
     * Parse JSON file and extract relevant info to lists
     * @return	idEntries.size() - how many items have been found
     */
    private int parseJson() {
        String previousJson = DbHelper.readDbFile();
        try {
            JSONObject jsonRoot = new JSONObject(previousJson);
            AppCommons.logger("v", "current json:\n" + previousJson, DEBUG_TAG);
            for(Iterator<String> iter = jsonRoot.keys(); iter.hasNext();) {
                String id = iter.next(); // id is the download id
                // get all info
                JSONObject jsonRes = jsonRoot.getJSONObject(id);
                // store info
                idEntries.add(id);
                listUrlEntries.add(jsonRes.getString("url")); //$NON-NLS-1$
                statusEntries.add(jsonRes.getString("status")); //$NON-NLS-1$
                pathEntries.add(jsonRes.getString("path")); //$NON-NLS-1$
                filenameEntries.add(jsonRes.getString("filename")); //$NON-NLS-1$
                durationEntries.add(jsonRes.getString("duration")); //$NON-NLS-1$
                audioExtEntries.add(jsonRes.getString("audio_ext")); //$NON-NLS-1$
                sizeEntries.add(jsonRes.getString("size")); //$NON-NLS-1$
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry, and rows added before it are kept. The lists
            // that the bad entry already reached drop it again, so that all keep the same rows.
            Log.e(DEBUG_TAG, "JSONException @ parseJson: " + e.getMessage());
            for (List<String> entries : Arrays.asList(idEntries, listUrlEntries, statusEntries,
                    pathEntries, filenameEntries, durationEntries, audioExtEntries)) {
                if (entries.size() > sizeEntries.size()) entries.remove(entries.size() - 1);
            }
        }
        // copy current lists before sorting
        List<String> oldFilenameEntries = new ArrayList<>(filenameEntries);
        List<String> oldIdEntries = new ArrayList<>(idEntries);
        List<String> oldLinkEntries = new ArrayList<>(listUrlEntries);
        List<String> oldStatusEntries = new ArrayList<>(statusEntries);
        List<String> oldPathEntries = new ArrayList<>(pathEntries);
        List<String> oldAudioExtEntries = new ArrayList<>(audioExtEntries);
        List<String> oldSizeEntries = new ArrayList<>(sizeEntries);
        List<String> oldDurationEntries = new ArrayList<>(durationEntries);
        // clear old lists
        idEntries.clear();
        listUrlEntries.clear();
        statusEntries.clear();
        pathEntries.clear();
        audioExtEntries.clear();
        sizeEntries.clear();
        durationEntries.clear();
        // now sort filenameEntries
        Collections.sort(filenameEntries, String.CASE_INSENSITIVE_ORDER);
        // make new idEntries, statusEntries etc.
        for (int i=0; i<filenameEntries.size(); i++){
            for (int j=0; j<oldFilenameEntries.size(); j++){
                // Rows are rebuilt in case-insensitive filename order. Each sorted name is matched
                // to its old row by object identity, which works because the sorted list holds the
                // same String objects as the copy. filenameEntries is not rebuilt because it is
                // already sorted.
                if(oldFilenameEntries.get(j) == filenameEntries.get(i)){
                    idEntries.add(oldIdEntries.get(j));
                    listUrlEntries.add(oldLinkEntries.get(j));
                    statusEntries.add(oldStatusEntries.get(j));
                    pathEntries.add(oldPathEntries.get(j));
                    audioExtEntries.add(oldAudioExtEntries.get(j));
                    durationEntries.add(oldDurationEntries.get(j));
                    sizeEntries.add(oldSizeEntries.get(j));
                }
            }
        }

        // This is the number of rows after reordering.
        return idEntries.size();
    }

    /**
     * Update progress and size per item (if download IN_PROGRESS)
     */
    private void updateProgressBars() {
    	/*
         * loop through all idEntries to update info
         */
        for (int i=0 ; i < idEntries.size() ; i++) {
        	try{
        		if (statusEntries.get(i).equals("IN_PROGRESS")) {
	        		String idstr = idEntries.get(i);
		            // Ids are numeric strings because they key the DataMaps maps.
		            long idlong = Long.parseLong(idstr);
		            long bytes_downloaded = 0;
		            long bytes_total = 0;
		            long progress = 0;
		            long speed = 0;
		            long remaining = 0;
		            
		            try{
		            	/*
		            	 * get current downloading progress/file size
		            	 */
		                // check if progress is available
		            	if (DataMaps.mDownloadPercentMap.get(idlong) != null){ // populate progress variables
		                    // If the percent map holds the id but another map does not, unboxing
		                    // the null throws the NullPointerException caught below. Values read
		                    // before it are kept and the rest stay 0.
		                    bytes_downloaded = DataMaps.mDownloadSizeMap.get(idlong);
		                    bytes_total = DataMaps.mTotalSizeMap.get(idlong);
		                    progress = DataMaps.mDownloadPercentMap.get(idlong);
		                    speed = DataMaps.mNetworkSpeedMap.get(idlong);
		                    remaining = DataMaps.mRemainingTimeMap.get(idlong);
		            	}else{ // show some info to user and add to countdown for 'PAUSED' status afterwards
		                    // countdown is one static counter shared by every waiting item,
		                    // decremented once per waiting item per refresh. Starting at 10 with
		                    // the 500 ms timer, a single stalled download reaches 0 after about 10
		                    // ticks, roughly five seconds.
		                    countdown--;
		                    AppCommons.logger("w", "updateProgressBars: waiting " + idstr + " # " + countdown, DEBUG_TAG);
		                    // -1 marks that no live data exists yet. buildList then shows the full
		                    // size instead of the partial one unless speed is non-zero.
		                    progress = -1;
		                    //ensure that downloadtask exists
		                    DownloadTask dt = DataMaps.dtMap.get(idlong);
		                    // download stalled; set as 'PAUSED'
		                    if (countdown <= 0 && dt == null) {
		                        AppCommons.logger("w", "countdown == 0 && dt == null; " + "\n" +
		                            "setting STATUS_PAUSED on (video) id " + idstr, DEBUG_TAG);
		                        // This rewrites the stored entry as PAUSED. The next parseJson
		                        // reads it back, so the row no longer counts as IN_PROGRESS and
		                        // stops triggering timer refreshes.
		                        DbHelper.addEntryToDbFile(sDashboard, idstr,
		                        						  listUrlEntries.get(i), 
		                        						  "PAUSED", 
		                        						  pathEntries.get(i), 
		                                                  filenameEntries.get(i), 
		                                                  audioExtEntries.get(i), 
		                                                  sizeEntries.get(i), 
		                                                  false,
		                                                  durationEntries.get(i));
		                        // The next stalled download gets its own 10 passes.
		                        countdown = 10L;
		                    }
		            	}
		            }catch (NullPointerException e){
		                Log.e(DEBUG_TAG, "NPE @ updateProgressBars (DM)");
		            }
		            String readableBytesDownloaded = AppCommons.MakeSizeHumanReadable(bytes_downloaded, true);
		            String readableBytesTotal = AppCommons.MakeSizeHumanReadable(bytes_total, true);
		
		            String progressRatio;
		            // When the total renders as "-", only the percentage is shown, e.g. " (-1%)".
		            // Otherwise the text is "downloaded/total (percent%)".
		            if (readableBytesTotal.equals("-")) //$NON-NLS-1$
		                progressRatio = "";
		            else
		                progressRatio = readableBytesDownloaded + "/" + readableBytesTotal; //$NON-NLS-1$
		            // add(i, ...) keeps these lists aligned with idEntries only while no earlier
		            // row was skipped by the IndexOutOfBoundsException catch.
		            progressEntries.add(i, progress);
		            partSizeEntries.add(i, progressRatio + " (" +progress+ "%)"  );
		            speedEntries.add(i, speed);
		            remianingTimeEntries.add(i, remaining);
	        	}else{
	        		// Rows that are not IN_PROGRESS are shown as complete, with no speed or
	        		// remaining time.
	        		remianingTimeEntries.add(i, Long.valueOf(0));
	        		progressEntries.add(i, Long.valueOf(100));
	        		partSizeEntries.add(i, "-/-");
	        		speedEntries.add(i, Long.valueOf(0));
	        	}
        	}catch(IndexOutOfBoundsException e){
        		AppCommons.logger("w", "updateProgressBars: " + e.getMessage(), DEBUG_TAG);
        	}
        }
    }
	
    /**
     * Make list from data to store into IDMItem's
     */
    private void buildList() {
        // build all items
        for (int i=0; i<idEntries.size(); i++){
        	try{
	            String thisSize;
	            // add progress of current download if IN_PROGRESS
	            if (statusEntries.get(i).equals("IN_PROGRESS") 
	            		&& (speedEntries.get(i) != 0 || progressEntries.get(i) != -1 )){
	                thisSize = partSizeEntries.get(i);
	            }else{ // use full size
	                thisSize = sizeEntries.get(i);
	            }
	            
				// check if file exists in system
	    		String status = sDashboard.getString(R.string.idm_status_completed);
	    		File f = new File(pathEntries.get(i), filenameEntries.get(i));
	    		if (f == null || !f.exists()) 
	    			status = sDashboard.getString(R.string.idm_status_moved);
	    	    		
                // Status keys are replaced with localized strings here. Sort compares these
                // localized strings, so it must run after buildList.
                IDMItem item = new IDMItem(idEntries.get(i), 
                						listUrlEntries.get(i),
		                				statusEntries.get(i).replace("COMPLETED", status).
		                				replace("IN_PROGRESS", sDashboard.getString(R.string.idm_status_in_progress)).
		                				replace("FAILED", sDashboard.getString(R.string.idm_status_failed)).
		                				replace("IMPORTED", sDashboard.getString(R.string.idm_status_imported)).
		                                replace("PAUSED", sDashboard.getString(R.string.idm_status_paused)).
                                        replace("QUEUED", sDashboard.getString(R.string.idm_status_queued)),
		                				pathEntries.get(i), 
		                				filenameEntries.get(i), 
		                				audioExtEntries.get(i), 
		                				thisSize, 
		                				progressEntries.get(i), 
		                				speedEntries.get(i),
		                				durationEntries.get(i));
                item.remainingTime = remianingTimeEntries.get(i);
                itemsList.add(item);
        	}catch(IndexOutOfBoundsException e){
        		AppCommons.logger("w", "buildList: " + e.getMessage(), DEBUG_TAG);
        	}
        }
    }

    /**
     * 
     * ArrayList sort algorithm
     */

    private class Sort implements Comparator<IDMItem> {
        public int compare(IDMItem lhs, IDMItem rhs) {
            /*
			 * sorting from top to bottom. IN_PROGRESS to the top; items with the same status sorted by descending id
			 */
	        if (lhs.status.equals(rhs.status)) {
	        	// same status: ordered by id below
	        } else if (!lhs.status.equals(sDashboard.getString(R.string.idm_status_in_progress))) {
	        	if(rhs.status.equals(sDashboard.getString(R.string.idm_status_in_progress))){
		            return 1;
		        }else if (lhs.status.equals(sDashboard.getString(R.string.idm_status_completed))) {
		            return 1;
		        }else if (rhs.status.equals(sDashboard.getString(R.string.idm_status_completed))) {
		            return -1;
		        }else if (lhs.status.equals(sDashboard.getString(R.string.idm_status_paused))) {
		            return 1;
		        }else if (rhs.status.equals(sDashboard.getString(R.string.idm_status_paused))) {
		            return -1;
		        }
	        }else return -1;
	        // compare ids of items with the same status, or with two of the statuses ranked alike
	        // (failed, moved, imported, queued)
            String lhsvalue = lhs._id;
            String rhsvalue = rhs._id;
            
            long lhsEpoch;
            try {
            	
	                lhsEpoch = Long.parseLong(lhsvalue);
	                long rhsEpoch = Long.parseLong(rhsvalue);
	                // Ids sort in descending order, e.g. ids 200 and 150 put 200 first.
	                return Long.compare(rhsEpoch, lhsEpoch);
            
            } catch (Exception e){
            	
				// Non-numeric ids leave the pair unordered by returning 0.
				e.printStackTrace();
                
            }
            return 0;
        }
    }
    
    /**
     * 
     * interface for listener about refreshing data
     *
     */
    public interface IListBuilderListener{
    	/**
    	 * return all items
    	 * @param itemsList
    	 */
    	public void notifyAllData(List<IDMItem> itemsList);
    	/**
    	 * after clearing all collection; adapter must be cleared too
    	 */
    	public void clear();
    }
}
