/*
 * Obtains a GCM push token from InstanceID for the sender id in resources and reports progress
 * through LocalBroadcastManager: ready, then generating, then complete with the token as the
 * "token" extra. The three broadcasts go out in that order on the IntentService worker thread, and
 * complete is sent even when the token request fails.
 */
package mapp.suntao.kr.msuntao;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * <pre>
 *   gcm 푸시 토큰 발급 서비스
 * </pre>
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * 토큰을 발급받아 단계마다 LocalBroadcast 로 알린다.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // 토큰 발급 준비
        broadcastManager.sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_READY));

        // 토큰 발급 중
        broadcastManager.sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_GENERATING));

        // Stays "" when getToken throws IOException, so receivers of the complete broadcast must
        // treat an empty token as a failed request.
        String token = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken(getString(R.string.gcm_sender_id), "GCM");
        } catch (IOException e) {
            Log.e(TAG, "token failed", e);
        }

        // 토큰 발급 완료
        Intent complete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        complete.putExtra("token", token);
        broadcastManager.sendBroadcast(complete);
    }
}
