/*
 * BaseAdapter for pending downloads. It starts from a copy of IDMApp.pendingList's values and
 * shows each item's name, title and size. A tap on a row opens the activity's download dialog. The
 * clear button removes the item from the shared map by URL and asks the activity to update the
 * list. Missing sizes are fetched by a SizeTask given this adapter, and setContents replaces the
 * rows with a list sorted newest first.
 */
package idm.tube.video.manager.ui.adapter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import idm.tube.video.manager.IDMApp;
import idm.tube.video.manager.R;
import idm.tube.video.manager.bean.PendingItem;
import idm.tube.video.manager.helpers.IConstants;
import idm.tube.video.manager.sync.SizeTask;
import idm.tube.video.manager.ui.BrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PendingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PendingItem> mDownloadble;
	private BrowserActivity mContext;

	/**
	 * Constructor
	 */
	public PendingAdapter(BrowserActivity context) {
		mContext = context;
		// A copy of the map's values, so later map changes show only after setContents.
		mDownloadble = new ArrayList<PendingItem>(IDMApp.pendingList.values());
		mInflater = mContext.getLayoutInflater();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (mDownloadble != null) {
			// The count is capped at 99; with 150 items, only positions 0 to 98 get rows.
			count = mDownloadble.size() > 99 ? 99 : mDownloadble.size();
		}
		return count;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public PendingItem getItem(int position) {
		return mDownloadble.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {

			row = mInflater.inflate(R.layout.layout_pending_list, parent,
					false);
			holder = new ViewHolder();

			holder.mTitle = (TextView) row.findViewById(R.id.title);
			holder.mImage = (ImageButton) row.findViewById(R.id.itemClear);
			holder.mSubTitle = (TextView) row.findViewById(R.id.subTitle);
			holder.mSize = (TextView) row.findViewById(R.id.tv_dl_size);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final PendingItem item = mDownloadble.get(position);

		holder.mTitle.setText(item._name);
		holder.mSubTitle.setText(item._title);
		holder.mImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared map is keyed by URL, so removing item._url drops the entry; the
				// activity then refreshes the list.
				IDMApp.pendingList.remove(item._url);
				mContext.updateDownloadableList();
			}
		});
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.showDownloadAlert(item._name, item._url, item._ext);
			}
		});
		if (item._size != null) {
			holder.mSize.setText(item._size);
		} else {
			// Size stays blank while SizeTask runs. From HONEYCOMB on, it runs on the thread pool
			// so several rows fetch at once; on older APIs it uses execute. Exceptions are
			// swallowed so the row is still returned.
			holder.mSize.setText("");
			try {
				SizeTask task = new SizeTask(item, this);
				if (IConstants.API >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							item._url);
				} else {
					task.execute(item._url);
				}
			} catch (Exception e) {
			}
		}
		return row;
	}

	/**
	 * Sorts the caller's list in place, then copies it in. It does not call notifyDataSetChanged,
	 * so the caller must for the view to redraw.
	 */
	public void setContents(List<PendingItem> list) {
		if (mDownloadble != null) {
			mDownloadble.clear();
			Collections.sort(list, new Sort());
			mDownloadble.addAll(list);
		}
	}

	private class ViewHolder {
		TextView mTitle, mSubTitle, mSize;
		ImageButton mImage;
	}

	/**
	 * Passing rhs first reverses the order, so an item with time 2000 comes before one with time
	 * 1000.
	 */
	private class Sort implements Comparator<PendingItem> {
		@Override
		public int compare(PendingItem lhs, PendingItem rhs) {
			// Newest first.
			return Long.compare(rhs._timeMillis, lhs._timeMillis);
		}
	}

}
