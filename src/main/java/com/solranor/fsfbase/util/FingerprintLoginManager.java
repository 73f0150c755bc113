/*
 * Runs fingerprint sign-in and setup with the platform FingerprintManager and an AES key in the
 * Android keystore. authenticateForSetup and authenticateForLogin call prepareCrypto, which checks
 * availability, creates or keeps the key, builds a cipher, starts listening, and then shows
 * FingerprintDialogFragment. The manager is itself the authentication callback: failures and help
 * go to the dialog, and success sets the enabled flag, then dismisses the dialog after its
 * dismissDelay and calls the listener. One SharedPreferences file holds the asked, enabled and
 * token values, and the token can be stored encrypted through StringEncryptor.
 */
package com.solranor.fsfbase.util;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.solranor.fsfpasb.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import util.AppUtils;
import utils.StringEncryptor;

public class FingerprintLoginManager extends FingerprintManager.AuthenticationCallback {
    private Activity activity;
    private CancellationSignal cancellationSignal;
    private Cipher cipher;
    private KeyGenerator keyGenerator;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private FingerprintManager.CryptoObject cryptoObject;
    private KeyStore keyStore;
    private String keyName;
    private FingerprintDialogFragment dialog;
    private FingerprintLoginListener listener;
    private String prefsName = "FPSharedPreferences";
    /**
     * Keys used in it are askedFingerPrintLogin, hasFingerPrintLogin and tokenFingerPrintLogin.
     */
    private SharedPreferences prefs;

    public FingerprintLoginManager(Activity activity) {
        this.activity = activity;
        keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Records that the user was asked and said no, so the enabled check returns false.
     */
    public void declineFingerPrint() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("askedFingerPrintLogin", true);
        editor.putBoolean("hasFingerPrintLogin", false);
        // commit() writes synchronously, so the values are on disk before this returns.
        editor.commit();
    }

    public void enableFingerPrintLogin() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("askedFingerPrintLogin", false);
        editor.putBoolean("hasFingerPrintLogin", true);
        editor.commit();
    }

    // Returns the availability error, -5 if the key could not be created,
    // -6/-7 if the cipher could not be initialised, otherwise 0.
    private int prepareCrypto(String keyName, boolean keepKey) {
        this.keyName = keyName;
        int availability = checkAvailability();
        if (availability < 0) {
            return availability;
        }

        // Setup generates a new key under keyName, replacing any earlier key of that name; login
        // keeps the existing key, so one that a new enrolment invalidated fails initCipher (-7).
        int result = createKey(keepKey);
        // createKey returns only 1 or -1, so any failure maps to -5.
        if (result == -1) return -5;

        result = initCipher();
        if (result == -1) {
            return -6;
        }
        if (result == -2) {
            return -7;
        }
        // initCipher returns only 1, -1 or -2, so by here result is always 1.
        if (result == 1) {
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            SharedPreferences.Editor editor = prefs.edit();
            // The user counts as asked once crypto is ready, even before any finger is scanned.
            editor.putBoolean("askedFingerPrintLogin", true);
            editor.commit();
            // Authentication starts here, before the caller shows the dialog.
            startListening();
        }
        // Callers treat any non-negative result as the go-ahead to show the dialog.
        return 0;
    }

    public void onLoginToggled(boolean enabled) {

    }

    /**
     * isLoginDialog is unboxed, so it must not be null.
     */
    private void showDialog(Activity activity, Boolean isLoginDialog) {
        dialog = new FingerprintDialogFragment();
        FingerprintDialogFragment.FingerprintDialogMode mode;

        if (isLoginDialog)
            mode = FingerprintDialogFragment.FingerprintDialogMode.Login;
        else
            mode = FingerprintDialogFragment.FingerprintDialogMode.askFingerPrintLogin;
        dialog.setMode(mode);

        dialog.setListener(new FingerprintDialogFragment.FingerprintDialogListener() {
            @Override
            public void onCancel() {
                // cancellationSignal was set by startListening inside prepareCrypto, which runs
                // before this dialog is shown.
                cancellationSignal.cancel();
                if (listener != null)
                    listener.onCancel();
            }

            @Override
            public void onStateChanged(int state) {
            }
        });

        // The fragment goes to the activity passed in, which may differ from the one given to the
        // constructor.
        dialog.show(activity.getFragmentManager(), "FingerPrintFragment");
    }

    private void startListening() {
        // A fresh signal is made on each call; the dialog's cancel button cancels it.
        cancellationSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing this routes results to the onAuthentication methods below; flags are 0 and no
        // handler is given.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public boolean isAskedFingerPrintLogin() {
        // Returns false when the value was never written.
        return prefs.getBoolean("askedFingerPrintLogin", false);
    }

    /**
     * Uses the keyStore field set by createKey, so createKey must run first; the AES/CBC/PKCS7
     * transform matches the key spec made there.
     */
    protected int initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.v("ManagerFingerPrint", e.getMessage());
            return -1;
        }

        try {
            // An AndroidKeyStore must be loaded with a null parameter before getKey can be used.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return 1;
        } catch (KeyPermanentlyInvalidatedException e) {
            Log.v("ManagerFingerPrint", e.getMessage());
            return -2;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            Log.v("ManagerFingerPrint", e.getMessage());
            return -1;
        }
    }

    /**
     * Returns 1 on success and -1 on any failure; with keepKey an existing key is kept.
     */
    protected int createKey(boolean keepKey) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            Log.v("ManagerFingerPrint", e.getMessage());
            return -1;
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            Log.v("ManagerFingerPrint", e.getMessage());
            return -1;
        }

        try {
            keyStore.load(null);
            // With keepKey, an existing alias is reused without regeneration; with keepKey false,
            // a new key replaces it.
            if (keepKey && keyStore.containsAlias(keyName)) {
                return 1;
            }
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
            return 1;
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException | KeyStoreException exc) {
            Log.v("ManagerFingerPrint", exc.getMessage());
            return -1;
        }
    }

    public String getSavedToken(boolean isEncrypted) {
        // Returns an empty string when no token was saved.
        String ret = prefs.getString("tokenFingerPrintLogin", "");
        if (isEncrypted) {
            // Uses the same StringEncryptor key as saveToken so that stored values decrypt.
            StringEncryptor stringEncryptor = new StringEncryptor("TOKEN_ENCRYPTION_KEY_PLACEHOLDER");
            try {
                return stringEncryptor.decrypt(ret);
            } catch (Exception e) {
                e.printStackTrace();
                // If decryption fails, an empty string is returned instead of the stored value.
                return "";
            }
        }
        return ret;
    }

    public boolean isFingerPrintLoginEnabled() {
        // checkAvailability returns 1 on success, so any other value disables login whatever the
        // stored flag says.
        if (checkAvailability() <= 0)
            return false;
        return prefs.getBoolean("hasFingerPrintLogin", false);
    }

    /**
     * The first failing check decides the code: no service or no hardware gives -1, no secure lock
     * screen -2, permission not granted -3, nothing enrolled -4, else 1. For example, a device
     * with a sensor but no lock screen and no enrolled fingers returns -2.
     */
    public int checkAvailability() {
        if (fingerprintManager == null || keyguardManager == null) {
            return -1;
        }
        if (!fingerprintManager.isHardwareDetected()) {
            return -1;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            return -2;
        }
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return -3;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return -4;
        }
        return 1;
    }


    public void saveToken(String token, boolean isEncrypted) {
        if (isEncrypted) {
            StringEncryptor stringEncryptor = new StringEncryptor("TOKEN_ENCRYPTION_KEY_PLACEHOLDER");
            try {
                token = stringEncryptor.encrypt(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tokenFingerPrintLogin", token);
        editor.commit();
    }

    public void setListener(FingerprintLoginListener listener) {
        this.listener = listener;
    }

    /**
     * keepKey is false, so a fresh key is generated; negative codes from prepareCrypto pass
     * through, and 1 means the ask-mode dialog was shown.
     */
    public int authenticateForSetup(Activity activity, String keyName) {
        int result = prepareCrypto(keyName, false);
        if (result < 0)
            return result;
        showDialog(activity, false);
        return 1;
    }

    /**
     * keepKey is true, so the stored key is reused; a key invalidated since setup gives -7.
     */
    public int authenticateForLogin(Activity activity, String keyName) {
        int result = prepareCrypto(keyName, true);
        if (result < 0)
            return result;
        showDialog(activity, true);
        return 1;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Error and help messages both use the red error state, which clears after
        // errorResetDelay.
        dialog.showError(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        dialog.showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        dialog.showError(activity.getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Success also sets the enabled flag, so a completed setup turns fingerprint login on.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasFingerPrintLogin", true);
        editor.commit();
        dialog.showSuccess();
        // Timer runs the task on a background thread, so dismissing the dialog goes back through
        // runOnUiThread.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            if (listener != null)
                                listener.onSuccess();
                        } catch (Exception exc) {
                            Log.v(AppUtils.getLogTag(), exc.getLocalizedMessage());
                            // The listener still gets onSuccess when dismiss throws, so a
                            // successful scan is always reported.
                            if (listener != null)
                                listener.onSuccess();
                        }
                    }
                });
            }
        };
        // With the default dismissDelay, the success state stays visible for 1500 ms before the
        // dialog closes.
        new Timer().schedule(task, dialog.dismissDelay);
    }

    public interface FingerprintLoginListener {
        void onSuccess();

        void onCancel();
    }

}
