/*
 * Robolectric tests that drive MainActivity through its web view, dialogs and options menu. Each
 * test builds a fresh activity with start() and reaches the WebView through web(). It then calls
 * the clients installed on the Robolectric shadow directly and checks the recorded loads, back
 * invocations, started intents and toasts. openPopup() acts as a page asking for a new window and
 * returns the attached child view. click() is shared with OnlineTestTest so both suites handle
 * dialogs the same way.
 */
package com.ZENNOTRO.Olympiad.ocas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * First page the activity loads, and also where the login menu item must lead.
     */
    static final String LOGIN = "https://www.examportal.example/login.php";

    static MainActivity start() {
        // setup() runs create, start and resume, so the layout and its web view exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview_coracle);
    }

    /** Clicks a button of the dialog on screen and runs the click that it posts. */
    static AlertDialog click(int which) {
        // Fails with a ClassCastException or NullPointerException if no support AlertDialog has
        // been shown yet.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Without idling, the dialog's listener would not have run yet, so checks on finishing or
        // a JsResult would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void launcherStartsOnLoginPageWithActionBar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's launcher intent, so the cast on the next
        // lines fails if the launcher is not MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(screen, launch).setup().get();

        assertEquals(LOGIN, shadowOf(web(activity)).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());
        WebSettings settings = web(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getBuiltInZoomControls());
        assertTrue(settings.supportMultipleWindows());
    }

    @Test
    public void linkLoadsInMainWebView() {
        WebView web = web(start());
        String url = "http://www.examportal.example/tests.php";
        // Every call on this proxy returns the parsed Uri, so the client may only call getUrl() on
        // it; any other method would fail with a ClassCastException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // This is the WebResourceRequest overload; the popup test below uses the String one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    static WebView openPopup(MainActivity activity) {
        WebView web = web(activity);
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // WebView passes a new-window request as a Message holding a WebViewTransport;
        // onCreateWindow must put the child view into the transport and add it to a parent.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // The arguments are isDialog false and isUserGesture true; a true return means the client
        // took the window.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        assertNotNull(transport.getWebView().getParent());
        return transport.getWebView();
    }

    @Test
    public void popupNavigationOpensOnlineTest() {
        MainActivity activity = start();
        WebView popup = openPopup(activity);
        String url = "http://www.examportal.example/test.php?id=7";
        // Loading a URL inside the popup is handled by the popup's own client, which detaches the
        // popup and starts OnlineTest with the URL as the "url" extra.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, url));
        assertNull(popup.getParent());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineTest.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    @Test
    public void backKeyInPopupGoesBack() {
        MainActivity activity = start();
        WebView popup = openPopup(activity);
        shadowOf(popup).pushEntryToHistory("http://www.examportal.example/a.php");
        // Two entries make canGoBack() true, so back is expected to go to a page in the popup.
        shadowOf(popup).pushEntryToHistory("http://www.examportal.example/b.php");

        // While a popup is open, the back key goes to the popup and the main web view's history is
        // left untouched.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        assertEquals(0, shadowOf(web(activity)).getGoBackInvocations());
    }

    @Test
    public void backGoesBackThenAsksToExit() {
        MainActivity activity = start();
        shadowOf(web(activity)).pushEntryToHistory("http://www.examportal.example/a.php");
        shadowOf(web(activity)).pushEntryToHistory("http://www.examportal.example/b.php");
        // With history present, the first press only goes back and shows no dialog.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // After one goBack only a single entry remains, so this press opens the exit dialog; its
        // negative button closes it without finishing.
        activity.onBackPressed();
        assertFalse(click(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuItems() {
        MainActivity activity = start();
        // RoboMenu lets onCreateOptionsMenu inflate the real menu resource, so findItem resolves
        // each id.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));

        activity.onOptionsItemSelected(menu.findItem(R.id.signup));
        assertEquals("https://www.examportal.example/register.php", shadowOf(web(activity)).getLastLoadedUrl());
        activity.onOptionsItemSelected(menu.findItem(R.id.login));
        assertEquals(LOGIN, shadowOf(web(activity)).getLastLoadedUrl());
        activity.onOptionsItemSelected(menu.findItem(R.id.settings));
        // The settings item opens the system settings screen and leaves the web view alone.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onOptionsItemSelected(menu.findItem(R.id.about));
        assertEquals("OCAS Online Test", ShadowToast.getTextOfLatestToast());
    }
}
