/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and carries the ciphertext
 * as Base64. The string methods turn the key string into 16 bytes through getKeyBytes. They pass
 * those same bytes as both key and IV to the byte-array methods, and convert between UTF-8 text
 * and Base64. As a result, decrypt recovers only text that was encrypted with the same key string.
 */
package afb.expco.job.vakil.classes;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JavaEncryption
{
    public String encrypt(String plainText, String key) throws UnsupportedEncodingException,InvalidKeyException,  NoSuchAlgorithmException, NoSuchPaddingException,  InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        byte[] inputBytes = plainText.getBytes("UTF-8");
        byte[] keyBytes = getKeyBytes(key);
        // Base64.DEFAULT output includes line breaks, which the DEFAULT decode in decrypt accepts.
        return Base64.encodeToString(encrypt(inputBytes, keyBytes, keyBytes), Base64.DEFAULT);
    }
    public byte[] encrypt(byte[] input, byte[] key, byte[] IV) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
       cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));

        return cipher.doFinal(input);
    }

    public String decrypt(String cryptedString, String key) throws GeneralSecurityException, IOException
    {
        byte[] cryptedBytes = Base64.decode(cryptedString, Base64.DEFAULT);
        byte[] keyBytes = getKeyBytes(key);
        // A wrong key or altered input usually ends in BadPaddingException from doFinal rather
        // than in garbled text.
        return new String(decrypt(cryptedBytes, keyBytes, keyBytes), "UTF-8");
    }
    /**
     * The IV must be 16 bytes for AES in CBC mode, or init throws
     * InvalidAlgorithmParameterException; the string wrappers always pass 16.
     */
    public byte[] decrypt(byte[] input, byte[] key, byte[] IV) throws NoSuchAlgorithmException,NoSuchPaddingException, InvalidKeyException,InvalidAlgorithmParameterException, IllegalBlockSizeException,BadPaddingException
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),new IvParameterSpec(IV));
        return cipher.doFinal(input);
    }

    // Key is the UTF-8 bytes of the string, truncated or zero-padded to 16 bytes
    private byte[] getKeyBytes(String key) throws UnsupportedEncodingException
    {
        byte[] keyBytes = new byte[16];
            byte[] parameterKeyBytes = key.getBytes("UTF-8");
            // Example: "abc" gives the bytes 61 62 63 followed by 13 zero bytes, and a
            // 20-character ASCII key keeps only its first 16 bytes. A multi-byte UTF-8 character
            // can be split at byte 16.
            System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
                    Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;

    }



}
