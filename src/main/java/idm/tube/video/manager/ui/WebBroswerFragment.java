package idm.tube.video.manager.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import idm.tube.video.manager.R;
import idm.tube.video.manager.helpers.IConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The browser page: every URL a page loads or links to goes to BrowserActivity.openDownload, which
 * keeps the videos for the slide-up list.
 */
public class WebBroswerFragment extends Fragment implements BrowserActivity.IBackListener, IConstants {

	private BrowserActivity activity;
	private WebView webView;
	private EditText urlField;

	/**
	 * webView and urlField stay unset until onCreateView, so back, pause, resume and download need
	 * the view made first.
	 */
	public static WebBroswerFragment getInstance(BrowserActivity activity) {
		WebBroswerFragment fragment = new WebBroswerFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment that the system recreates was not made by getInstance.
		activity = (BrowserActivity) getActivity();
		final View rootView = inflater.inflate(R.layout.fragment_web, container, false);

		urlField = (EditText) rootView.findViewById(R.id.et_url);
		webView = (WebView) rootView.findViewById(R.id.web_view);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(MOBILE_USER_AGENT);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link taken as a video is not followed.
				return activity.openDownload(Uri.parse(url), false);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Every resource a page fetches, scripts and images included, is offered; the
				// result is ignored here.
				activity.openDownload(Uri.parse(url), false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Overwrites anything typed with the address now loading.
				urlField.setText(url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				activity.setWebTitle(title);
			}
		});

		urlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for any editor action, not only Enter.
				webView.loadUrl(toUrl(v.getText().toString().trim()));
				webView.requestFocus();
				return true;
			}
		});
		return rootView;
	}

	/**
	 * An address as typed, "http://" before what looks like an address, else a Google search.
	 */
	private String toUrl(String input) {
		// "cat videos" becomes GOOGLE_SEARCH followed by "cat+videos"; "localhost" has no dot, so
		// it is searched, not opened.
		if (input.startsWith(HTTP) || input.startsWith(HTTPS)) {
			return input;
		}
		if (input.contains(".") && !input.contains(" ")) {
			return HTTP + input;
		}
		try {
			return GOOGLE_SEARCH + URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return GOOGLE_SEARCH + input;
		}
	}

	/**
	 * Goes back in the page history and returns false, or returns true when there is none.
	 */
	@Override
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return false;
		}
		return true;
	}

	@Override
	public void onResumeWeb() {
		webView.onResume();
	}

	@Override
	public void onPauseWeb() {
		webView.onPause();
	}

	@Override
	public void download() {
		String url = webView.getUrl();
		// getUrl is null before any page loads, and then nothing is offered; unlike the page
		// callbacks, this passes true.
		if (url != null) {
			activity.openDownload(Uri.parse(url), true);
		}
	}
}
