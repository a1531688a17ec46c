package idm.tube.video.manager.dl;

/**
 * Calls back from a DownloadTask, all on the UI thread.
 */
public interface DownloadTaskListener {

    public void preDownload(DownloadTask task);

    public void updateProcess(DownloadTask task);

    /**
     * finishDownload and errorDownload exclude each other; a cancelled task gets neither.
     */
    public void finishDownload(DownloadTask task);

    public void errorDownload(DownloadTask task, Throwable error);
}
