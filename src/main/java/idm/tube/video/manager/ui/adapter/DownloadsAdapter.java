/*
 * ArrayAdapter over a list of IDMItem; the fragment passes the builder's shared list. Each row
 * shows name, size, path or estimated time, duration, speed, a status colour, and either a
 * progress bar or a thumbnail. Completed items load their thumbnail through the fragment's
 * imageLoader. A click on a row goes back to DownloadsFragment.onClickItem with the row's more
 * icon.
 */
package idm.tube.video.manager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import idm.tube.video.manager.R;
import idm.tube.video.manager.bean.IDMItem;
import idm.tube.video.manager.blogic.AppCommons;
import idm.tube.video.manager.helpers.IConstants;
import idm.tube.video.manager.ui.DownloadsFragment;
import idm.tube.video.manager.views.DlProgressView;

import java.io.File;
import java.util.List;

public class DownloadsAdapter extends ArrayAdapter<IDMItem> implements
		IConstants {

	/**
	 * Each of these is parsed with Color.parseColor every time a row's status is drawn.
	 */
	private final String BLUE = "#3674F2";
	private final String RED = "#E50300";
	private final String GREEN = "#00AD21";
	private final String YELLOW = "#F5D900";

	private Activity context;
	private LayoutInflater inflater;

	/**
	 * The same reference is passed to super. getCount, getItem and getView read it directly, so
	 * outside changes show after notifyDataSetChanged.
	 */
	private List<IDMItem> itemsList;
	private DownloadsFragment fragment;

	/**
	 * Constructor
	 */
	public DownloadsAdapter(List<IDMItem> itemsList, DownloadsFragment fragment) {
		// The context comes from fragment.getActivity(), so the adapter must be built while the
		// fragment is attached, as onCreateView does.
		super(fragment.getActivity(), R.layout.layout_list_row, itemsList);
		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemsList = itemsList;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return itemsList.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public IDMItem getItem(final int position) {
		return itemsList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		// Ids come from each item's hashCode, so they are only as stable as IDMItem.hashCode.
		return itemsList.get(position).hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled row replaces this fresh holder with the one stored in its tag.
		ItemHolder holder = new ItemHolder();

		if (convertView == null) {
			view = inflater.inflate(R.layout.layout_list_row, parent, false);

			holder.filename = (TextView) view.findViewById(R.id.tv_row_filename);
			holder.size = (TextView) view.findViewById(R.id.tv_row_file_size);
			holder.path = (TextView) view.findViewById(R.id.tv_row_file_path);
			holder.status = (TextView) view.findViewById(R.id.tv_row_dl_status);
			holder.speed = (TextView) view.findViewById(R.id.tv_row_speed);
			holder.duration = (TextView) view.findViewById(R.id.tv_row_duration);
			holder.pb = (DlProgressView) view.findViewById(R.id.row_progressbar);
			holder.more = (ImageView) view.findViewById(R.id.img_row_more_hidden);
			holder.thumb = (ImageView) view.findViewById(R.id.img_thumb);

			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}

		final IDMItem dli = itemsList.get(position);

		holder.filename.setText(dli._fileName);
		holder.size.setText(dli._size);
		// The path is set on every bind, so a recycled row that showed an estimated time gets its
		// path back when speed is below 1.
		holder.path.setText(dli._localPath);
		holder.duration.setText(dli._duration);

		if (dli.speed < 1) {
			holder.speed.setText("");
		} else {

			// With speed 1 or more, the path line is replaced by the time left. For example,
			// remainingTime 90000 becomes 90 seconds passed to secondsToTimer. Any exception puts
			// the path back.
			try {
				holder.path
						.setText("Estimated time :"
								+ AppCommons.secondsToTimer(dli.remainingTime
										/ 1000));

			} catch (Exception e) {
				holder.path.setText(dli._localPath);
			}
			holder.speed.setText(dli.speed + " KB/s");
		}

		// The thumbnail is reset to the app icon before the status check, so a recycled row drops
		// the previous item's image; only completed items then load their own file.
		holder.thumb.setImageResource(R.drawable.icon_idm);

		holder.status.setText(dli.status);

		if (dli.getStatus().equals(context.getString(R.string.idm_status_completed))) {
			holder.status.setTextColor(Color.parseColor(GREEN));
			fragment.imageLoader.DisplayImage(dli._localPath + File.separator
					+ dli._fileName, holder.thumb);
		} else if (dli.getStatus().equals(
				context.getString(R.string.idm_status_failed))) {
			holder.status.setTextColor(Color.parseColor(RED));
		} else if (dli.getStatus().equals(
				context.getString(R.string.idm_status_in_progress))) {
			holder.status.setTextColor(Color.parseColor(BLUE));
		} else if (dli.getStatus().equals(
				context.getString(R.string.idm_status_imported))) {
			holder.status.setTextColor(Color.parseColor(YELLOW));
		} else if (dli.getStatus().equals(
				context.getString(R.string.idm_status_paused))
				|| dli.getStatus().equals(
						context.getString(R.string.idm_status_queued))) {
			// Paused and queued items also switch the row to the progress bar and hide the
			// thumbnail.
			holder.status.setTextColor(Color.parseColor(RED));

			holder.pb.setVisibility(View.VISIBLE);
			holder.thumb.setVisibility(View.GONE);
		}
		// Progress 100 shows the thumbnail. -1 leaves visibility as the status branch set it. Any
		// other value shows the bar, so 42 gives the text "42%" and setProgress(42).
		if (dli.progress == 100) {
			holder.pb.setVisibility(View.GONE);
			holder.thumb.setVisibility(View.VISIBLE);
		} else if (dli.progress != -1) {
			holder.thumb.setVisibility(View.GONE);
			holder.pb.setVisibility(View.VISIBLE);
			holder.pb.setText(dli.progress + "%");
			holder.pb.setProgress((int) dli.progress);
		}

		// The whole row opens the popup, anchored on the "more" icon
		final View more = holder.more;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fragment.onClickItem(dli, more);
			}
		});

		return view;
	}

	/**
	 * Holder class for list row
	 * 
	 */
	private static class ItemHolder {
		public TextView filename, size, path, status, speed, duration;
		public ImageView thumb, more;
		private DlProgressView pb;
	}

}
