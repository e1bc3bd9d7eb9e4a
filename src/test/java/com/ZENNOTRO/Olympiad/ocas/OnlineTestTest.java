/*
 * Robolectric tests for OnlineTest, started the way a MainActivity popup starts it: with the test
 * page in the "url" extra. They check the first load and web settings, and that a link hands the
 * URL back to MainActivity and finishes. They also check that a JavaScript alert becomes a dialog
 * whose buttons confirm or cancel the JsResult, and that back ends by returning to the login page.
 * Dialog buttons are pressed with MainActivityTest.click, which idles the main looper so the
 * listeners run.
 */
package com.ZENNOTRO.Olympiad.ocas;

import static com.ZENNOTRO.Olympiad.ocas.MainActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineTestTest {
    /**
     * Same page that MainActivityTest's popup test forwards here.
     */
    static final String TEST = "http://www.examportal.example/test.php?id=7";

    static OnlineTest start() {
        // OnlineTest reads the page to load from the "url" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineTest.class).putExtra("url", TEST);
        return Robolectric.buildActivity(OnlineTest.class, intent).setup().get();
    }

    static WebView web(OnlineTest activity) {
        return activity.findViewById(R.id.webview_online);
    }

    @Test
    public void startLoadsTestUrl() {
        WebView web = web(start());
        assertEquals(TEST, shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getJavaScriptCanOpenWindowsAutomatically());
    }

    @Test
    public void linkOpensMainActivity() {
        OnlineTest activity = start();
        String url = "http://www.examportal.example/result.php";
        // Any link followed in this view leaves the test: the override returns true and the
        // activity finishes.
        assertTrue(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), url));
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Building MainActivity from the forwarded intent shows that it loads the extra's URL
        // instead of the login page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(url, shadowOf(MainActivityTest.web(main)).getLastLoadedUrl());
    }

    @Test
    public void javaScriptAlertConfirmsOrCancels() {
        WebView web = web(start());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // One-element array so the result lambda can write to it.
        boolean[] confirmed = {false};
        // onJsAlert returns true because the app shows its own dialog; pressing the positive
        // button confirms, which calls the receiver with getResult() true.
        assertTrue(chrome.onJsAlert(web, TEST, "Time is up", new JsResult(result -> confirmed[0] = result.getResult())));
        AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Time is up", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(confirmed[0]);
        // The alert also shows a toast as it appears.
        assertEquals("Inside onJsAlert", ShadowToast.getTextOfLatestToast());

        // This receiver is not checked; the shadow records whether cancel() was called.
        JsResult cancelled = new JsResult(result -> confirmed[0] = false);
        chrome.onJsAlert(web, TEST, "Leave?", cancelled);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());
    }

    @Test
    public void backGoesBackThenAsksToQuit() {
        OnlineTest activity = start();
        shadowOf(web(activity)).pushEntryToHistory(TEST);
        // Two entries make the first back press a goBack rather than a dialog.
        shadowOf(web(activity)).pushEntryToHistory("http://www.examportal.example/q2.php");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://examportal.example/login.php", next.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }
}
