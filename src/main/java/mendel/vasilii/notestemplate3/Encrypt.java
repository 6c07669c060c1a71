/*
 * Static helpers for AES with a key built from a password: createKey copies up to the first 32
 * password bytes into a key array, getCipher wraps that key in a Cipher for the given mode, and
 * encode runs a string through the cipher and returns Base64 text.
 */
package mendel.vasilii.notestemplate3;

import android.util.Base64;
import android.util.Log;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    public static String encode(Cipher cipher, String value) {
        try {
            byte[] b = cipher.doFinal(value.getBytes());
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // An empty string, not null, signals that the cipher rejected the input.
        return "";
    }

    public static Cipher getCipher(byte[] key, int encryptionMode) {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(encryptionMode, skeySpec);
            return cipher;
        } catch (Exception e) {
            Log.e("MyTag", "cipher error = " + e.getMessage());
            e.printStackTrace();
        }
        // Returns null on any failure to get or initialize the cipher, so callers must check
        // before calling encode.
        return null;
    }

    public static byte[] createKey(String password){
        byte[] result = new byte[32];
        int i = 0;
        for(byte b : password.getBytes()){
            result[i] = b;
            i ++;
            if( i >= 32){
                return result;
            }
        }
        for(int m = i; m<32; m++){
            result[i] = ' ';
        }
        return result;
    }
}
