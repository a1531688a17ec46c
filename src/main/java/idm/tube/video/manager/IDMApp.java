/*
 * Sets up process-wide state when the app starts. It stores the application context for
 * getAppContext(), which returns null until onCreate has run. It points AppCommons.JSON_FILE at
 * idm.json in the private "idm" directory, initializes the notification helper, and empties the
 * shared pendingList.
 */
package idm.tube.video.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import idm.tube.video.manager.bean.PendingItem;
import idm.tube.video.manager.blogic.AppCommons;
import idm.tube.video.manager.helpers.NotificationMananger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IDMApp extends Application {

    private static Context context;

    public static Handler handler;
    /**
     * handler is never assigned here, and these lists are plain unsynchronized collections shared
     * through static fields.
     */
    public static List<Long> sequence = new ArrayList<Long>();
    public static HashMap<String,PendingItem> pendingList = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        IDMApp.context = getApplicationContext();
        AppCommons.JSON_FILE = new File(getDir("idm", MODE_PRIVATE), "idm.json");
        NotificationMananger.getInstance(context);
        pendingList.clear();
    }

    public static Context getAppContext() {
        return IDMApp.context;
    }
}
