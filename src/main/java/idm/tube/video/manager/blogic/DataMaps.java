package idm.tube.video.manager.blogic;

import idm.tube.video.manager.dl.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Live state of the running downloads, keyed by download id. Download threads write it while the
 * UI reads it.
 */
public class DataMaps {

    /** bytes downloaded so far */
    public static Map<Long, Long> mDownloadSizeMap = new ConcurrentHashMap<>();
    /** total bytes of the file */
    public static Map<Long, Long> mTotalSizeMap = new ConcurrentHashMap<>();
    /** percent downloaded, 0-100 */
    public static Map<Long, Long> mDownloadPercentMap = new ConcurrentHashMap<>();
    /** speed in KB/s */
    public static Map<Long, Long> mNetworkSpeedMap = new ConcurrentHashMap<>();
    /** remaining time in ms */
    public static Map<Long, Long> mRemainingTimeMap = new ConcurrentHashMap<>();
    /** running tasks */
    public static Map<Long, DownloadTask> dtMap = new ConcurrentHashMap<>();

    /**
     * Drops every value of the id, its task included; a missing id is ignored. Keys are boxed
     * Long, so a lookup with an Integer never matches.
     */
    public static void removeFromAllMaps(long id) {
        mDownloadSizeMap.remove(id);
        mTotalSizeMap.remove(id);
        mDownloadPercentMap.remove(id);
        mNetworkSpeedMap.remove(id);
        mRemainingTimeMap.remove(id);
        dtMap.remove(id);
    }
}
