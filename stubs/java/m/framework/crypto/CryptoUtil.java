// Stand-in for ShareSDK's m.framework: AES/ECB/PKCS5Padding under the key's UTF-8 bytes.
package m.framework.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    public static byte[] encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        return cipher.doFinal(text.getBytes("utf-8"));
    }
}
