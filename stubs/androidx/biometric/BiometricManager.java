// Stands in for androidx.biometric.BiometricManager (an AAR): asks the platform's BiometricManager.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public interface Authenticators {
        int BIOMETRIC_STRONG = android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
        int BIOMETRIC_WEAK = android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_WEAK;
        int DEVICE_CREDENTIAL = android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL;
    }

    private final android.hardware.biometrics.BiometricManager platform;

    private BiometricManager(Context context) {
        platform = context.getSystemService(android.hardware.biometrics.BiometricManager.class);
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context);
    }

    /**
     * Forwards to the platform call, which exists only from API 30; androidx also answers on older
     * releases.
     */
    public int canAuthenticate(int authenticators) {
        return platform.canAuthenticate(authenticators);
    }
}
