/*
 * Starts a SplashLoadAsync with the given receiver, keeping at most one such task in the static
 * _instance.
 */
package idm.tube.video.manager.sync;

import android.content.Context;
import android.os.AsyncTask;

public class UpddateHandler {


    public static interface IDataReciver {

        public void onDataReceived(String data);

        public void onDataReceivedComplete(boolean isError);

    }

    private static SplashLoadAsync _instance;

    public static void checkUpdate(Context context, IDataReciver receiver) {

        // A task that is still running makes the new call return without starting anything or
        // notifying its receiver. A task not yet running is cancelled and replaced, and a finished
        // one is simply replaced.
        if(_instance!=null && _instance.getStatus() != AsyncTask.Status.FINISHED) {
            if (_instance.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            _instance.cancel(true);
        }

        _instance = new SplashLoadAsync(context, receiver);
        _instance.execute();

    }
}
