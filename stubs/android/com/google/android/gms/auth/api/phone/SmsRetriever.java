// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetriever and its
// SmsRetrieverClient (SMS user consent). Play services would broadcast SMS_RETRIEVED_ACTION when
// an SMS arrives after startSmsUserConsent; here a run hands the SMS with deliverSms, and answers
// the consent intent the app starts with RESULT_OK and the message under EXTRA_SMS_MESSAGE.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String ACTION_USER_CONSENT = "com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT";

    private static boolean consentRequested;

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }

    /**
     * The SMS arrives: if consent listening was started, the app gets the SMS_RETRIEVED broadcast
     * with a consent intent carrying the message. Returns false when nobody was listening.
     */
    public static boolean deliverSms(Context context, String message) {
        if (!consentRequested) {
            return false;
        }
        consentRequested = false;
        Intent consent = new Intent(ACTION_USER_CONSENT).putExtra(EXTRA_SMS_MESSAGE, message);
        Intent retrieved = new Intent(SMS_RETRIEVED_ACTION)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(EXTRA_CONSENT_INTENT, consent);
        context.sendBroadcast(retrieved, SEND_PERMISSION);
        return true;
    }

    public static class SmsRetrieverClient {
        /** Listens for the next SMS, from the given sender or (null) any sender. */
        public void startSmsUserConsent(String senderPhoneNumber) {
            // The sender is ignored and there is no timeout, so any later SMS is delivered.
            consentRequested = true;
        }
    }
}
