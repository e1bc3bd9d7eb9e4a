/*
 * Shows the exam portal in a WebView, loading the "url" extra of the launching intent or, without
 * one, a fixed login page. A page that opens a new window gets a full-screen child WebView stacked
 * over the content. The first navigation inside that child is handed to OnlineTest in a new
 * activity, and the child is removed and destroyed. newWebview is shared between that window
 * callback and onKeyDown. Back walks the main history before asking to exit, and the options menu
 * switches pages, opens system settings or shows a toast.
 */
package com.ZENNOTRO.Olympiad.ocas;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MainActivity extends BaseActivity
{

    /**
     * Main portal view; public, so other classes holding this activity can reach it.
     */
    public WebView cWebView;
    /**
     * Reassigned on every onCreateWindow call, so it holds only the most recent child window and
     * stays null until a page opens one.
     */
    public WebView newWebview;
    private RelativeLayout webViewLayout;
    private RelativeLayout browserLayout;
    private RelativeLayout childLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // Null when the activity starts without a "url" extra, such as from the launcher; the
        // fallback below then loads the login page.
        final String urlToLoad = getIntent().getStringExtra("url");
        cWebView = findViewById(R.id.webview_coracle);
        webViewLayout = findViewById(R.id.webViewLayout);
        // Without multiple-window support WebView never calls onCreateWindow and opens new-window
        // links in this same view.
        cWebView.getSettings().setSupportMultipleWindows(true);
        cWebView.getSettings().setSupportZoom(true);
        cWebView.setWebChromeClient(new WebChromeClient() {

            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                newWebview = new WebView(view.getContext());
                WebSettings settings = newWebview.getSettings();
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // addContentView stacks the child on top of the existing layout, so with
                // MATCH_PARENT it covers the main page completely.
                MainActivity.this.addContentView(newWebview, webViewParams);
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setSupportMultipleWindows(true);
                settings.setUseWideViewPort(false);
                // The child never shows a navigated page itself: its first navigation leaves this
                // activity for OnlineTest.
                newWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(MainActivity.this.getApplicationContext(), OnlineTest.class);
                        intent.putExtra("url", url);
                        MainActivity.this.startActivity(intent);
                        ((ViewGroup) newWebview.getParent()).removeView(newWebview);
                        newWebview.destroy();
                        // True stops the child from loading the URL, since OnlineTest loads it
                        // instead.
                        return true;
                    }
                });

                // WebView hands the new window over through the WebViewTransport in resultMsg.obj;
                // setWebView must run before sendToTarget, or the new window has no view to load
                // into.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebview);
                resultMsg.sendToTarget();
                // True tells WebView that a window was created and the message was sent.
                return true;

            }

        });
        cWebView.setWebViewClient(new WebViewClient() {

            // This overload takes a WebResourceRequest, a type added in API 21, hence the
            // annotation.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }});
        WebSettings webSettings = cWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        if(urlToLoad!=null){
            Log.e("tag","url is not null "+urlToLoad);
            cWebView.loadUrl(urlToLoad);
        }else{
            Log.e("tag","Url is null");
            cWebView.loadUrl("https://www.examportal.example/login.php");

        }

    }

        @Override
        public void onBackPressed()
        {

            // Back first walks the main view's history; the exit dialog appears only once there is
            // nothing left to go back to.
            if(cWebView.canGoBack()){
                cWebView.goBack();

            }else{

                // Ask the user whether to quit the app
                AlertDialog.Builder alBuilder = new AlertDialog.Builder(this);
                alBuilder.setTitle("OCAS");
                alBuilder.setMessage("Are you sure to exit?");
                // Only Yes finishes the activity; No merely dismisses the dialog and the page
                // stays.
                alBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                }});
                alBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alBuilder.show();

            }

        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // A back press while the child window has history steps back in the child and consumes the
        // event; in every other case default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && newWebview != null && newWebview.canGoBack())
        {
            newWebview.goBack();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, keyEvent);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.activity_main_menu,menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.login){
            cWebView.loadUrl("https://www.examportal.example/login.php");
        }else if(item.getItemId()==R.id.signup){
            cWebView.loadUrl("https://www.examportal.example/register.php");

        }else if(item.getItemId()==R.id.settings){
            // Opens the device's system Settings screen with request code 0.
            startActivityForResult(
                    new Intent(Settings.ACTION_SETTINGS), 0);

        }
        else if(item.getItemId()==R.id.about){
           Toast.makeText(this,"OCAS Online Test",Toast.LENGTH_SHORT).show();

        }

        // True is returned for every item, unrecognised IDs included, so each selection counts as
        // handled.
        return true;
    }
}
