/*
 * Tests the menu page's url and share commands. Both shorten the address loaded in web_view
 * through the local server, then either copy the short link to the clipboard or offer it in a
 * share chooser. Network work is paused in setUp, so each test first checks that nothing happened
 * before Bridge.answer and then checks the outcome.
 */
package mapp.suntao.kr.msuntao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ShortLinkTest {

    MainActivity activity;
    String home;
    WebView webView;
    WebView webMenu;
    SiteServer site;

    @Before
    public void setUp() throws Exception {
        Bridge.pauseNetwork();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = activity.getString(R.string.app_url);
        webView = activity.findViewById(R.id.web_view);
        webMenu = activity.findViewById(R.id.web_menu);
        // The server listens on the port of app_url, so the app's shortening requests reach it.
        site = SiteServer.start(Uri.parse(home).getPort());
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing was ever copied, which the failure test relies on.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void urlCopiesShortLink() throws Exception {
        webView.loadUrl(home + "/ko/goods/7");
        Bridge.call(webMenu, "pageScript", "url");
        // 화면 스레드는 단축기의 답을 기다리지 않는다
        assertNull(clipboard());
        Bridge.answer();
        // Short links are expected under the site's /s/ path, and a toast with short_msg confirms
        // the copy.
        assertTrue(clipboard().startsWith(home + "/s/"));
        assertEquals(activity.getString(R.string.short_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserWithShortLink() throws Exception {
        webView.loadUrl(home + "/ko/goods/7");
        Bridge.call(webMenu, "pageScript", "share");
        // peek leaves the queue untouched; the chooser must only appear once the shortened link
        // comes back.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        Bridge.answer();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(home + "/s/"));
        // After sharing, the menu page is told to update through funShareUpdate.
        assertEquals("javascript:funShareUpdate()", shadowOf(webMenu).getLastLoadedUrl());
    }

    @Test
    public void failingShortenerNeitherCopiesNorShares() throws Exception {
        // 주소 없이 요청하면 단축기가 오류로 답한다
        Bridge.call(webMenu, "pageScript", "share");
        Bridge.answer();
        // 단축기에 닿지 못한다
        site.stop();
        webView.loadUrl(home + "/ko/goods/7");
        Bridge.call(webMenu, "pageScript", "url");
        Bridge.call(webMenu, "pageScript", "share");
        Bridge.answer();
        assertNull(clipboard());
        // Neither the error answer nor the unreachable server may copy, toast, open a chooser or
        // call funShareUpdate.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the share follow-up is ruled out, because other loads may still have reached
        // web_menu.
        assertFalse("javascript:funShareUpdate()".equals(shadowOf(webMenu).getLastLoadedUrl()));
        // Restarted so that tearDown's site.stop has a running server to stop.
        site = SiteServer.start(Uri.parse(home).getPort());
    }
}
