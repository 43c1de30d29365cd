package mapp.suntao.kr.msuntao;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.net.URLDecoder;

/**
 * <pre>
 *   gcm 푸시 이벤트 리스너 서비스
 * </pre>
 */
public class CustomGcmListenerService extends GcmListenerService {

    private static final String TAG = "CustomGcmListenerService";

    /**
     * 푸시 메세지 수신 이벤트 Called when message is received.
     *
     * @param from SenderID 값을 받아온다.
     * @param data Set with key/value pairs that are sent
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // 서버에서 전송된 푸시의 키값을 넣으면 거기에 해당되는 밸류값이 나온다.
        String title = data.getString("title");
        String message = data.getString("message");

        // 푸시 메세지를 디바이스에 표시하는 메서드
        sendNotification(title, message);
    }

    /**
     * 푸시 알림 메세지를 발생시킨다.
     *
     * @param messageTitle push title.
     * @param messageBody push body text.
     */
    @SuppressLint("LongLogTag")
    private void sendNotification(String messageTitle, String messageBody) {

        // 푸시 클릭시 이동할 액티비티를 명시합니다.
        Intent intent = new Intent(this, MainActivity.class);
        // 플래그를 추가합니다.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_ONE_SHOT);

        // 메세지 타이틀
        String title = null;
        if (!"".equals(messageTitle) && messageTitle != null) {
            title = URLDecoder.decode(messageTitle);
        } else {
            title = getString(R.string.app_name);
        }
        // 메세지 본문
        String msgText = messageBody;
        if (!"".equals(messageBody) && messageBody != null) {
            msgText = URLDecoder.decode(messageBody);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)) // 상단바 아이콘.
                .setSmallIcon(R.mipmap.ic_launcher) // 알림 아이콘
                .setContentTitle(title) // 알림 타이틀
                .setContentText(msgText) // 알림 메세지
                .setAutoCancel(true) // 클릭시 삭제 여부
                .setContentIntent(pendingIntent); // PendingIntent를 인자로 받아서 전달한다.

        String sound = PreferencesUtil.getPreferences(this, "sound");
        if ("true".equals(sound)) {
            // 단말기의 디폴트 알림 소리 설정.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSoundUri);
        }

        String vibrate = PreferencesUtil.getPreferences(this, "vibrate");
        if ("true".equals(vibrate)) {
            // 진동 설정.
            // 1초 진동이 울리는 알림을 생성합니다.
            long[] patten = {0, 1000};
            notificationBuilder.setVibrate(patten);
        }

        // 시스템 서비스로 부터 NotificationManager 객체를 가져옵니다.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());


        // push notification badge count
        int badge_count = 0;
        String badgeCount = PreferencesUtil.getPreferences(this, "badge_count");
        if (badgeCount != null && !"".equals(badgeCount.trim())) {
            badge_count = Integer.parseInt(badgeCount) + 1;
            PreferencesUtil.setPreferences(this, "badge_count", String.valueOf(badge_count));
        }

        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE"); // BADGE_COUNT_UPDATE
        badgeIntent.putExtra("badge_count_package_name", getPackageName());
        badgeIntent.putExtra("badge_count_class_name", getPackageName() + ".MainActivity");
        badgeIntent.putExtra("badge_count", badge_count);
        sendBroadcast(badgeIntent);
    }

}
