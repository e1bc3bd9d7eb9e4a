/*
 * Runs an online test page in a WebView, loading the URL passed in the "url" extra by
 * MainActivity. Any navigation the page starts is sent back to MainActivity, and this activity
 * finishes, so only the first page is shown here. JavaScript alerts appear as native dialogs whose
 * buttons settle the page's alert result. Back steps through history, then asks before quitting
 * and returning to the login page.
 */
package com.ZENNOTRO.Olympiad.ocas;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class OnlineTest extends BaseActivity{
	private WebView onlinewebView;
	private String urlOnline;
	public WebView copyWebView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinetest);


		onlinewebView = findViewById(R.id.webview_online);
		// copyWebView refers to the same view object as onlinewebView; it does not duplicate it.
		copyWebView = onlinewebView;
		onlinewebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		onlinewebView.getSettings().setJavaScriptEnabled(true);
		onlinewebView.setWebViewClient(new OnlineWebViewClient());
		onlinewebView.getSettings().setDomStorageEnabled(true);
		onlinewebView.getSettings().setSupportZoom(true);
		// Supplied by MainActivity, either from its child-window handler or from this class's own
		// navigation handler.
		urlOnline = getIntent().getStringExtra("url");
		onlinewebView.setWebChromeClient(new OnlineWebChromeClient());
		onlinewebView.loadUrl(urlOnline);

	}
	@Override
	public void onBackPressed() {
		if(onlinewebView.canGoBack()){
			onlinewebView.goBack();
		}else{
			// With no history left, quitting needs confirmation, because leaving ends the test.
			AlertDialog.Builder alBuilder = new AlertDialog.Builder(this);
			alBuilder.setTitle("OCAS");
			alBuilder.setMessage("Are you Sure want to quit the Test?All Your Progress will be Lost!");
			alBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Yes reopens MainActivity on the login page and finishes this activity, so
					// the back stack does not keep the abandoned test.
					Intent onLineIntent = new Intent(OnlineTest.this,
							MainActivity.class);
					onLineIntent.putExtra("url","https://examportal.example/login.php");
					startActivity(onLineIntent);
					finish();
				}
			});
			alBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alBuilder.show();
		}
	}
	private class OnlineWebViewClient extends WebViewClient {
		/**
		 * Every navigation leaves this activity: the URL is sent to MainActivity and true keeps
		 * this WebView from loading it.
		 */
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Open the requested url in the main activity
			Intent intent = new Intent(OnlineTest.this, MainActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			finish();
			return(true);
		}
	}
	class OnlineWebChromeClient extends WebChromeClient{
		private WebView webview;

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			new AlertDialog.Builder(OnlineTest.this)
					.setTitle("OCAS")
					.setMessage(message)
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
									Toast.makeText(OnlineTest.this,"Inside onJsAlert",Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton(getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();

								}
							})
					.create().show();
			return true;
		}
	}
}
