/*
 * Reads a link's Content-Length off the UI thread and formats it as a readable size, then stores
 * the text on a PendingItem and refreshes its adapter. The URL arrives as the first execute
 * parameter. doInBackground connects, reads the header and returns the formatted string, which
 * onPostExecute writes into item._size before redrawing the list.
 */
package idm.tube.video.manager.sync;

import android.os.AsyncTask;

import idm.tube.video.manager.bean.PendingItem;
import idm.tube.video.manager.ui.adapter.PendingAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class SizeTask extends AsyncTask<String,Void,String> {

    private PendingItem item;
    private PendingAdapter adapter;

    public SizeTask(PendingItem item, PendingAdapter adapter)
    {
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    protected String doInBackground(String... params) {
        return getVideoFileSize(params[0]);
    }

    private String getVideoFileSize(final String link) {
        // Stays "-" when the URL is malformed, the connection fails or the header is not a number,
        // since those exceptions are swallowed.
        String s="-";
        try {
            final URL url = new URL(link);
            final URLConnection ucon = url.openConnection();
            ucon.connect();
            // The length is read as a long, so files over 2 GB keep their size; with no length
            // sent, -1 gives a blank string.
            final String length = ucon.getHeaderField("Content-Length");
            final long file_size = length == null ? -1 : Long.parseLong(length);
            s =readableFileSize(file_size);
            if (ucon instanceof HttpURLConnection) ((HttpURLConnection) ucon).disconnect();

        } catch (final IOException | NumberFormatException e) {

        }
        return s;

    }

    public String readableFileSize(long size)
    {
        String s=" ";
        if(size<=0)
        {
            return s;
        }

        final String[] units=new String[]{"B","kB","MB","GB","TB"};
        // digitGroups is the power of 1024 at or below size. For 1536, log10(1536)/log10(1024) ≈
        // 1.06, which truncates to 1, and 1536/1024 = 1.5 gives "1.5 kB".
        int digitGroups=(int)(Math.log10(size)/Math.log10(1024));

        s=new DecimalFormat("#,##0.#").format(size/Math.pow(1024,digitGroups))+" "+units[digitGroups];


        return s;
    }

    @Override
    protected void onPostExecute(String string) {
        // The item's size text is set first, and only then is the whole list redrawn so the new
        // text shows.
        item._size = isCancelled() ? null : string;

        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }
    }
}
