/*
 * Reads and writes string settings in one private SharedPreferences file, named by PREF_NAME. Both
 * methods open that same file, so a value set through setPreferences is read back by
 * getPreferences under the same key.
 */
package mapp.suntao.kr.msuntao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정값 저장소
 */
public class PreferencesUtil {

    static final String PREF_NAME = "pref";

    /**
     * 저장된 값을 반환한다. 없으면 "" 를 반환한다.
     */
    public static String getPreferences(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A key that was never stored comes back as "", not null, so callers can compare it with
        // equals without a null check.
        return pref.getString(key, "");
    }

    /**
     * 값을 저장한다.
     */
    public static void setPreferences(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after this call already sees the new value.
        pref.edit().putString(key, value).apply();
    }
}
