/*
 * Holds one download's stored fields (id, link, status, local path, name, extension, size and
 * duration) and its live progress, speed and remaining time, read through public fields or the two
 * getters.
 */
package idm.tube.video.manager.bean;

/**
 * One row of the Downloads list, built from a download entry of the JSON file.
 */
public class IDMItem {

    public String _id;
    public String _url;
    public String status;
    public String _localPath;
    public String _fileName;
    public String _ext;
    public String _size;
    public String _duration;
    public long progress;
    public long speed;
    public long remainingTime;

    public IDMItem() {
    }

    /**
     * Sets every field except remainingTime, which stays 0 until it is assigned directly.
     */
    public IDMItem(String id, String url, String status, String path, String filename, String ext,
                   String size, long progress, long speed, String duration) {
        this._id = id;
        this._url = url;
        this.status = status;
        this._localPath = path;
        this._fileName = filename;
        this._ext = ext;
        this._size = size;
        this.progress = progress;
        this.speed = speed;
        this._duration = duration;
    }

    public String getId() {
        return _id;
    }

    public String getStatus() {
        return status;
    }
}
