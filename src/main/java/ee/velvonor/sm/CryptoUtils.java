/*
 * Encrypts strings with AES-GCM under the key from KeystoreUtils.getOrCreateSecretKey and decrypts
 * them back. encrypt returns the ciphertext and IV as a Base64 pair in EncryptedData, and decrypt
 * needs that same pair under the same key.
 */
package ee.velvonor.sm;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class CryptoUtils {

    public static class EncryptedData {
        public String cipherText;
        public String iv;
        
        public EncryptedData(String cipherText, String iv) {
            this.cipherText = cipherText;
            this.iv = iv;
        }
    }
    public static EncryptedData encrypt(String plainText) throws Exception {
        SecretKey secretKey = KeystoreUtils.getOrCreateSecretKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher makes a fresh one on each call; it has to be kept with
        // the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] iv = cipher.getIV();
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        return new EncryptedData(Base64.encodeToString(encryptedBytes, Base64.DEFAULT), Base64.encodeToString(iv, Base64.DEFAULT));
    }
    public static String decrypt(EncryptedData encryptedData) throws Exception {
        SecretKey secretKey = KeystoreUtils.getOrCreateSecretKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = Base64.decode(encryptedData.iv, Base64.DEFAULT);
        // Uses a 128-bit authentication tag; doFinal throws if the ciphertext, IV or key does not
        // match the ones used to encrypt.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
        byte[] encryptedBytes = Base64.decode(encryptedData.cipherText, Base64.DEFAULT);
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        return new String(decryptedBytes, "UTF-8");
    }
}
