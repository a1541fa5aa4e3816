/*
 * Encrypts and decrypts strings with AES through the BouncyCastle provider and carries the
 * ciphertext as Base64 text. encrypt always uses the static key field, while decrypt takes its key
 * as an argument. Text is converted with UTF-8 both ways.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.util.Base64;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesEncryptionUtil {

    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
    private static final String ivParameter = "0000000000000000";
    public static String key = "YOUR_16_BYTE_KEY"; // 16位
    public static String sKey = "";
    public static final String ENCODING = "utf-8";
    static {
        // Registers BouncyCastle once when the class loads, so the "BC" provider named in encrypt
        // and decrypt can be found.
        Security.addProvider(new BouncyCastleProvider());
    }


    public static String encrypt(String input) throws Exception {
        byte[] inputByte = input.getBytes(ENCODING);
        // The UTF-8 bytes of the key must be 16, 24 or 32 long; any other length makes cipher init
        // throw.
        byte[] keyByte = key.getBytes(ENCODING);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyByte, KEY_ALGORITHM));
        byte[] cipherByte = cipher.doFinal(inputByte);
        // Base64.DEFAULT breaks lines and ends with a newline, and decrypt's Base64.decode accepts
        // that form.
        return Base64.encodeToString(cipherByte, Base64.DEFAULT);
    }


    /**
     * Throws on input that is not Base64, on a wrong key length, or when the padding check fails
     * after decryption with a different key.
     */
    public static String decrypt(String input, String key) throws Exception {
        byte[] inputByte = Base64.decode(input, Base64.DEFAULT);
        byte[] keyByte = key.getBytes(ENCODING);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyByte, KEY_ALGORITHM));
        byte[] output = cipher.doFinal(inputByte);
        return new String(output, ENCODING);
    }
}
