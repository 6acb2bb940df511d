/*
 * Hosts one web page in a popup-style screen and keeps the signed-in user's identity attached to
 * every request. On creation it takes a start URL from the intent extras, appends member, employee
 * and user values read from the "login_data" preferences, and loads it. HelloWebViewClient then
 * reloads every link navigation with the same values, and it opens the login screen whenever
 * memberKey is missing. Page scripts can open further copies of this activity through the "demo"
 * JavaScript bridge. What back and up do depends on the dashboard_mode extra, and file picks are
 * passed back to the page through onActivityResult.
 */
package com.zalvovik.hiperwebroutes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvovik.hiperwebroutes.login.LoginActivity;

@SuppressWarnings("deprecation")
public class hwmPopupWebView extends AppCompatActivity {
    private static final String LOG_TAG = "WebViewDemo";
    private ActionBar actionbar;
    private WebView mWebView;
	private Handler mHandler = new Handler();
    private String requestedURL, sDashboardMode, module, jobcode;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int ACTIVITY_FROM_UPLOAD = 3;
    private ValueCallback<Uri> mUploadMessage;
    Activity activitys;
    ProgressDialog progressDialog;
	private Menu mainMenu;
	ProgressBar pd = null;
	Context activity = this, context;
	Boolean refresh;
	SubMenu subMenu1;

	/**
	 * UPLOAD returns RESULT_OK with jobcode and module. GIS, SEARCH and COMPLETED just finish, and
	 * RELOAD_DASHBOARD ignores back. Any other mode finishes with result code 23, and that
	 * includes null when no dashboard_mode extra was given, because "X".equals(null) is false.
	 */
	public void onBackPressed() {

		if ("UPLOAD".equals(sDashboardMode)) {
			Intent output = new Intent();
			output.putExtra("jobcode", jobcode);
			output.putExtra("module", module);
			setResult(Activity.RESULT_OK, output);
			finish();
		} else if ("GIS".equals(sDashboardMode)) {
			finish();
		} else if ("SEARCH".equals(sDashboardMode)) {
			finish();
		} else if ("COMPLETED".equals(sDashboardMode)) {
			finish();
		} else if ("RELOAD_DASHBOARD".equals(sDashboardMode)) {
			// stays on this screen
		} else {
			setResult(23);
			finish();
		}
	}



	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if ("UPLOAD".equals(sDashboardMode)) {
				Intent output = new Intent();
				output.putExtra("jobcode", jobcode);
				output.putExtra("module", module);
				setResult(Activity.RESULT_OK, output);
				finish();
			} else if ("GIS".equals(sDashboardMode)) {
				finish();
			} else if ("SEARCH".equals(sDashboardMode)) {
				finish();
			} else if ("COMPLETED".equals(sDashboardMode)) {
				finish();
			} else if ("RELOAD_DASHBOARD".equals(sDashboardMode)) {
				// stays on this screen
			} else {
				finish();
			}
			return true;
		}
        return super.onOptionsItemSelected(item);
    }

	public void initExecutiveDashboard() {
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            String r = mWebView.getUrl();
            mWebView.loadUrl(r);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_popup);
		initUI();
	}

	private void initUI() {
		SharedPreferences loginpref = getSharedPreferences("login_data", 0);
		String loginID = loginpref.getString("userCode", null);
		String memberKey = loginpref.getString("memberKey", null);
		String memberID = loginpref.getString("memberID", null);
		String employeeID = loginpref.getString("employeeID", null);
		String userName = loginpref.getString("userName", null);
		String defaultModule = loginpref.getString("defaultModule", null);

		Boolean loginValid = loginpref.getBoolean("loginValid", true);

		SharedPreferences membershippref = getSharedPreferences("membership_data",
				0);
		String member_url = membershippref.getString("member_url", null);

		refresh = false;

		actionbar = getSupportActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(0xff4585f0));
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);

		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		mWebView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		mWebView.getSettings().getJavaScriptEnabled();
		webSettings.setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A 50 percent initial zoom together with a wide viewport lets pages laid out for wide
		// screens fit the display.
		mWebView.setInitialScale(50);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Scripts in the page reach DemoJavaScriptInterface as the global object "demo".
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(activity), "demo");
		// some focus settings for events
		mWebView.requestFocus(View.FOCUS_DOWN);

		 // Down and up touches pull focus to the WebView so page inputs can take keyboard input.
		 // Returning false still lets the WebView handle the touch itself.
		 mWebView.setOnTouchListener(new View.OnTouchListener() {
		 @Override
		 public boolean onTouch(View v, MotionEvent event) {
		 switch (event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
		 case MotionEvent.ACTION_UP:
		 if (!v.hasFocus()) {
		 v.requestFocus();
		 }
		 break;
		 } 
		 return false;
		 }
		 });
		// Without extras nothing is loaded and sDashboardMode stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sDashboardMode = "";
			requestedURL = extras.getString("requested_url");
			String requestedJobCostURL = extras.getString("requested_job_cost_url");
			sDashboardMode = extras.getString("dashboard_mode");
			
			String serviceType = extras.getString("service_type");
			String currentAddress = extras.getString("currentAddress");
			jobcode = extras.getString("jobcode");
			module = extras.getString("module");
			String srURL = extras.getString("srURL");
			String URl = "" + srURL + currentAddress + "&svcTypeCode="
					+ serviceType;
			// The start URL is chosen in order: srURL first, then requested_job_cost_url, then
			// requested_url. Each branch appends with '&', so it expects the URL to already
			// contain a query string.
			if (srURL != null) {
				mWebView.loadUrl(URl + "&mi=" + memberID + "&ei=" + employeeID
						+ "&en=" + userName + "&uID=" + loginID);
			} else if ((requestedJobCostURL) != null) {
				mWebView.loadUrl(requestedJobCostURL + "&mi=" + memberID + "&ei="
						+ employeeID + "&en=" + userName + "&uID=" + loginID + "&ec="
						+ loginID);
			} else if ((requestedURL) != null) {
				mWebView.loadUrl(requestedURL + "&mi=" + memberID + "&ei="
						+ employeeID + "&en=" + userName + "&uID=" + loginID);
			}
		}
		// This logs the requested_url form even when another branch was the one loaded.
		Log.d(LOG_TAG, requestedURL + "&mi=" + memberID + "&ei=" + employeeID
				+ "&en=" + userName + "&uID=" + loginID);
		mWebView.setWebViewClient(new HelloWebViewClient());
        // This replaces the MyWebChromeClient set above. The openFileChooser overloads carry no
        // @Override. Each one stores the page's callback and starts a chooser under
        // FILECHOOSER_RESULTCODE, and the acceptType and capture arguments are ignored.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // This overload accepts any content type, while the other two ask for images only.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
            	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }
            
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;  
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), hwmPopupWebView.FILECHOOSER_RESULTCODE);
            }

        });
	}

	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	private static boolean isMemberHost(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		String scheme = target.getScheme();
		String host = target.getHost();
		return scheme != null && host != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(base.getHost());
	}

	/**
	 * Clears the whole task so that back cannot return to screens that need a session, then opens
	 * login and closes this screen.
	 */
	public void logoutintent() {
		Intent logoutintent = new Intent(activity, LoginActivity.class);
		logoutintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		logoutintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(logoutintent);
		finish();
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The dialog cannot be dismissed from outside. Its only button, "Go Back", closes it.
	 */
	public void alertDialog(String title, String reason) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(reason)
				.setCancelable(false)
				.setNegativeButton("Go Back",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Logs the alert text and confirms at once, so no dialog is shown and the page script goes on.
	 * Returning true tells the WebView that the alert was handled.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Log.d(LOG_TAG, message);
			result.confirm();
			return true;
		}
	}

	/**
	 * The bridge methods are called from page script off the main thread. Each one posts its work
	 * to mHandler so that preferences and startActivity are used from the activity's handler
	 * thread.
	 */
	final class DemoJavaScriptInterface {
		Context mContext;

		DemoJavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void initPopupURL(final String s) {
			mHandler.post(new Runnable() {
				public void run() {
					SharedPreferences membershippref = activity
							.getSharedPreferences("membership_data", 0);
					String member_url = membershippref.getString("member_url",
							null);
					
					String jobcostPopupURL = (member_url + "hwmCMMS/" + s);
					Intent regIntent = new Intent(activity, hwmPopupWebView.class);
					Bundle b = new Bundle();
					b.putString("requested_job_cost_url", jobcostPopupURL);
					regIntent.putExtras(b);
					startActivity(regIntent);
				}
			});
		}

		@JavascriptInterface
		public void initPopupFullURL(final String s) {
			mHandler.post(new Runnable() {
				public void run() {
					SharedPreferences membershippref = activity
							.getSharedPreferences("membership_data", 0);
					String member_url = membershippref.getString("member_url",
							null);
					
					if (!isMemberHost(s, member_url)) {
						Log.d(LOG_TAG, "Popup URL not on member host: " + s);
						return;
					}
					String jobcostPopupURL = (s);
					Intent regIntent = new Intent(activity, hwmPopupWebView.class);
					Bundle b = new Bundle();
					b.putString("requested_job_cost_url", jobcostPopupURL);
					regIntent.putExtras(b);
					startActivity(regIntent);
				}
			});
		}

	

		@Override
		@JavascriptInterface
		public String toString() {
			return "demo";
		}
	}

	/**
	 * The dialog field is shared by the callbacks below, and null means no spinner is up.
	 */
	private class HelloWebViewClient extends WebViewClient {
		private ProgressDialog dialog = null;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			// On any load error, the bundled offline page replaces the content.
			mWebView.loadUrl("file:///android_asset/NoInternetConnection.htm");
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Certificate errors cancel the load instead of going on, and any open spinner is
			// closed.
			handler.cancel();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Clears the cache after every page, including files on disk, to go with
			// LOAD_NO_CACHE.
			view.clearCache(true);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Each page start checks for a session first. A missing memberKey sends the user to
			// login before any spinner is shown.
			SharedPreferences loginpref = getSharedPreferences("login_data", 0);
			String memberKey = loginpref.getString("memberKey", null);
			if (memberKey == null) {
				logoutintent();
				return;
			}
			super.onPageStarted(view, url, favicon);
			// This amounts to dialog == null || !dialog.isShowing(), so only one spinner is shown
			// at a time.
			if (dialog == null || (dialog != null && !dialog.isShowing())) {
				dialog = new ProgressDialog(activity);
				dialog.setTitle("");
				dialog.show();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (dialog == null || (dialog != null && !dialog.isShowing())) {
				dialog = new ProgressDialog(activity);
				dialog.setTitle("");
				dialog.show();
			}

			SharedPreferences loginpref = getSharedPreferences("login_data", 0);
			String userCode = loginpref.getString("userCode", null);
			String memberKey = loginpref.getString("memberKey", null);
			String memberID = loginpref.getString("memberID", null);
			String employeeID = loginpref.getString("employeeID", null);
			String userName = loginpref.getString("userName", null);
			Boolean loginValid = loginpref.getBoolean("loginValid", true);
			if (memberKey == null) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				logoutintent();
				return true;
			}
			if (url.indexOf('?') > 0) {
				view.loadUrl(url + "&mi=" + memberID + "&ei=" + employeeID
						+ "&en=" + userName + "&ec=" + userCode + "&uID="
						+ userCode);
			} else {
				view.loadUrl(url + "?mi=" + memberID + "&ei=" + employeeID
						+ "&en=" + userName + "&ec=" + userCode + "&uID="
						+ userCode);
			}
			return true;
		}
	}
}
