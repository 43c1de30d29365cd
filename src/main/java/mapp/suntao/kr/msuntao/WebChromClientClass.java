package mapp.suntao.kr.msuntao;

import android.webkit.WebChromeClient;

/**
 * 웹뷰 크롬 클라이언트 클래스
 */
public class WebChromClientClass extends WebChromeClient {
}
