package mapp.suntao.kr.msuntao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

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
}
