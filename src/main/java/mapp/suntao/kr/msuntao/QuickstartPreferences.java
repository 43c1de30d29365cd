/*
 * String constants naming the registration-progress actions MainActivity's receiver filters on,
 * plus a SENT_TOKEN_TO_SERVER value.
 */
package mapp.suntao.kr.msuntao;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_READY = "registrationReady";
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
