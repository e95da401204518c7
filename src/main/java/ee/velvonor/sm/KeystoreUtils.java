package ee.velvonor.sm;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Keeps a single AES key in the Android Keystore under a fixed alias and creates it on first use.
 */
public class KeystoreUtils {

    /**
     * The alias is how the key is found again on later runs. Under a new alias a fresh key is
     * made, and data encrypted with the old key cannot be decrypted through this method.
     */
    private static final String KEY_ALIAS = "MyApiTokenKey";

    /**
     * Retrieves or creates a symmetric key in the Android Keystore.
     */
    public static SecretKey getOrCreateSecretKey() throws Exception {
        // 1. Get an instance of the KeyStore
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null); // null is required for the Android Keystore

        // 2. Check if the key already exists
        if (keyStore.containsAlias(KEY_ALIAS)) {
            // If the key exists, retrieve it
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        } else {
            // 3. If the key does NOT exist, create it

            // Specify the key's properties
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)

                    // Set the block mode (GCM for authenticated encryption)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)

                    // Set the padding (NoPadding for GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)

                    // No user authentication required to use the key
                    .setUserAuthenticationRequired(false)

                    // Build the KeyGenParameterSpec object
                    .build();

            // 4. Get an instance of the KeyGenerator
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");

            // 5. Initialize the KeyGenerator with the purpose spec and create the key
            keyGenerator.init(spec);
            // The key material stays in the keystore. The key works only for encrypting and
            // decrypting with GCM and no padding, as the spec allows nothing else.
            return keyGenerator.generateKey();
        }
    }
}
