package idm.tube.video.manager.bean;

/**
 * A video link found on a page and not downloaded yet; _size stays null until SizeTask sets it.
 */
public class PendingItem {

    public String _title;
    public String _name;
    public String _url;
    public String _ext;
    public long _timeMillis;
    public String _size;

    /**
     * _size is not an argument, so it is null after construction.
     */
    public PendingItem(String title, String name, String url, String ext, long timeMillis) {
        this._title = title;
        this._name = name;
        this._url = url;
        this._ext = ext;
        this._timeMillis = timeMillis;
    }
}
