/*
 * Fetches the config text once on a background thread. On the UI thread it passes a non-null body
 * to onDataReceived, or reports failure with onDataReceivedComplete(true). Any IOException,
 * timeout or non-200 status counts as failure.
 */
package idm.tube.video.manager.sync;

import android.content.Context;
import android.os.AsyncTask;

import idm.tube.video.manager.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the remote config from R.string.config_url and hands the body to onDataReceived, or
 * calls onDataReceivedComplete(true) when the fetch fails: exactly one of the two.
 */
public class SplashLoadAsync extends AsyncTask<Void, Void, String> {

    private final String configUrl;
    private final UpddateHandler.IDataReciver receiver;

    public SplashLoadAsync(Context context, UpddateHandler.IDataReciver receiver) {
        this.configUrl = context.getString(R.string.config_url);
        this.receiver = receiver;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
            // Connecting and reading each have their own 5-second limit. Passing either throws an
            // IOException, which gives null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                // Any status other than 200 returns null, and the finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
                // The body is decoded as UTF-8. An empty body is still non-null, so it goes to
                // onDataReceived.
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        // null is the only failure signal, so exactly one receiver method is called.
        if (body != null) {
            receiver.onDataReceived(body);
        } else {
            receiver.onDataReceivedComplete(true);
        }
    }
}
