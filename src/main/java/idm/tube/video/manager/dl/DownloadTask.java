/*
 * An AsyncTask for one download. onPreExecute adds a notification and calls preDownload.
 * doInBackground streams the body, storing any IOException in error rather than throwing it. Each
 * chunk updates the shared DataMaps entries for downloadId. A progress update goes to the
 * notification and the listener only when the whole percent changes. onPostExecute picks the
 * failed or completed notification and the matching listener call. A cancelled task skips
 * onPostExecute, because AsyncTask calls onCancelled instead.
 */
package idm.tube.video.manager.dl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import idm.tube.video.manager.R;
import idm.tube.video.manager.blogic.DataMaps;
import idm.tube.video.manager.helpers.NotificationMananger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one file into "<fileName>.download" beside the final file, resuming that partial file
 * with a Range request, and renames it when complete. Keeps DataMaps current for its id.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Every chunk of this size also refreshes all five progress maps.
     */
    private static final int BUFFER_SIZE = 8192;

    private final long downloadId;
    private final URL url;
    private final String fileName;
    private final String path;
    private final String audioExt;
    private final DownloadTaskListener listener;
    private final File file;
    private final File tempFile;

    /**
     * Stays -1 while the server gives no length. It is replaced by the byte count once the stream
     * ends.
     */
    private long totalSize = -1;
    private Throwable error;

    /**
     * Every caller passes false for the last argument.
     */
    public DownloadTask(Context context, long downloadId, String url, String fileName, String path,
                        String ext, String audioExt, DownloadTaskListener listener, boolean imported)
            throws MalformedURLException {
        this.downloadId = downloadId;
        // A malformed link throws here, in the constructor, before the task can be executed.
        this.url = new URL(url);
        this.fileName = finalName(fileName, ext);
        this.path = path;
        this.audioExt = audioExt;
        this.listener = listener;
        this.file = new File(path, this.fileName);
        // For example, "clip.mp4.download" sits beside "clip.mp4" until the download completes.
        this.tempFile = new File(path, this.fileName + ".download");
    }

    /**
     * The file's final name: fileName, with ext appended unless it already ends with it.
     */
    public static String finalName(String fileName, String ext) {
        // ("clip", ".mp4") gives "clip.mp4"; ("clip.mp4", ".mp4") and a null ext both leave the
        // name unchanged.
        return (ext == null || fileName.endsWith(ext)) ? fileName : fileName + ext;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAbsolutePath() {
        return path;
    }

    public String getAudioExt() {
        return audioExt;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Stops the transfer; the partial file stays, and neither finishDownload nor errorDownload is
     * called.
     */
    public void cancel() {
        // true interrupts the worker thread. The read loop also checks isCancelled before each
        // chunk.
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        NotificationMananger.get().addNotification(downloadId, fileName);
        listener.preDownload(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            download();
        } catch (IOException e) {
            error = e;
        }
        return null;
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // File.length returns 0 when no partial file exists, so a fresh download sends no Range
        // header.
        long previousSize = tempFile.length();
        if (previousSize > 0) {
            // With 3,000,000 bytes on disk this asks for "bytes=3000000-".
            connection.setRequestProperty("Range", "bytes=" + previousSize + "-");
        }
        int code = connection.getResponseCode();
        // Any 4xx or 5xx response becomes an IOException, so onPostExecute reports it through
        // errorDownload.
        if (code >= 400) {
            connection.disconnect();
            throw new IOException(": http error code: " + code);
        }
        // Only a 206 response means the server honoured the range. A 200 sends the whole file, so
        // the partial file is overwritten and counting restarts at 0.
        boolean append = code == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            previousSize = 0;
        }
        long length = connection.getContentLength();
        // A 206 response's length covers only the remaining bytes: 3,000,000 on disk plus
        // 7,000,000 sent gives 10,000,000. getContentLength returns -1 when the length is unknown
        // or does not fit in an int.
        totalSize = length < 0 ? -1 : previousSize + length;

        file.getParentFile().mkdirs();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(tempFile, append);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long downloaded = previousSize;
            long start = SystemClock.elapsedRealtime();
            int lastPercent = -1;
            int read;
            while (!isCancelled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloaded += read;

                // elapsed is at least 1 ms, so the division never divides by zero. Speed counts
                // only bytes from this session. For example, 2,048,000 bytes in 2000 ms is
                // 1,024,000 B/s, stored as 1000 KB/s.
                long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                long bytesPerSecond = (downloaded - previousSize) * 1000 / elapsed;
                // Stays 0 while the total is unknown.
                int percent = totalSize > 0 ? (int) (downloaded * 100 / totalSize) : 0;
                DataMaps.mDownloadSizeMap.put(downloadId, downloaded);
                DataMaps.mTotalSizeMap.put(downloadId, totalSize);
                DataMaps.mNetworkSpeedMap.put(downloadId, bytesPerSecond / 1024);
                // For example, 5,000,000 bytes left at 1,024,000 B/s gives 4882 ms. The value is 0
                // while speed or total is unknown.
                DataMaps.mRemainingTimeMap.put(downloadId, bytesPerSecond > 0 && totalSize > 0
                        ? (totalSize - downloaded) * 1000 / bytesPerSecond : 0);
                DataMaps.mDownloadPercentMap.put(downloadId, (long) percent);
                // Limits UI callbacks to at most one per whole percent.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(percent);
                }
            }
            // With no advertised length, the total becomes whatever was received.
            if (totalSize < 0) {
                totalSize = downloaded;
            }
        } finally {
            // The streams and connection are closed even when a read or write fails.
            out.close();
            in.close();
            connection.disconnect();
        }
        // A cancelled task keeps the ".download" file, so a later task can resume it with a Range
        // request.
        if (!isCancelled() && !tempFile.renameTo(file)) {
            throw new IOException(": cannot rename " + tempFile.getName());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; values[0] is the percent passed to publishProgress.
        NotificationMananger.get().updateNotification(downloadId, values[0], fileName);
        listener.updateProcess(this);
    }

    @Override
    protected void onPostExecute(Void result) {
        // error was set on the worker thread; AsyncTask makes it visible here on the UI thread.
        if (error != null) {
            NotificationMananger.get().remove(downloadId, R.string.idm_status_failed, fileName);
            listener.errorDownload(this, error);
        } else {
            NotificationMananger.get().remove(downloadId, R.string.idm_status_completed, fileName);
            listener.finishDownload(this);
        }
    }
}
