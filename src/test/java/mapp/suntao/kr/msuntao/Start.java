/*
 * Launches MainActivity under Robolectric as a device would, with Play services installed. It runs
 * the token service the activity starts and then the paused background post. It then prints the
 * app bar and logo visibility, each drawer row's icon resource name and label, the URL web_main
 * loaded, and the stored push token.
 */
package mapp.suntao.kr.msuntao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 앱 실행 (README): Robolectric 에서 MainActivity 를 띄우고 화면을 출력한다.
 * mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();

        // 기기처럼 Google Play 서비스 앱이 설치되어 있다
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // With this package installed, MainActivity starts the token service on launch.
        shadowOf(app.getPackageManager()).installPackage(playServices);

        // 앱의 백그라운드 작업(토큰 전송)은 아래 Bridge.answer() 에서 돈다
        Bridge.pauseNetwork();

        // Built after pauseNetwork, so the token post waits on the paused executor instead of
        // running during setup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 앱이 시작한 토큰 발급 서비스를 돌린다
        Intent service = shadowOf(app).getNextStartedService();
        // getNextStartedService returns null if the activity started no service; the check keeps
        // the printout running in that case.
        if (service != null) {
            Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        }
        // idle delivers the service's broadcasts to the activity, which queues the post. answer
        // then runs the post and handles its result on the main thread.
        Bridge.idle();
        Bridge.answer();

        System.out.println("== " + activity.getString(R.string.app_name) + " (" + activity.getLocalClassName() + ")");
        // isShown is true only if the view and all of its parents are visible, so a hidden app bar
        // also reports its logo hidden.
        System.out.println("app bar: " + (activity.findViewById(R.id.appbar).isShown() ? "shown" : "hidden")
                + ", logo: " + (activity.findViewById(R.id.logo).isShown() ? "shown" : "hidden"));
        ListView nav = activity.findViewById(R.id.nav_view);
        ListAdapter menu = nav.getAdapter();
        System.out.println("drawer menu:");
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getView(i, null, nav);
            ImageView icon = row.findViewById(R.id.imageview);
            // getResourceEntryName turns the icon's resource id into its plain name, such as
            // menu_icon_01.
            System.out.println("  " + app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                    + "  " + ((TextView) row.findViewById(R.id.textview)).getText());
        }
        WebView webMain = activity.findViewById(R.id.web_main);
        System.out.println("web_main loads: " + shadowOf(webMain).getLastLoadedUrl());
        String token = PreferencesUtil.getPreferences(app, "token");
        // getPreferences returns "" for a key that was never stored, so an empty value means no
        // token post succeeded.
        System.out.println("push token: " + ("".equals(token) ? "not registered (is the site's stand-in running?)" : token));
    }
}
