/*
 * Callbacks asking the UI to show, or refresh, the download list.
 */
package idm.tube.video.manager.helpers;

public interface IDlStartListener {
	public void showList();
	public void onRefreshList();
}
