/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The constructor stores a shared static key. Both public methods turn that key into
 * 16 bytes through getKeyBytes and use the same bytes as key and IV, so they reverse each other.
 * Errors are logged and turned into fixed marker strings rather than thrown.
 */
package com.ralsatia.app.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Esta clase encripta y desencripta cadenas con AES
 */
public class Encripter {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ENCODING = "UTF-8";
    private static final String AES = "AES";
    /**
     * Static, so the value set by the latest constructor call is shared by every instance and read
     * by both methods.
     */
    private static String key = "";


    /**
     * Constructor, asigna la llave de cifrado
     * @param context CONTEXTO
     */
    public Encripter(Context context) {
        key = "AES_KEY_PLACEHOLDER";
    }

    /*
     * Obtiene los 16 bytes de la llave (rellenados con ceros o truncados)
     * @param keyEncrypted Cadena key a analizar
     */
    private byte[] getKeyBytes(String keyEncrypted) {
        // The fixed 16-byte buffer gives a 128-bit AES key: shorter input leaves trailing zero
        // bytes and longer input is cut, so a 20-byte key keeps only its first 16 bytes.
        byte[] keyBytes = new byte[16];
        try {
            byte[] parameterKeyBytes = keyEncrypted.getBytes(ENCODING);
            System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        } catch (UnsupportedEncodingException e) {
            Log.e("ralsatiaApp", "[Error][AES][getKeyBytes][0]: " + e.getMessage(), e);
        }

        return keyBytes;
    }

    /**
     * Desencripta datos
     * @param encryptedData String, Informacion Encriptada
     * @return String, Informacion desencriptada
     */
    public String doDecryptedAES(String encryptedData) {
        // Returned unchanged when any step fails, so callers must compare against this marker
        // instead of catching an exception.
        String decryptedData = "error_decrypted";
        Log.d("ralsatiaApp", "Dencrypt");
        try {
            // Decodes the Base64 text back into the raw cipher bytes that doEncryptedAES produced.
            byte[] dataToDecrypted = Base64.decode(encryptedData.getBytes("UTF8"), android.util.Base64.DEFAULT);
            byte[] keyBytes = getKeyBytes(key);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, AES);
            IvParameterSpec iv = new IvParameterSpec(keyBytes);
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                // doFinal strips the PKCS5 padding; a different key or damaged input makes it
                // throw, which the inner catch logs.
                byte[] decryptedDataBytes = cipher.doFinal(dataToDecrypted);
                decryptedData = new String(decryptedDataBytes, ENCODING);
                Log.d("ralsatiaApp", "Dencrypted");
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
            }
        } catch (NullPointerException | UnsupportedEncodingException ne) {
            Log.e("ralsatiaApp", ne.getMessage(), ne);
        }

        return decryptedData;
    }

    /**
     * Este metodo encripta la data ingresa
     * @param dataToEncrypt String, Informacion a encriptar
     * @return Informacion Encriptada
     */
    public String doEncryptedAES(String dataToEncrypt) {
        // Returned as is on failure, mirroring the decryption marker.
        String encryptedData = "error_encrypted";
        Log.d("ralsatiaApp", "Encrypt");
        try {
            // A null argument throws NullPointerException here, caught by the outer handler, so
            // the marker is returned.
            final byte[] textBytes = dataToEncrypt.getBytes(ENCODING);
            byte[] keyBytes = getKeyBytes(key);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, AES);
            IvParameterSpec iv = new IvParameterSpec(keyBytes);
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                byte[] encryptedDataBytes = cipher.doFinal(textBytes);
                // Base64.DEFAULT inserts line breaks into long output, and decoding accepts them.
                encryptedData = new String(Base64.encode(encryptedDataBytes, android.util.Base64.DEFAULT));
                Log.d("ralsatiaApp", "Encrypted");
            } catch (Exception ex) {
                Log.e("ralsatiaApp", ex.getMessage(), ex);
            }
        } catch (NullPointerException | UnsupportedEncodingException ne) {
            Log.e("ralsatiaApp", ne.getMessage(), ne);
        }

        return encryptedData;
    }
}
