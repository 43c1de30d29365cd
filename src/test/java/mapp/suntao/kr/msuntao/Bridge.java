package mapp.suntao.kr.msuntao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;

/** 페이지 역할: WebView 에 등록된 자바스크립트 인터페이스를 호출한다. */
class Bridge {

    static void call(WebView view, String method, String arg) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(view.getContext().getString(R.string.js_if_name));
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 앱의 백그라운드 작업(AsyncTask): answer() 때까지 멈춰 둔다
    static PausedExecutorService network;

    static void pauseNetwork() {
        network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
    }

    /** 멈춰 둔 백그라운드 작업을 돌리고, 그 결과를 화면 스레드에서 처리한다. */
    static void answer() {
        network.runAll();
        idle();
    }
}
