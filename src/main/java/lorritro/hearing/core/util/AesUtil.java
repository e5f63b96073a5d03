/*
 * Encrypts and decrypts strings with AES, using a 32-byte key that buildKey derives from the SEED
 * constant. encrypt uses CBC with PKCS7 padding and returns URL-safe Base64 without line breaks.
 * decrypt reads standard Base64 and uses ECB with PKCS7 padding. Both throw NullPointerException
 * for empty input, and both turn any caught cryptographic failure into a printed stack trace and
 * an empty-string result, so callers must treat "" as failure.
 */
package lorritro.hearing.core.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具
 **/
public class AesUtil {

    private static final String SEED = "YOUR_AES_KEY";

    // 加解密的模式
    private static final String ECB_TRANSFORM = "AES/ECB/PKCS7Padding";
    private static final String CBC_TRANSFORM = "AES/CBC/PKCS7Padding";

    /**
     * AES加密字符串
     *
     * @param content 需要被加密的字符串
     * @return 密文
     * @throws NullPointerException 内容为空时
     */
    public static String encrypt(String content) throws NullPointerException {
        // A null content also fails here, with a NullPointerException from length(), which is the
        // same exception type thrown for an empty string.
        if (content.length() != 0) {
            try {
                // The plaintext is encoded as UTF-8 before padding. Example: "abc" is 3 bytes and
                // pads to one 16-byte block, giving 24 Base64 characters; a 16-byte input gains a
                // full padding block, giving 32 bytes and 44 characters.
                byte[] raw = content.getBytes(Charset.forName("UTF-8"));
                SecretKeySpec skeySpec = buildKey();

                // The IV is a fresh 16-byte array filled with 0x00 on every call, so the same
                // plaintext always yields the same ciphertext.
                byte[] ivByte = new byte[16];
                Arrays.fill(ivByte, (byte) 0x00);
                IvParameterSpec ivSpec = new IvParameterSpec(ivByte);
                Cipher cipher = Cipher.getInstance(CBC_TRANSFORM);
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
                // The two flags are distinct bits, so adding them acts like OR. The output uses
                // '-' and '_' in place of '+' and '/', and contains no line breaks.
                return Base64.encodeToString(cipher.doFinal(raw), Base64.NO_WRAP + Base64.URL_SAFE);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        } else {
            throw new NullPointerException("Please give text");
        }

        // This line is reached only after one of the caught exceptions above.
        return ("");
    }

    /**
     * AES解密字符串
     *
     * @param content 待解密内容
     * @return 原文
     * @throws NullPointerException 内容为空时
     */
    public static String decrypt(String content) throws NullPointerException {
        if (content.length() != 0) {
            try {
                SecretKeySpec skeySpec = buildKey();
                // In ECB mode the cipher takes no IV, so it is initialised with the key alone.
                Cipher cipher = Cipher.getInstance(ECB_TRANSFORM);
                byte[] ivByte = new byte[16];
                Arrays.fill(ivByte, (byte) 0x00);
                IvParameterSpec ivSpec = new IvParameterSpec(ivByte);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);

                // DEFAULT decoding expects standard Base64. Malformed input makes this throw
                // IllegalArgumentException, which none of the catch blocks handles, so it reaches
                // the caller.
                byte[] encrypted1 = Base64.decode(content, Base64.DEFAULT);

                // The decrypted bytes are turned into text with the platform default charset, not
                // an explicit UTF-8.
                return new String(cipher.doFinal(encrypted1));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        } else {
            throw new NullPointerException("Please give text");
        }

        return ("");
    }

    /**
     * 构建密钥
     *
     * @return 密钥
     */
    private static SecretKeySpec buildKey() {
        // The key is always 32 bytes, which selects AES-256. SEED's UTF-8 bytes are copied from
        // position 0, anything past 32 bytes is dropped, and unfilled positions stay 0x00.
        // Example: a 40-byte seed keeps only its first 32 bytes. The key is rebuilt on every
        // encrypt and decrypt call.
        byte[] keyBytes = new byte[32];
        Arrays.fill(keyBytes, (byte) 0x00);

        byte[] passwordBytes = SEED.getBytes(Charset.forName("UTF-8"));
        int length = passwordBytes.length;
        if (length > keyBytes.length) {
            length = keyBytes.length;
        }
        System.arraycopy(passwordBytes, 0, keyBytes, 0, length);

        return new SecretKeySpec(keyBytes, "AES");
    }
}
