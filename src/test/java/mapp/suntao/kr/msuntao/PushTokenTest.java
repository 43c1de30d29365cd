/*
 * Tests push token registration end to end. MainActivity starts RegistrationIntentService only
 * when the Play services package is installed, and the token is then posted to a local server
 * listening on the app_url port. Background posting is paused in setUp, so each test decides when
 * Bridge.answer runs it. Tests that replace the server start it again afterwards so tearDown
 * always has one to stop.
 */
package mapp.suntao.kr.msuntao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    Application app;
    int port;
    SiteServer site;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, so the token post lands on the paused executor
        // instead of running at once.
        Bridge.pauseNetwork();
        // 앞선 테스트의 액티비티가 등록한 수신기를 버린다: 기기에서는 앱 프로세스마다 새로 생긴다.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting a static field takes a null target. The next getInstance then builds a new
        // manager with no receivers.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Uri.getPort returns -1 when the URL names no port, so app_url must carry one for the
        // server to bind where the app sends requests.
        port = Uri.parse(app.getString(R.string.app_url)).getPort();
        site = SiteServer.start(port);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** 단말에 Google Play 서비스 앱을 설치한다. */
    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /** MainActivity 를 띄우고, 그것이 시작한 토큰 발급 서비스를 돌린다. 사이트에 보내는 것은 Bridge.answer() 에서 돈다. */
    private void launchAndRegister() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // The activity must have started the registration service; handleIntent then runs
        // onHandleIntent on the test thread.
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        // Idling delivers the service's local broadcasts to the activity, which queues the token
        // post on the paused executor.
        Bridge.idle();
    }

    @Test
    public void newTokenReachesSiteAndIsStored() {
        installPlayServices();
        // A stored "old" token makes the freshly issued one count as a change, so it must be
        // posted and then stored.
        PreferencesUtil.setPreferences(app, "token", "old");
        launchAndRegister();
        // 화면 스레드는 사이트의 답을 기다리지 않는다
        assertNull(site.token(app.getPackageName()));
        Bridge.answer();
        String token = site.token(app.getPackageName());
        assertNotEquals(null, token);
        assertNotEquals("old", token);
        assertEquals(token, PreferencesUtil.getPreferences(app, "token"));
    }

    @Test
    public void unchangedTokenPostsNothing() throws Exception {
        installPlayServices();
        launchAndRegister();
        Bridge.answer();
        // A restarted server holds no token, so a null afterwards shows the second launch, whose
        // token matches the stored one, posted nothing.
        site.stop();
        site = SiteServer.start(port);
        launchAndRegister();
        Bridge.answer();
        assertNull(site.token(app.getPackageName()));
    }

    @Test
    public void otherAnswerKeepsOldToken() throws Exception {
        site.stop();
        // The regular server is stopped first so this one can bind the same port. A backlog of 0
        // lets the system choose its default.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        refusing.createContext("/", exchange -> {
            byte[] answer = "FAIL".getBytes("UTF-8");
            // Every path answers 200 with the body FAIL, so the post gets through but the app must
            // still keep the old stored token.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        try {
            installPlayServices();
            PreferencesUtil.setPreferences(app, "token", "old");
            launchAndRegister();
            Bridge.answer();
            assertEquals("old", PreferencesUtil.getPreferences(app, "token"));
        } finally {
            refusing.stop(0);
            // Restarted so that tearDown's site.stop has a running server to stop.
            site = SiteServer.start(port);
        }
    }

    @Test
    public void withoutPlayServicesNoServiceStarts() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
