/*
 * prepare must run once before any value is written, because cipher() reads the key on every call
 * and throws GeneralSecurityException when it is missing. getInstance makes a new object on each
 * call, but all of them share state through the same two private preference files. clear() empties
 * only the values file.
 */
package drabedor2fa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's stored settings: each value is AES-GCM encrypted (IV in front, Base64) in private
 * preferences, under an AES key that prepare makes once and keeps in its own private file.
 */
public final class PreferenceStore {
    /**
     * Values and key sit in separate files, so clear() removes the values while the key stays for
     * later writes.
     */
    private static final String FILE = "drabedor2fa_prefs";
    private static final String KEY_FILE = "drabedor2fa_key";
    private static final String KEY = "aes_key";

    private final SharedPreferences prefs;
    private final SharedPreferences keys;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        keys = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
    }

    /** A view over the app's one preferences file of the SDK. */
    public static PreferenceStore getInstance(Activity activity) {
        // Uses the application context rather than the Activity; each call makes a new object over
        // the same files.
        return new PreferenceStore(activity.getApplicationContext());
    }

    /** Makes the store's key on first use. */
    public static void prepare(Activity activity) throws GeneralSecurityException, IOException {
        PreferenceStore store = getInstance(activity);
        // Runs only when no key is stored, so repeated prepare calls keep the first key and values
        // written under it stay readable.
        if (!store.keys.contains(KEY)) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 256-bit AES key, stored as Base64 so it fits a string preference.
            generator.init(256);
            write(store.keys, KEY, Base64.getEncoder().encodeToString(generator.generateKey().getEncoded()));
        }
    }

    public void putString(String name, String value) throws GeneralSecurityException, IOException {
        // A null spec lets the cipher pick a fresh random 12-byte IV for each encryption, which
        // getString relies on.
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, null);
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] iv = cipher.getIV();
        // Stored layout is IV, then ciphertext with its 16-byte tag, all in Base64; e.g. a 12-byte
        // IV, a 5-byte value and a 16-byte tag give 33 bytes, or 44 Base64 characters.
        write(prefs, name, Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array()));
    }

    /** The value stored under the name, or null. */
    public String getString(String name) throws GeneralSecurityException {
        // A missing name returns null before the key is read, so this read works even on an
        // unprepared store.
        String stored = prefs.getString(name, null);
        if (stored == null) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(stored);
        // The first 12 bytes are the IV; 128 is the tag length in bits, which matches the
        // encryption default.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, new GCMParameterSpec(128, data, 0, 12));
        // Decrypts from offset 12; doFinal checks the tag and throws AEADBadTagException, a
        // GeneralSecurityException, if the data or the key has changed.
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    public void clear() {
        // commit writes synchronously; the key file is left untouched.
        prefs.edit().clear().commit();
    }

    private Cipher cipher(int mode, GCMParameterSpec spec) throws GeneralSecurityException {
        // The key is read again for every encrypt or decrypt, so an unprepared store fails here.
        String key = keys.getString(KEY, null);
        if (key == null) {
            throw new GeneralSecurityException("PreferenceStore is not prepared");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), spec);
        return cipher;
    }

    private static void write(SharedPreferences preferences, String name, String value) throws IOException {
        // commit returns false when the write does not reach disk, and that becomes an IOException
        // for the caller.
        if (!preferences.edit().putString(name, value).commit()) {
            throw new IOException("Unable to write " + name);
        }
    }
}
