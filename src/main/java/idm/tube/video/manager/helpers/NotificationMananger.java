/*
 * Posts one progress notification per download, keyed by the download id cast to int, and keeps
 * its builder in a static map that every instance shares. addNotification posts an indeterminate
 * "In queue" notification once per id; updateNotification and remove act only on ids still in the
 * map. remove turns the notification into a finished, dismissible one and forgets its builder.
 * removeNotification cancels the notification but keeps the builder, so a later update posts it
 * again.
 */
package idm.tube.video.manager.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import idm.tube.video.manager.IDMApp;
import idm.tube.video.manager.R;
import idm.tube.video.manager.ui.BrowserActivity;

import java.util.HashMap;

public class NotificationMananger {


	private NotificationManager mNotifyManager;
	private Context context;

	static NotificationMananger _instance;

	private NotificationMananger(Context context) {
		this.context = context.getApplicationContext();
		mNotifyManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Always builds a new instance and replaces the shared one, while get() builds one only when
	 * none exists; builders survive either way because the map is static.
	 */
	public static NotificationMananger getInstance(Context context) {
		_instance = new NotificationMananger(context);
		return _instance;
	}

	public static NotificationMananger get() {
		if (_instance == null) {
			_instance = new NotificationMananger(IDMApp.getAppContext());
		}
		return _instance;
	}

	private static HashMap<Integer, NotificationCompat.Builder> notifications = new HashMap<Integer, NotificationCompat.Builder>();

	public void addNotification(long downloadID, String title) {

		// The cast keeps only the low 32 bits, so two ids that share those bits share one
		// notification.
		int notificationID = (int) downloadID;

		if (!notifications.containsKey(notificationID)) {

			final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

			mBuilder.setContentTitle(context.getString(R.string.app_name))
					.setContentText(title + "In queue")
					.setSmallIcon(android.R.drawable.stat_sys_download);

			// Indeterminate bar while queued; ongoing and not auto-cancel, so it cannot be swiped
			// away.
			mBuilder.setProgress(0, 0, true);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOngoing(true);
			mBuilder.setAutoCancel(false);

			// Creates an Intent for the Activity
			Intent notifyIntent = new Intent(context, BrowserActivity.class);

			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

			// Creates the PendingIntent
			PendingIntent notifyPendingIntent = PendingIntent.getActivity(
					context, notificationID, notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The request code is the notification id, so each download gets its own PendingIntent
			// rather than sharing one under FLAG_UPDATE_CURRENT.
			mBuilder.setContentIntent(notifyPendingIntent);

			mNotifyManager.notify(notificationID, mBuilder.build());

			notifications.put(notificationID, mBuilder);
		}
	}

	public void updateNotification(long downloadID, int progress, String title) {

		int notificationID = (int) downloadID;

		if (notifications.size() > 0
				&& notifications.containsKey(notificationID)) {

			final NotificationCompat.Builder mBuilder = notifications.get(notificationID);
			// progress is a percent of 100: 42 gives the title "42% -" plus the app name and a bar
			// at 42 of 100.
			mBuilder.setContentTitle(
					progress + "% -" + context.getString(R.string.app_name))
					.setContentText(title + " downloading in progress")
					.setSmallIcon(android.R.drawable.stat_sys_download);

			mBuilder.setProgress(100, progress, false);
			mBuilder.setAutoCancel(false);

			mNotifyManager.notify(notificationID, mBuilder.build());
		}

		if (notifications.size() == 0) {
			notifications.clear();
		}
	}

	public void remove(long downloadID, int resId, String title) {

		int notificationID = (int) downloadID;

		if (notifications.size() > 0
				&& notifications.containsKey(notificationID)) {

			final NotificationCompat.Builder mBuilder = notifications.get(notificationID);

			if (mBuilder != null) {

				mBuilder.setContentTitle(
						context.getString(resId) + "- "
								+ context.getString(R.string.app_name))
						.setContentText(title)
						.setSmallIcon(android.R.drawable.stat_sys_download_done);

				mBuilder.setWhen(System.currentTimeMillis());

				// Forgetting the builder before the final notify makes later updates for this id
				// do nothing.
				notifications.remove(notificationID);

				// No longer ongoing and set to auto-cancel, so the finished notification can be
				// swiped away and closes when tapped.
				mBuilder.setOngoing(false);
				mBuilder.setAutoCancel(true);

				mNotifyManager.notify(notificationID, mBuilder.build());
			}
		}
	}

	public void removeNotification(long downloadID) {

		int notificationID = (int) downloadID;

		if (notifications.size() > 0
				&& notifications.containsKey(notificationID)) {

			final NotificationCompat.Builder mBuilder = notifications.get(notificationID);

			if (mBuilder != null) {

				mNotifyManager.cancel(notificationID);
			}
		}
	}
}
