/*
 * Tests the GCM listener service by starting it with a RECEIVE intent, as GCM would, and
 * inspecting the one notification it posts. The push helper builds the intent, checks that the
 * manifest resolves it, runs the service and returns the notification. Each test then checks the
 * title fallback to the app name, the URL-decoded text, sound and vibration taken from
 * PreferencesUtil, the tap target, and the badge count that is stored and broadcast.
 */
package mapp.suntao.kr.msuntao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomGcmListenerServiceTest {

    Application app = RuntimeEnvironment.getApplication();

    /** GCM 이 푸시 메세지를 전달하듯 서비스를 시작하고, 표시된 알림을 돌려준다. */
    private Notification push(String title, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        // The sender id comes from the same string resource that RegistrationIntentService uses to
        // request its token.
        intent.putExtra("from", app.getString(R.string.gcm_sender_id));
        // A null title leaves the extra out entirely, which is a different case from an empty
        // title.
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("message", message);
        // Fails early if the manifest declares no service for this action in this package, rather
        // than running a service the system would never reach.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        Robolectric.buildService(CustomGcmListenerService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Each test starts with an empty notification manager, so exactly one entry means the
        // service posted one notification for this message.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void messageShowsNotificationAndCountsBadge() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webMain = activity.findViewById(R.id.web_main);
        // Sound and vibration are stored through the page bridge, the same path the web page uses,
        // before the message arrives.
        Bridge.call(webMain, "setSound", "true");
        Bridge.call(webMain, "setVibrate", "true");

        // The extras arrive URL-encoded, with + for a space and %25 for a percent sign, and the
        // two asserts below expect the service to show them decoded.
        Notification notification = push("%EC%83%88+%EC%86%8C%EC%8B%9D", "%ED%95%A0%EC%9D%B8+50%25");
        assertEquals("새 소식", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("할인 50%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.sound);
        // In a vibrate pattern the first value is the wait before starting and the second is how
        // long to vibrate, so {0, 1000} vibrates for one second at once.
        assertArrayEquals(new long[] {0, 1000}, notification.vibrate);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The first message raises the stored count from nothing to "1". The count is kept as a
        // string preference but broadcast as an int extra.
        assertEquals("1", PreferencesUtil.getPreferences(app, "badge_count"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The badge update is expected to be the last broadcast the service sent.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void emptyTitleShowsAppName() {
        Notification notification = push("", "hello");
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void soundAndVibrationOff() {
        PreferencesUtil.setPreferences(app, "sound", "false");
        PreferencesUtil.setPreferences(app, "vibrate", "false");
        // With no title extra and both settings stored as "false", the notification uses the app
        // name as its title and has no sound or vibration.
        Notification notification = push(null, "hello");
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.sound);
        assertNull(notification.vibrate);
    }
}
