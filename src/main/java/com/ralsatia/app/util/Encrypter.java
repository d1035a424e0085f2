package com.ralsatia.app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
* Esta clase calcula el hash SHA-1 de una cadena
 */
public class Encrypter {


    /**
     * Calcula el hash SHA-1 de una cadena de texto
     * @param datos String a convertir
     * @return Hash SHA-1 en formato Hexadecimal
     * @throws UnsupportedEncodingException La codificacion ISO-8859-1 no esta soportada
     * @throws NoSuchAlgorithmException El algoritmo SHA-1 no esta disponible
     */
    public static String SHA1(String datos) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes each char as one byte, so datos.length() equals the byte count.
        // Characters outside Latin-1 are hashed as '?'.
        md.update(datos.getBytes("iso-8859-1"), 0, datos.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }


    /**
     * Convierte los bytes del hash al formato Hexadecimal
     * @param data Bytes a convertir
     * @return String convertida a formato Hexadecimal
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte datum : data) {
            // Each byte becomes two lowercase hex digits, high nibble first. 0x3A gives "3a", and
            // a SHA-1 digest always gives 40 characters.
            int halfbyte = (datum >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice: first for the high nibble, then for the low nibble set below.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = datum & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}
