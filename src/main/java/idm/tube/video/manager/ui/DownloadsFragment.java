/*
 * Shows the download list held by UpdateVideoListBuilder in a ListView through DownloadsAdapter,
 * and redraws it whenever the builder's listener reports new data. A tap on a row comes back to
 * onClickItem, which builds a popup menu from the item's status and passes the chosen action to
 * VideoActions or to the activity. The builder is paused while the fragment is paused and while a
 * popup is open, and resumed on resume and when the popup is dismissed. The options menu adds a
 * share action backed by a plain-text intent, plus rate and more-apps items.
 */
package idm.tube.video.manager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import idm.tube.video.manager.R;
import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.blogic.AppCommons;
import idm.tube.video.manager.blogic.AppInitializer;
import idm.tube.video.manager.helpers.UpdateVideoListBuilder;
import idm.tube.video.manager.helpers.VideoActions;
import idm.tube.video.manager.imageloader.ImageLoader;
import idm.tube.video.manager.ui.adapter.DownloadsAdapter;

import java.io.File;
import java.util.List;

public class DownloadsFragment extends Fragment {
	/**
	 * Public so DownloadsAdapter.getView can load thumbnails of completed items through it; it
	 * stays null until onCreateView runs.
	 */
	public ImageLoader imageLoader;

	private ListView list;
	private DownloadsAdapter adapter;
	private BrowserActivity activity;
	private VideoActions videoActions;

	/**
	 * The activity is kept in a field, set again in onCreate from getActivity() for a fragment
	 * that the system recreates.
	 */
	public static DownloadsFragment getInstance(BrowserActivity activity) {
		DownloadsFragment fragment = new DownloadsFragment();
		fragment.activity = activity;
		return fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		// imageLoader is only created in onCreateView, so there is no cache before the view exists.
		if (imageLoader != null) imageLoader.clearCache();
		super.onLowMemory();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BrowserActivity) getActivity();
		// Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Builds a text/plain ACTION_SEND intent whose body holds the app name and package name. Only
	 * onCreateOptionsMenu uses it, to feed the share provider.
	 */
	private Intent getShareIntent() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"Try This Awesome IDM Video Downloader App ");
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"Hey Check out this awesome  "
				+ activity.getString(R.string.app_name)
				+ " app \nNow available on Google play store,"
				+ "You can also download it from \"https://play.google.com/store/apps/details?id="
				+ activity.getPackageName() + "\"");
		return intent;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_list,
				container, false);

		// A new loader is made each time the view is created, and onLowMemory clears its cache.
		imageLoader = new ImageLoader(activity,
				R.drawable.icon_idm);
		activity.getSupportActionBar().setTitle("Downloads");

		list = ((ListView) rootView.findViewById(R.id.list));

		videoActions = VideoActions.getInstance(activity);

		// The adapter gets the builder's static list itself, not a copy, so the builder's changes
		// appear as soon as notifyDataSetChanged runs.
		adapter = new DownloadsAdapter(UpdateVideoListBuilder.itemsList, this);
		// notifyAllData ignores its argument because the adapter already reads that same list, and
		// clear does nothing.
		UpdateVideoListBuilder.getInstance(activity).setListener(
				new UpdateVideoListBuilder.IListBuilderListener() {

					@Override
					public void notifyAllData(List<IDMItem> itemsList) {
						adapter.notifyDataSetChanged();
					}

					@Override
					public void clear() {
					}

				});
		// ListView shows this view in place of rows while the adapter's count is zero.
		list.setEmptyView(rootView.findViewById(android.R.id.empty));
		list.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops builder updates while the fragment is off screen; onResume starts them again
		// before calling super.
		UpdateVideoListBuilder.getInstance(activity).pause();
	}

	@Override
	public void onResume() {
		UpdateVideoListBuilder.getInstance(activity).resume();
		super.onResume();
	}

	/**
	 * Called by DownloadsAdapter when a row is clicked, with that row's item and its more icon as
	 * the popup anchor. While AppCommons.isAnyAsyncInProgress is true, only a toast is shown and
	 * no menu is built.
	 */
	public void onClickItem(final IDMItem currentItem, final View more) {
		if (AppCommons.isAnyAsyncInProgress) {
			Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
		} else {
			final PopupMenu compat = new PopupMenu(activity, more);

			compat.inflate(R.menu.menu_options);

			// Pause, resume, play, delete and remove start hidden in the menu resource, and each
			// status reveals the ones that apply to it; rename, re-download and send always show.
			// Status is compared with localized strings, so it must hold the same resource text.
			if (currentItem.getStatus().equals(
					activity.getString(R.string.idm_status_paused))) {
				compat.getMenu().findItem(R.id.action_resume)
						.setVisible(true);
				compat.getMenu().findItem(R.id.action_delete)
						.setVisible(true);

			} else if (currentItem
					.getStatus()
					.equals(activity
							.getString(R.string.idm_status_completed))) {
				compat.getMenu().findItem(R.id.action_play).setVisible(true);
				compat.getMenu().findItem(R.id.action_remove)
						.setVisible(true);
				compat.getMenu().findItem(R.id.action_play).setVisible(true);
				compat.getMenu().findItem(R.id.action_delete)
						.setVisible(true);

			} else if (currentItem.getStatus().equals(
					activity.getString(R.string.idm_status_in_progress))) {
				compat.getMenu().findItem(R.id.action_delete)
						.setVisible(true);
				compat.getMenu().findItem(R.id.action_pause)
						.setVisible(true);
			} else if (currentItem.getStatus().equals(
					activity.getString(R.string.idm_status_failed))) {
				compat.getMenu().findItem(R.id.action_remove)
						.setVisible(true);
			} else if (currentItem.getStatus().equals(
					activity.getString(R.string.idm_status_moved))) {
				compat.getMenu().findItem(R.id.action_delete)
						.setVisible(true);
			} else {
				// Statuses not listed here, such as the imported and queued ones that
				// DownloadsAdapter colours, get no menu. The method returns before pause, so the
				// builder keeps running.
				Log.e("Not find", "adfadsfdsf");
				return;
			}

			compat.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					switch (item.getItemId()) {
					case R.id.action_pause:
						videoActions.pause(currentItem);
						break;
					case R.id.action_resume:
						videoActions.resume(currentItem);
						break;

					case R.id.action_play:
						// The file path is built from the same folder and file name that
						// DownloadsAdapter uses to load the thumbnail.
						final File in = new File(currentItem._localPath,
								currentItem._fileName);

						videoActions.openVideoIntent(in);
						break;
					case R.id.action_rename:
						videoActions.rename(currentItem);
						break;
					case R.id.action_delete:
						videoActions.delete(currentItem);
						break;
					case R.id.action_redownload:
						// Re-download goes through the activity's download dialog with name, URL
						// and extension, the same call PendingAdapter makes for a pending row.
						activity.showDownloadAlert(currentItem._fileName,
								currentItem._url, currentItem._ext);
						break;
					case R.id.action_remove:
						videoActions.removeFromDashboard(currentItem);
						break;
					case R.id.action_send:
						videoActions.send(currentItem);
						break;
					}

					return false;
				}
			});
			// Dismiss resumes the builder, which pairs with the pause just before show, so the
			// list stops refreshing only while the menu is open.
			compat.setOnDismissListener(new PopupMenu.OnDismissListener() {

				@Override
				public void onDismiss(PopupMenu popupMenu) {
					UpdateVideoListBuilder.getInstance(activity).resume();
				}
			});
			UpdateVideoListBuilder.getInstance(activity).pause();
			compat.show();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is cleared before inflating, so menu_list replaces whatever items the menu
		// already held instead of adding to them.
		menu.clear();
		inflater.inflate(R.menu.menu_list, menu);

		// Locate MenuItem with ShareActionProvider
		final MenuItem item = menu.findItem(R.id.action_share);
		if (item != null) {
			// The share intent is set only when the item exists and has a ShareActionProvider;
			// otherwise the menu shows without one.
			final ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat
					.getActionProvider(item);
			if (shareProvider != null) {
				shareProvider.setShareIntent(getShareIntent());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts at true, so rate and more-apps report the click as handled; any other id returns
		// what super returns. Rate is skipped when activity is null.
		boolean itemClicked = true;
		if (item.getItemId() == R.id.action_rate) {
			if (activity != null) {
				AppInitializer.getInstance(activity).rateUs();
			}
		} else if (item.getItemId() == R.id.action_more) {
			AppInitializer.showMoreOurApps();
		} else {
			itemClicked = super.onOptionsItemSelected(item);
		}
		return itemClicked;
	}
}
