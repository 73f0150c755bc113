// Stand-in for Google Play services' com.google.android.gms.auth.api.credentials.Credentials
// and its CredentialsClient (the phone-number hint picker). The picker is the device's; a run
// answers the started intent sender with RESULT_OK and a Credential under Credential.EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

public class Credentials {
    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient(activity);
    }

    public static class CredentialsClient {
        private final Activity activity;

        CredentialsClient(Activity activity) {
            this.activity = activity;
        }

        public PendingIntent getHintPickerIntent(HintRequest request) {
            Intent picker = new Intent(ACTION_HINT_PICKER)
                    .putExtra("phoneNumberIdentifierSupported", request.isPhoneNumberIdentifierSupported());
            return PendingIntent.getActivity(activity, 0, picker, PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
