/*
 * Wraps one JavaEncryption instance so that callers can encrypt and decrypt strings without
 * passing a key. Both methods hand the same KEY constant to it.
 */
package afb.expco.job.vakil.classes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The password cipher: JavaEncryption's AES with the app's fixed key.
 */
public class AesCipher {
    /**
     * encrypt and decrypt both pass this one value, so changing it changes what each of them uses.
     */
    private static final String KEY = "AES";
    /**
     * One JavaEncryption is created with each AesCipher and reused by both methods.
     */
    private final JavaEncryption javaEncryption = new JavaEncryption();

    public String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return javaEncryption.encrypt(plainText, KEY);
    }

    public String decrypt(String cryptedText) throws GeneralSecurityException, IOException {
        return javaEncryption.decrypt(cryptedText, KEY);
    }
}
