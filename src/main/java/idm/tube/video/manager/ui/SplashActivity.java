/*
 * Shows a splash layout and then opens BrowserActivity. With a network, UpddateHandler.checkUpdate
 * gets this activity as its receiver, and either callback moves on. Without one, the move happens
 * after 2000 ms. stopSelf starts BrowserActivity, with an optional "text" extra, and finishes the
 * splash.
 */
package idm.tube.video.manager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import idm.tube.video.manager.R;
import idm.tube.video.manager.blogic.NetworksMngr;
import idm.tube.video.manager.sync.UpddateHandler;

public class SplashActivity extends Activity implements UpddateHandler.IDataReciver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		if (NetworksMngr.isNetworkAvailable(SplashActivity.this)) {
			UpddateHandler.checkUpdate(this, this);
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// If the user left during the delay, isFinishing is true and BrowserActivity
					// is not started.
					if (!isFinishing()) {
						stopSelf(null);
					}
				}
			}, 2000);
		}
	}

	private void stopSelf(String text) {

		final Intent in = new Intent(SplashActivity.this, BrowserActivity.class);

		if (text != null) {
			in.putExtra("text", text);
		}

		startActivity(in);

		finish();

	}

	/*
	 * (non-Javadoc)
	 * @see idm.tube.video.manager.sync.UpddateHandler.IDataReciver#onDataReceived(String)
	 */
	@Override
	public void onDataReceived(String data) {
		// Received data is passed to BrowserActivity as the "text" extra.
		stopSelf(data);
	}

	/*
	 * (non-Javadoc)
	 * @see idm.tube.video.manager.sync.UpddateHandler.IDataReciver#onDataReceivedComplete(boolean)
	 */
	@Override
	public void onDataReceivedComplete(boolean isError) {		
		// isError is ignored, so an update check that fails still moves on, without extra text.
		stopSelf(null);		
	}

}
