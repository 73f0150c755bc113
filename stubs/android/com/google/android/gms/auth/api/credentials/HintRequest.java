// Stand-in for Google Play services' com.google.android.gms.auth.api.credentials.HintRequest.
package com.google.android.gms.auth.api.credentials;

/**
 * Phone flag only; Play services' HintRequest also takes email and account hints.
 */
public class HintRequest {
    private final boolean phoneNumberIdentifierSupported;

    private HintRequest(boolean phoneNumberIdentifierSupported) {
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    public static class Builder {
        private boolean phone;

        public Builder setPhoneNumberIdentifierSupported(boolean phone) {
            this.phone = phone;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(phone);
        }
    }
}
