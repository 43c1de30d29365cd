/*
 * Tests MainActivity's three WebViews, drawer menu, back handling, page bridge and lifecycle under
 * Robolectric. launch builds and resumes a fresh activity before each test and keeps its views in
 * fields. Helpers open the drawer, click a menu row and let the drawer animation finish, and
 * results are read from the shadow WebViews' recorded loads and history calls. Web view client and
 * chrome client callbacks are called directly with chosen URLs and handlers. Other results are
 * read from preferences and from started intents.
 */
package mapp.suntao.kr.msuntao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    String home;
    DrawerLayout drawer;
    WebView webMain;
    WebView webView;
    WebView webMenu;

    @Before
    public void launch() {
        // setup runs create, start, resume and makes the activity visible, so the menu adapter and
        // the first home load exist before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = activity.getString(R.string.app_url);
        drawer = activity.findViewById(R.id.drawer_layout);
        webMain = activity.findViewById(R.id.web_main);
        webView = activity.findViewById(R.id.web_view);
        webMenu = activity.findViewById(R.id.web_menu);
    }

    @Test
    public void startListsMenuAndLoadsHome() {
        ListView nav = activity.findViewById(R.id.nav_view);
        ListAdapter adapter = nav.getAdapter();
        // The drawer menu has seven rows. Positions 0 to 6 are used by the menu tests below.
        assertEquals(7, adapter.getCount());
        int[] icons = {R.drawable.menu_icon_01, R.drawable.menu_icon_02, R.drawable.menu_icon_03,
                R.drawable.menu_icon_04, R.drawable.menu_icon_05, R.drawable.menu_icon_06, R.drawable.menu_icon_07};
        for (int i = 0; i < 7; i++) {
            View row = adapter.getView(i, null, nav);
            TextView text = row.findViewById(R.id.textview);
            ImageView image = row.findViewById(R.id.imageview);
            // Adding i to the main_menu01 id assumes the seven menu strings get consecutive
            // resource ids in menu order.
            assertEquals(activity.getString(R.string.main_menu01 + i), text.getText().toString());
            // getCreatedFromResId gives the resource id the row's drawable was loaded from, so it
            // is compared with the expected icon for each row.
            assertEquals(icons[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals(home, shadowOf(webMain).getLastLoadedUrl());
    }

    /** 서랍 애니메이션을 끝까지 진행한다 (화면을 그리지 않는 호스트에서 그리기 대신 computeScroll). */
    private void settle() {
        // Advancing the clock one second lets the drawer's timed steps finish before computeScroll
        // reads the final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        Bridge.idle();
    }

    private void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private String clickMenu(int position) {
        openDrawer();
        ListView nav = activity.findViewById(R.id.nav_view);
        shadowOf(nav).performItemClick(position);
        settle();
        // Every menu click must close the drawer, whatever the row does.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(webMain).getLastLoadedUrl();
    }

    @Test
    public void menuLoadsPagesAndClosesDrawer() {
        // Rows 1, 2 and 6 load the etc page numbered position + 1, for example row 6 loads
        // /ko/app/etc/07. Row 0 loads home and marks main history for clearing.
        assertEquals(home + "/ko/app/etc/02", clickMenu(1));
        assertEquals(home + "/ko/app/etc/03", clickMenu(2));
        assertEquals(home + "/ko/app/etc/07", clickMenu(6));
        assertEquals(home, clickMenu(0));
        assertTrue(activity.IS_MAIN_HISTORY_CLEAR);
    }

    @Test
    public void menuSendsPhoneNumber() {
        // Without this permission the app could not read the line number at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("+821012345678");
        // The number +821012345678 loses its +82 country code and gains a leading 0, giving
        // 01012345678. A null number below still loads the page, with an empty phone value.
        assertEquals(home + "/ko/app/etc/04?phone=01012345678", clickMenu(3));
        shadowOf(phone).setLine1Number(null);
        assertEquals(home + "/ko/app/etc/04?phone=", clickMenu(3));
    }

    @Test
    public void menuSharesAppDownloadLink() {
        clickMenu(4);
        // Row 4 loads nothing new; instead it starts a chooser titled with the row's own label and
        // wrapping a send intent whose text is app_down_url.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.main_menu05), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_down_url), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuSendsStoredSettingsAndVersion() throws Exception {
        // Sound is set through web_main and vibrate through web_view, which shows the stored
        // settings are shared by the views. The settings row then reports both, along with the
        // version name 1.0.
        Bridge.call(webMain, "setSound", "true");
        Bridge.call(webView, "setVibrate", "false");
        assertEquals(home + "/ko/app/etc/06?sound=true&vibrate=false&version=1.0", clickMenu(5));
    }

    @Test
    public void logoLoadsHomeAndClosesDrawer() {
        // A page other than home is loaded first, so the home URL recorded afterwards can only
        // come from the logo click.
        webMain.loadUrl(home + "/ko/app/etc/03");
        openDrawer();
        activity.findViewById(R.id.logo).performClick();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(home, shadowOf(webMain).getLastLoadedUrl());
        assertTrue(activity.IS_MAIN_HISTORY_CLEAR);
    }

    @Test
    public void backInMainViewClosesDrawerGoesBackOrAsksToLeave() {
        openDrawer();
        // While the drawer is open, back only closes it.
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        shadowOf(webMain).pushEntryToHistory(home);
        shadowOf(webMain).pushEntryToHistory(home + "/ko/app/etc/02");
        // With two history entries web_main can go back, so back calls goBack once and shows no
        // exit dialog.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webMain).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // After that goBack the history has no earlier entry, so the next back asks to leave. The
        // negative button closes the dialog and the activity keeps running.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Bridge.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backInContentViewGoesBackOrReturnsToMain() {
        // These two lines make the content view the visible one, which is what switches back
        // handling over to web_view.
        webMain.setVisibility(View.INVISIBLE);
        activity.webContent.setVisibility(View.VISIBLE);
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // When web_view cannot go back, back hides the content view and shows web_main again
        // instead of leaving.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, webMain.getVisibility());
        assertEquals(View.INVISIBLE, activity.webContent.getVisibility());
    }

    @Test
    public void bridgeShowsToastAndLinksPages() throws Exception {
        // The same interface name is registered on all three views, so page scripts work the same
        // from any of them.
        for (WebView view : new WebView[] {webMain, webView, webMenu}) {
            assertNotNull(shadowOf(view).getJavascriptInterface(activity.getString(R.string.js_if_name)));
        }
        Bridge.call(webMenu, "toastAlert", "안녕");
        assertEquals("안녕", ShadowToast.getTextOfLatestToast());

        activity.token = "tok";
        // The argument is an index, a separator character and a page URL. The index and the
        // activity's token go into the menu page query, the URL loads in web_view, and web_view
        // history is marked for clearing.
        Bridge.call(webMain, "pageLink", "12▒" + home + "/ko/goods/12");
        assertEquals(home + activity.getString(R.string.menu_path) + "?idx=12&token=tok",
                shadowOf(webMenu).getLastLoadedUrl());
        assertEquals(home + "/ko/goods/12", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.IS_VIEW_HISTORY_CLEAR);
    }

    @Test
    public void bridgePageScriptButtons() throws Exception {
        webMain.loadUrl(home + "/ko/app/etc/03");
        // pageScript commands act on fixed views whichever view's bridge calls them: home loads
        // into web_main, back and forward act on web_view, and menu opens the drawer.
        Bridge.call(webView, "pageScript", "home");
        assertEquals(home, shadowOf(webMain).getLastLoadedUrl());

        shadowOf(webView).pushEntryToHistory(home + "/a");
        shadowOf(webView).pushEntryToHistory(home + "/b");
        Bridge.call(webMenu, "pageScript", "back");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        Bridge.call(webMenu, "pageScript", "forward");
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        Bridge.call(webMenu, "pageScript", "menu");
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void finishedPagesSwitchViews() {
        View progress = activity.findViewById(R.id.progress_circle);
        // Starting a load shows the progress circle, and finishing one hides it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, home + "/ko/goods/1", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // With the flag set, a finished web_view page shows the content view over web_main, runs
        // app_PathChk('app') in the page and clears web_view history.
        activity.IS_VIEW_HISTORY_CLEAR = true;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, home + "/ko/goods/1");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.webContent.getVisibility());
        assertEquals(View.INVISIBLE, webMain.getVisibility());
        assertEquals("javascript:app_PathChk('app');", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        shadowOf(webMain).getWebViewClient().onPageStarted(webMain, home, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A finished web_main page shows web_main, clears its history and resets the flag, so
        // later loads keep their history until the flag is set again.
        activity.IS_MAIN_HISTORY_CLEAR = true;
        shadowOf(webMain).getWebViewClient().onPageFinished(webMain, home);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, webMain.getVisibility());
        assertEquals(View.INVISIBLE, activity.webContent.getVisibility());
        assertTrue(shadowOf(webMain).wasClearHistoryCalled());
        assertFalse(activity.IS_MAIN_HISTORY_CLEAR);
    }

    @Test
    public void loginReturnLoadsLoginPage() {
        // Finishing an external OAuth dialog page sends web_main back to the site's login page
        // /ko/app/etc/02; this is checked once for each of two providers.
        shadowOf(webMain).getWebViewClient().onPageFinished(webMain, "https://m.facebook.com/v2.0/dialog/oauth?x=1");
        assertEquals(home + "/ko/app/etc/02", shadowOf(webMain).getLastLoadedUrl());
        // Home is reloaded between the two checks so the second assert cannot pass on the first
        // redirect.
        webMain.loadUrl(home);
        shadowOf(webMain).getWebViewClient().onPageFinished(webMain, "https://accounts.google.com/o/oauth2/approval?x=1");
        assertEquals(home + "/ko/app/etc/02", shadowOf(webMain).getLastLoadedUrl());
    }

    @Test
    public void sslErrorCancelledAndMenuErrorBlank() {
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // An SSL error is always cancelled; the error object itself is not needed, so null is
        // passed.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        assertTrue(cancelled[0]);

        webMenu.loadUrl(home + "/ko/app/menu");
        shadowOf(webMenu).getWebViewClient().onReceivedError(webMenu, -2, "x", home + "/ko/app/menu");
        // A load error in web_menu only blanks that view and opens no other screen, unlike an
        // error in web_view.
        assertEquals("about:blank", shadowOf(webMenu).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadErrorShowsInfoPageThenReloadsHome() throws Exception {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "x", home + "/ko/goods/1");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // An error in web_view blanks it and opens InfoActivity for a result, so MainActivity can
        // react when the info screen closes.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        WebView webInfo = info.findViewById(R.id.web_info);
        assertEquals(info.getString(R.string.error_path), shadowOf(webInfo).getLastLoadedUrl());
        InputStream page = info.getAssets().open(info.getString(R.string.error_path).replace("file:///android_asset/", ""));
        // The \A delimiter matches only at the start of input, so next returns the whole file as
        // one string.
        String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains(info.getString(R.string.js_if_name) + ".pageScript('home')"));

        // Back is ignored on the info screen; only the page's home button, through pageScript,
        // closes it with RESULT_OK.
        info.onBackPressed();
        assertFalse(info.isFinishing());
        Bridge.call(webInfo, "pageScript", "home");
        assertTrue(info.isFinishing());
        assertEquals(MainActivity.RESULT_OK, shadowOf(info).getResultCode());

        // web_main is blanked first, so the home URL seen afterwards must come from handling the
        // result.
        webMain.loadUrl("about:blank");
        shadowOf(activity).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(home, shadowOf(webMain).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoCoversScreen() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        View video = new View(activity);
        final int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0]++;
            }
        };
        // The shown video is wrapped in a container added to the decor view, so its grandparent is
        // the decor and the decor gains one child.
        chrome.onShowCustomView(video, callback);
        assertEquals(children + 1, decor.getChildCount());
        assertSame(decor, video.getParent().getParent());

        // A second show while one is already up reports the new view hidden through its callback
        // and adds no second container.
        chrome.onShowCustomView(new View(activity), callback);
        assertEquals(1, hidden[0]);
        assertEquals(children + 1, decor.getChildCount());

        // Hiding removes the container and calls the callback a second time, bringing the count to
        // 2.
        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertEquals(2, hidden[0]);
    }

    @Test
    public void landscapeHidesAppBar() {
        View appBar = activity.findViewById(R.id.appbar);
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows the activity handles the change itself instead of being recreated. The
        // app bar is hidden in landscape and shown again in portrait.
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertEquals(View.GONE, appBar.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, appBar.getVisibility());
    }

    @Test
    public void resumeClearsNotificationsAndBadge() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, new Notification());
        PreferencesUtil.setPreferences(activity, "badge_count", "3");
        // Pausing alone already resets the stored badge count to "0". The count is set to 3 again
        // so the resume step is checked on its own.
        controller.pause();
        assertEquals("0", PreferencesUtil.getPreferences(activity, "badge_count"));
        PreferencesUtil.setPreferences(activity, "badge_count", "3");
        controller.resume();
        assertEquals(0, shadowOf(manager).size());
        assertEquals("0", PreferencesUtil.getPreferences(activity, "badge_count"));
        // This reads the first broadcast of the test, which must be a badge update to 0 naming
        // MainActivity as the badged class.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }
}
