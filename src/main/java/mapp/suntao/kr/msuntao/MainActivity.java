/*
 * Hosts three WebViews (a main page, a content view inside webContent, and a menu page) and a
 * navigation drawer, and swaps which of webMain and webContent is visible as each one finishes a
 * page. Drawer items, the logo and JavaScript calls through AndroidBridge load URLs built from the
 * app_url resource, often after setting a one-shot flag that makes that view's next finished page
 * its new history root. Load errors blank the failing view and open InfoActivity, whose "reload"
 * result loads the home page again. A push token arriving via local broadcast is posted to the
 * server in the background and stored only when the server answers SUCCESS. Resume clears
 * notifications and the badge count; pause resets the badge count.
 */
package mapp.suntao.kr.msuntao;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 메인화면
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    final static String TAG = "MainActivity";

    /**
     * Created on the UI thread with the activity; AndroidBridge methods are invoked by the WebView
     * on another thread and post their work here so views are touched only on the UI thread.
     */
    final Handler handler = new Handler();

    // 웹뷰
    WebView webMain;
    /**
     * Shown inside webContent; pageLink loads pages here, and its history is cleared after the
     * next finished page whenever IS_VIEW_HISTORY_CLEAR is set.
     */
    WebView webView;
    /**
     * Loaded by pageLink with the selected idx and the push token; shareListener runs a script in
     * it after a share.
     */
    WebView webMenu;

    // 메인화면
    LinearLayout webContent;

    // 클립보드
    android.content.ClipboardManager clipboardManager;

    // 진행원
    ProgressBar progressCircle;

    // 내비게이션 리스트 뷰
    ActionBarDrawerToggle toggle;
    /**
     * Holds the menu list at the START edge; back presses and menu clicks close it before doing
     * anything else.
     */
    DrawerLayout drawer;
    /**
     * Kept in display order; onItemClick finds the action by comparing the clicked entry's name
     * with the menu string resources, so the names must stay distinct.
     */
    ArrayList<ListViewItem> menuList;
    ListView listView;

    // 푸쉬 관련
    BroadcastReceiver registerationBroadcastReceiver;
    /**
     * Last token the server accepted; each incoming token is compared with it, and it is replaced
     * only after a SUCCESS reply.
     */
    String token;

    // 상단바
    AppBarLayout appBar;

    // 도메인 반환시 히스토리 삭제 유/무
    Boolean IS_MAIN_HISTORY_CLEAR = false;
    /**
     * One-shot flags for webMain and webView: set before a load, then read and reset by that
     * view's client in onPageFinished, so the finished page becomes the history root and Back
     * cannot go past it.
     */
    Boolean IS_VIEW_HISTORY_CLEAR = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored token is read before the receiver is built because the receiver compares new
        // tokens with it, and the receiver must exist before getInstanceIdToken registers that
        // field.
        setContentView(R.layout.activity_main);

        // -------------------------------------------------
        // 레이아웃 생성
        // -------------------------------------------------

        // 네트워크 권한 방식 변경
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            // Lifts the StrictMode thread-policy checks for the UI thread on releases after
            // Gingerbread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // 클립보드
        clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // 푸쉬 토큰 가져오기
        token = PreferencesUtil.getPreferences(MainActivity.this, "token");

        // 브로트 캐스트 리스너 등록
        registBroadcastReceiver();

        // 푸쉬 적용
        getInstanceIdToken();

        // 진행원
        progressCircle = (ProgressBar) findViewById(R.id.progress_circle);

        // 메인 영역
        webContent = (LinearLayout) findViewById(R.id.web_content);

        // 상단바
        appBar  = (AppBarLayout) findViewById(R.id.appbar);

        // 툴바
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);

        // 좌측 메뉴 영역
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Open and close description resource ids are passed as 0; the toggle must be the drawer
        // listener so its icon follows the drawer as it slides.
        toggle = new ActionBarDrawerToggle(this, drawer, toolBar, 0, 0);
        drawer.setDrawerListener(toggle);

        // 메뉴아이템 초기화
        initMenuItemList();

        // 웹페이지 초기화
        initWebPage();
    }

    /**
     * 메뉴항목 초기화
     */
    private void initMenuItemList() {

        // 메뉴 목록
        ListViewItem menu01 = new ListViewItem(R.drawable.menu_icon_01, getString(R.string.main_menu01));
        ListViewItem menu02 = new ListViewItem(R.drawable.menu_icon_02, getString(R.string.main_menu02));
        ListViewItem menu03 = new ListViewItem(R.drawable.menu_icon_03, getString(R.string.main_menu03));
        ListViewItem menu04 = new ListViewItem(R.drawable.menu_icon_04, getString(R.string.main_menu04));
        ListViewItem menu05 = new ListViewItem(R.drawable.menu_icon_05, getString(R.string.main_menu05));
        ListViewItem menu06 = new ListViewItem(R.drawable.menu_icon_06, getString(R.string.main_menu06));
        ListViewItem menu07 = new ListViewItem(R.drawable.menu_icon_07, getString(R.string.main_menu07));

        // 리스트 목록
        menuList = new ArrayList<ListViewItem>();

        // 데이터
        menuList.add(menu01);
        menuList.add(menu02);
        menuList.add(menu03);
        menuList.add(menu04);
        menuList.add(menu05);
        menuList.add(menu06);
        menuList.add(menu07);

        // 어댑터 초기화
        listView = (ListView)findViewById(R.id.nav_view);
        // Adapter draws each ListViewItem with the menu_item layout, and item clicks go to this
        // activity's onItemClick.
        listView.setAdapter(new ListViewAdapter(this, R.layout.menu_item, menuList));
        listView.setOnItemClickListener(this);
    }

    /**
     * 웹페이지 초기화
     */
    private void initWebPage() {

        // 메인 웹페이지
        webMain = (WebView) findViewById(R.id.web_main);
        // LOAD_NO_CACHE makes every load fetch from the network, so server changes show on the
        // next load.
        webMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webMain.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webMain.getSettings().setJavaScriptEnabled(true);
        webMain.setWebViewClient(new MainWebViewClientClass());
        webMain.setWebChromeClient(new WebChromClientClass());
        // The same interface name from js_if_name is exposed in all three WebViews, so scripts in
        // any page can call the bridge; each gets its own bridge instance but all act on this
        // activity's fields.
        webMain.addJavascriptInterface(new AndroidBridge(), getString(R.string.js_if_name));
        // Only webMain loads at start; webView and webMenu stay empty until pageLink gives them
        // URLs.
        webMain.loadUrl(getString(R.string.app_url));

        // 내용 영역 웹페이지
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets pages in the content view request new windows, which are reported to its chrome
        // client.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new ViewWebViewClient());
        webView.setWebChromeClient(new ChromClientClass(this));
        webView.addJavascriptInterface(new AndroidBridge(), getString(R.string.js_if_name));
        // From Lollipop on, HTTP subresources inside HTTPS pages follow the compatibility mode
        // rather than the platform default.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 메뉴 영역 웹페이지
        webMenu = (WebView) findViewById(R.id.web_menu);
        webMenu.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webMenu.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webMenu.getSettings().setJavaScriptEnabled(true);
        // The menu client neither shows the progress circle nor opens InfoActivity on errors.
        webMenu.setWebViewClient(new MenuWebViewClientClass());
        webMenu.setWebChromeClient(new WebChromClientClass());
        webMenu.addJavascriptInterface(new AndroidBridge(), getString(R.string.js_if_name));
    }

    /**
     * 웹페이지 연결 에러
     */
    private void urlLoadError(WebView view) {

        // The failed view is blanked first so the error page is not left showing; request code 0
        // ties the InfoActivity result to onActivityResult.
        view.loadUrl("about:blank");
        Intent goApp = new Intent(MainActivity.this, InfoActivity.class);
        startActivityForResult(goApp, 0);
    }

    /**
     * 액티비티 종료시 요청 코드 처리
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 from urlLoadError is handled: RESULT_OK with a "work" extra of
        // "reload" loads the home URL into webMain again, and any other result changes nothing.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    String flag = data.getStringExtra("work");

                    if ("reload".equals(flag)) {
                        webMain.loadUrl(getString(R.string.app_url));
                    }
                }
                break;
        }
    }

    /**
     * 액션바 설정 순서대로 적용
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the toggle icon matches whether the drawer is open.
        toggle.syncState();
    }

    /**
     * 화면 발향 전환시 처리
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        // The toggle needs the new configuration to refresh its icon; then the app bar is shown in
        // portrait and hidden in landscape, and any other orientation leaves it unchanged.
        super.onConfigurationChanged(config);
        toggle.onConfigurationChanged(config);

        if(config.orientation == Configuration.ORIENTATION_PORTRAIT){ //정방향
            if(appBar.getVisibility() == View.GONE){
                appBar.setVisibility(View.VISIBLE);
            }
        }
        else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){ //가로방향
            if(appBar.getVisibility() == View.VISIBLE){
                appBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 액션 아이템 선택 처리
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home item to open or close the drawer; any other item falls to
        // the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * 뒤로가기 처리
     */
    @Override
    public void onBackPressed() {
        // Back order: close an open drawer; else, with webMain showing, go back in its history or
        // ask to exit when it has none; with the content area showing, go back in webView or, with
        // no history left, swap back to webMain without reloading it.
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // 메인화면
            if(webMain.getVisibility() == View.VISIBLE) {

                // 웹 페이지 뒤로가기
                if(webMain.canGoBack()){
                    webMain.goBack();
                }
                else{
                    // 앱 종료
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("종료확인")
                            .setMessage(getString(R.string.app_end_confirm))
                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Ends the whole process at once instead of finishing the
                                    // activity.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                            .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
            // 메인 내용
            else if(webContent.getVisibility() == View.VISIBLE){
                // 웹 페이지 뒤로가기
                if(webView.canGoBack()){
                    webView.goBack();
                }
                else{
                    // webMain keeps its last page, so it reappears unchanged; webView keeps its
                    // page behind the hidden container.
                    webMain.setVisibility(View.VISIBLE);
                    webContent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /** ListView항목 클릭 리스너 */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The drawer is closed first so the newly loaded page is visible.
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        // Set for every item, including share, which loads nothing; the flag then waits for
        // webMain's next finished page, whatever load that is.
        IS_MAIN_HISTORY_CLEAR = true;
        // Tapping the fourth entry, for example, matches main_menu04 and loads app_url +
        // "/ko/app/etc/04?phone=" plus getPhoneNumber's result, which is "" when the number cannot
        // be read.
        if(getString(R.string.main_menu01).equals(menuList.get(position).getName())) {
            webMain.loadUrl(getString(R.string.app_url));
        }
        else if(getString(R.string.main_menu02).equals(menuList.get(position).getName())) {
            webMain.loadUrl(getString(R.string.app_url) + "/ko/app/etc/02");
        }
        else if(getString(R.string.main_menu03).equals(menuList.get(position).getName())) {
            webMain.loadUrl(getString(R.string.app_url) + "/ko/app/etc/03");
        }
        else if(getString(R.string.main_menu04).equals(menuList.get(position).getName())) {
            webMain.loadUrl(getString(R.string.app_url) + "/ko/app/etc/04?phone=" + getPhoneNumber());
        }
        else if(getString(R.string.main_menu05).equals(menuList.get(position).getName())) {
            // Shares the app download URL as plain text through the system chooser; webMain is not
            // reloaded for this item.
            Intent it = new Intent(android.content.Intent.ACTION_SEND);

            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_down_url));
            it.putExtra(Intent.EXTRA_TITLE, "");
            it.setType("text/plain");
            startActivity(Intent.createChooser(it, getString(R.string.main_menu05)));
        }
        else if(getString(R.string.main_menu06).equals(menuList.get(position).getName())) {
            // The settings page receives the stored sound and vibrate strings and the version name
            // as query parameters; a version that cannot be read is sent as "".
            webMain.loadUrl(getString(R.string.app_url) + "/ko/app/etc/06?sound=" + PreferencesUtil.getPreferences(MainActivity.this, "sound") + "&vibrate=" + PreferencesUtil.getPreferences(MainActivity.this, "vibrate") + "&version=" + getVersionName());
        }
        else if(getString(R.string.main_menu07).equals(menuList.get(position).getName())) {
            webMain.loadUrl(getString(R.string.app_url) + "/ko/app/etc/07");
        }
    }

    /** 클릭 이벤트 리너 */
    public void onClickListener(View v) {

        // Only the logo view is handled: it closes the drawer and reloads the home page as a new
        // history root.
        switch (v.getId()) {
            case R.id.logo:
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                IS_MAIN_HISTORY_CLEAR = true;
                webMain.loadUrl(getString(R.string.app_url));
                break;
        }
    }

    /**
     * 좋아요
     */
    private void goodListener() {

    }

    /**
     * 단축주소 클립보드 복사
     */
    private void urlListener() {
        // Shortens webView's current URL off the UI thread; onPostExecute runs on the UI thread
        // and copies the result only when it is neither null nor empty, and urlShorter returns
        // null on any failure.
        new UrlShorterTask() {
            @Override
            protected void onPostExecute(String temp) {
                if (!"".equals(temp) && temp != null) {
                    clipboardManager.setText(temp);
                    Toast.makeText(MainActivity.this, getString(R.string.short_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(webView.getUrl());
    }

    // 공유하기
    private void shareListener() {
        // Same shortening as urlListener, but the short URL goes to a share chooser; if shortening
        // fails, nothing is shared and the menu page is not told.
        new UrlShorterTask() {
            @Override
            protected void onPostExecute(String temp) {
                if (!"".equals(temp) && temp != null) {
                    Intent it = new Intent(Intent.ACTION_SEND);

                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.putExtra(Intent.EXTRA_TEXT, temp);
                    it.putExtra(Intent.EXTRA_TITLE,  "");
                    it.setType("text/plain");
                    startActivity(Intent.createChooser(it, getString(R.string.share_title)));

                    // Runs the menu page's funShareUpdate function once the chooser has been
                    // started.
                    webMenu.loadUrl("javascript:funShareUpdate()");
                }
            }
        }.execute(webView.getUrl());
    }

    /**
     * 전화번호 가져오기
     */
    private String getPhoneNumber() {
        // Reads the line-1 number; any exception, including a null number reaching startsWith,
        // yields "". A number starting with "+" has "+82" replaced by "0", so "+821012345678"
        // becomes "01012345678", while another country code is kept as is.
        String nativePhoneNumber;

        try {
            TelephonyManager phoneMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

            nativePhoneNumber    = phoneMgr.getLine1Number();

            if (nativePhoneNumber.startsWith("+")) {
                nativePhoneNumber = nativePhoneNumber.replace("+82", "0");
            }
        }
        catch (Exception e) {
            nativePhoneNumber = "";
        }

        return nativePhoneNumber;
    }

    /**
     * 배지카운트 초기화
     */
    private void initBadge() {

        // Resets the stored counter to "0" and broadcasts BADGE_COUNT_UPDATE naming this package
        // and activity class, so launchers that listen for that action clear the icon badge.
        String packageName = getPackageName();

        // 메시지 카운트 초기화
        PreferencesUtil.setPreferences(this,"badge_count", "0");

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", getComponentName().getClassName());
        intent.putExtra("badge_count", 0);
        sendBroadcast(intent);
    }

    /**
     * 버전이름 반환
     */
    private String getVersionName()
    {
        // Stays "" when the package info cannot be found.
        String name = "";

        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            name = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {}

        return name;
    }

    /**
     * 활동 다시 시작
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Coming to the foreground removes every notification this app has posted, then clears the
        // badge.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();


        initBadge();
    }

    /**
     *  활동 일시 정지
     */
    @Override
    protected void onPause() {
        super.onPause();

        // The badge is also reset on pause, so it is cleared when the app leaves the foreground.
        initBadge();
    }

    /**
     * 활동 종료
     */
    @Override
    protected void onDestroy() {
        // Unregisters the receiver that getInstanceIdToken registered for all three actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registerationBroadcastReceiver);
        super.onDestroy();
    }

    // -------------------------------------------------
    // 푸쉬 처리
    // -------------------------------------------------

    /**
     * 푸쉬 적용
     */
    public void getInstanceIdToken() {

        // The receiver is registered and the token service started only when Play services report
        // SUCCESS; otherwise no push setup happens and token keeps its stored value.
        if (checkPlayServices()) {

            // 레지스트레이션 등록
            LocalBroadcastManager.getInstance(this).registerReceiver(registerationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_READY));

            LocalBroadcastManager.getInstance(this).registerReceiver(registerationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_GENERATING));

            LocalBroadcastManager.getInstance(this).registerReceiver(registerationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));

            // 푸쉬 토큰 받아오기
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // The receiver only acts on REGISTRATION_COMPLETE broadcasts carrying a "token" extra.
            startService(intent);
        }
    }

    /** 브로트 캐스트 등록*/
    public void registBroadcastReceiver(){

        // READY and GENERATING actions are accepted but change nothing.
        registerationBroadcastReceiver =  new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();

                if(action.equals(QuickstartPreferences.REGISTRATION_READY)){

                } else if(action.equals(QuickstartPreferences.REGISTRATION_GENERATING)){

                } else if(action.equals(QuickstartPreferences.REGISTRATION_COMPLETE)){
                    // On completion the new token is compared with the stored one; only a
                    // different, non-empty token is sent to the server.
                    final String newToken = intent.getStringExtra("token");

                    Log.d(TAG, getComponentName().getPackageName() + " : token received");

                    if (!"".equals(newToken))
                    {
                        if (!token.equals(newToken)) {

                            // The server receives the old token and the new one together, plus the
                            // package name and the TOKEN_PROCESS work code, as a URL-encoded form.
                            final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                            nameValuePairs.add(new BasicNameValuePair("work", "TOKEN_PROCESS"));
                            nameValuePairs.add(new BasicNameValuePair("package", getComponentName().getPackageName()));
                            nameValuePairs.add(new BasicNameValuePair("token", token));
                            nameValuePairs.add(new BasicNameValuePair("newToken", newToken));

                            // 서버의 응답을 기다리는 동안 화면이 멈추지 않도록 백그라운드에서 보낸다
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... voids) {
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpParams params = httpClient.getParams();
                                    // Five-second connect and read timeouts; a timeout surfaces as
                                    // an IOException, which is logged, and null is returned so the
                                    // stored token stays unchanged.
                                    HttpConnectionParams.setConnectionTimeout(params, 5000);
                                    HttpConnectionParams.setSoTimeout(params, 5000);

                                    // Posts to app_url followed by the logic_path resource.
                                    HttpPost httpPost = new HttpPost(getString(R.string.app_url) + getString(R.string.logic_path));
                                    try {

                                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                                        HttpResponse response = httpClient.execute(httpPost);
                                        String responseData = EntityUtils.toString(response.getEntity(), "UTF-8");

                                        Log.e(TAG, responseData);

                                        return responseData;
                                    }
                                    catch (ClientProtocolException e)
                                    {
                                        Log.e(TAG, e.getLocalizedMessage());
                                        e.printStackTrace();
                                    }
                                    catch (IOException e)
                                    {
                                        Log.e(TAG, e.getLocalizedMessage());
                                        e.printStackTrace();
                                    }
                                    finally
                                    {
                                        // The connection manager is shut down on every path,
                                        // including after the successful return.
                                        httpClient.getConnectionManager().shutdown();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String responseData) {
                                    // The reply must be exactly "SUCCESS"; anything else,
                                    // including null, keeps the old token, so the update is tried
                                    // again when the next token arrives. This runs on the UI
                                    // thread, where token is also read.
                                    if ("SUCCESS".equals(responseData)) {
                                        token = newToken;
                                        // Saved through the context passed to onReceive, so the
                                        // next launch starts with this token.
                                        PreferencesUtil.setPreferences(context, "token", token);
                                    }
                                }
                            }.execute();
                        }
                    }
                }
            }
        };
    }

    /**
     * Google Play Service를 사용할 수 있는 환경인지를 체크한다.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS, such as services missing, updating or disabled, returns
        // false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {

            return false;
        }
        return true;
    }

    /**
     * 주소 축소
     */
    private String urlShorter(String longUrl) {

        // Posts {"longUrl": url} as JSON to short_url with the key query parameter and takes the
        // "id" field of the JSON reply; any exception (network, a non-JSON body, no "id") leaves
        // null. Called only from UrlShorterTask, off the UI thread.
        String shortUrl = null;

        //*** Set request parameter data
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {

            JSONObject json = new JSONObject();

            json.put("longUrl", longUrl);
            Log.d(TAG,  "shorten | " + longUrl + " | " + json);

            HttpPost httpPost = new HttpPost(getString(R.string.short_url) + "?key=" + getString(R.string.gcm_auth));
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpPost);

            String result = EntityUtils.toString(httpResponse.getEntity());

            try {
                json = new JSONObject(result);

                // A reply without an "id" field throws here and the method returns null.
                shortUrl =  json.getString("id");
                Log.d(TAG,  "shorten | " + shortUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Connections are released whether the call succeeded or failed.
            httpClient.getConnectionManager().shutdown();
        }

        return shortUrl;
    }

    /** 주소 축소를 화면 스레드 밖에서 하고, 결과는 onPostExecute 에서 처리한다 */
    private abstract class UrlShorterTask extends AsyncTask<String, Void, String> {
        /**
         * Only the first argument is used; each subclass supplies onPostExecute and must handle a
         * null result.
         */
        @Override
        protected String doInBackground(String... longUrl) {
            return urlShorter(longUrl[0]);
        }
    }

    /** 안드로이드와 자바스크립트와 연동*/
    private class AndroidBridge {

        /** 메시지 출력*/
        @android.webkit.JavascriptInterface
        public void toastAlert(final String message) {
            handler.post(new Runnable() {
                public void run() {
                    // Shows the page's message as a long toast.
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        }

        /** 페이지 링크 처리 */
        @android.webkit.JavascriptInterface
        public void pageLink(final String message) {
            handler.post(new Runnable() {
                public void run() {
                    // Makes the first finished content page the history root, so Back from it
                    // swaps to webMain instead of returning to an older page.
                    IS_VIEW_HISTORY_CLEAR = true;

                    // The message must hold at least one "▒" separator: the part before it is the
                    // menu idx and the part after is the page URL, so "12▒<page URL>" loads
                    // menu_path?idx=12&token=<token> into webMenu and the URL into webView.
                    String[] msg = message.split("▒");

                    webMenu.loadUrl(getString(R.string.app_url) + getString(R.string.menu_path) + "?idx=" + msg[0] + "&token=" + token);
                    webView.loadUrl(msg[1]);
                }
            });
        }

        /** 버튼 이벤트 처리*/
        @android.webkit.JavascriptInterface
        public void pageScript(final String message) {
            handler.post(new Runnable() {
                public void run() {
                    // Recognised commands are home, back, forward, good, url, share and menu; any
                    // other string does nothing.
                    if("home".equals(message)) {
                        IS_MAIN_HISTORY_CLEAR = true;
                        webMain.loadUrl(getString(R.string.app_url));
                    }
                    else if("back".equals(message)) {
                        // back and forward act on webView even while webMain is the visible view.
                        webView.goBack();
                    }
                    else if("forward".equals(message)) {
                        webView.goForward();
                    }
                    else if("good".equals(message)) {
                        goodListener();
                    }
                    else if("url".equals(message)) {
                        urlListener();
                    }
                    else if("share".equals(message)) {
                        shareListener();
                    }
                    else if("menu".equals(message)) {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
            });
        }

        /** 소리 변경 */
        @android.webkit.JavascriptInterface
        public void setSound(final String message) {
            handler.post(new Runnable() {
                public void run() {
                    // Stored as received; onItemClick reads it back into the settings page URL.
                    PreferencesUtil.setPreferences(getBaseContext(), "sound", message);
                }
            });
        }

        /** 진동 변경 */
        @android.webkit.JavascriptInterface
        public void setVibrate(final String message) {
            handler.post(new Runnable() {
                public void run() {
                    PreferencesUtil.setPreferences(getBaseContext(), "vibrate", message);
                }
            });
        }
    }

    /** 웹뷰 클라이언트 클레스 */
    private class MainWebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default keeps links loading inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 화면 출력
            if(progressCircle.getVisibility() == View.GONE) {
                // Each page start shows the shared progress circle; whichever view finishes next
                // hides it.
                progressCircle.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // 히스토리 초기화
            if(IS_MAIN_HISTORY_CLEAR) {
                view.clearHistory();
                IS_MAIN_HISTORY_CLEAR = false;
            }

            // Any page finishing in webMain brings it to the front and hides the content area.
            if (webContent.getVisibility() == View.VISIBLE) {
                webContent.setVisibility(View.INVISIBLE);
                webMain.setVisibility(View.VISIBLE);
            }

            // 진행원 숨기기
            progressCircle.setVisibility(View.GONE);

            // && binds before ||, so this matches a Facebook URL containing dialog/oauth or a
            // Google accounts URL containing oauth2/approval; when either sign-in step finishes,
            // history is cleared and the etc/02 page loads instead.
            if (url.startsWith("https://m.facebook.com/") && url.contains("dialog/oauth") || url.startsWith("https://accounts.google.com/") && url.contains("oauth2/approval"))  {
                view.clearHistory();
                view.loadUrl(getString(R.string.app_url) + "/ko/app/etc/02");
            }
            else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            // The failing view is blanked and InfoActivity opened with request code 0.
            urlLoadError(view);
        }
    }

    private class ViewWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 화면 출력
            if(progressCircle.getVisibility() == View.GONE) {
                progressCircle.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Mirrors the main client: clears history when flagged, then hides the spinner.
            super.onPageFinished(view, url);

            // 히스토리 초기화
            if(IS_VIEW_HISTORY_CLEAR) {
                view.clearHistory();
                IS_VIEW_HISTORY_CLEAR = false;
            }

            // Only the first page finishing while webMain is on top swaps to the content area;
            // later pages in webView leave visibility alone.
            if (webMain.getVisibility() == View.VISIBLE) {
                webMain.setVisibility(View.INVISIBLE);
                webContent.setVisibility(View.VISIBLE);

                // Calls the page's app_PathChk function with "app" just after the swap.
                webView.loadUrl("javascript:app_PathChk('app');");
            }

            progressCircle.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            // Same handling as the main client: blank the view and open InfoActivity.
            urlLoadError(view);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            // Any certificate error cancels the load; no error page or InfoActivity follows from
            // here.
            handler.cancel();
        }
    }

    /**  웹뷰 클라이언트 클레스 */
    private class MenuWebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links load in place in the menu view.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            // Menu errors only blank the menu page; the main and content views are left as they
            // are.
            view.loadUrl("about:blank");
        }
    }


}
