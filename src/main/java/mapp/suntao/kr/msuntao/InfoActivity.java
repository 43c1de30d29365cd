package mapp.suntao.kr.msuntao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class InfoActivity extends AppCompatActivity {

    static final String TAG = "InfoActivity";

    /**
     *  <p>웹 주소 처리 보조 핸들러.</p>
     * JavascriptInterface 에서는 새로운 웹 주소를 UI Thread에 전달해주어야 하므로 핸들러를 사용한다.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        WebView webInfo = (WebView) findViewById(R.id.web_info);

        WebSettings webSettings = webInfo.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webInfo.addJavascriptInterface(new AndroidBridge(), getString(R.string.js_if_name));
        webInfo.loadUrl(getString(R.string.error_path));
    }

    /**
     *  <p>JavaScript인터페이스는 다른 스레드에서 돈다</p>
     * JavascriptInterface 는 백그라운드 스레드에서 돈다. 여기서 UI 스레드로 다시 넘어가줘야 한다.
     */
    private class AndroidBridge {
        /**
         * <p>js에서 호출되는 메소드</p>
         * @param arg - 전달할 파라미터
         */
        @JavascriptInterface
        public void pageScript(final String arg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("home".equals(arg)) {
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("work", "reload");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }
}
