/*
 * Encrypts a string with an RSA public key supplied as Base64 text, with or without PEM header and
 * footer lines. The key text is stripped and decoded into an X.509 key. The UTF-8 bytes of the
 * input are then encrypted in chunks sized from the key's modulus, and the ciphertext blocks are
 * joined and returned as one unwrapped Base64 string.
 */
package com.km.video.helper;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密（RSA/ECB/PKCS1Padding）
 */
public class RsaUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 用服务器下发的公钥（Base64，可带PEM头尾）加密，返回Base64字符串；失败返回""
     */
    public static String rsaEncrypt(String publicKey, String plain) {
        if (publicKey == null || plain == null) return "";
        try {
            // Removes PEM BEGIN/END lines and every whitespace character, line breaks included, so
            // only the Base64 body reaches the decoder.
            String key = publicKey.replaceAll("-----(BEGIN|END)[A-Z ]*-----", "").replaceAll("\\s", "");
            PublicKey pubKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // PKCS1 填充每块最多 (密钥字节数 - 11) 字节，超长分段加密
            int keyBytes = (((RSAPublicKey) pubKey).getModulus().bitLength() + 7) / 8;
            // Example: a 2048-bit modulus gives (2048 + 7) / 8 = 256 key bytes and 245-byte
            // chunks; a 300-byte input becomes two doFinal calls of 245 and 55 bytes, each
            // producing 256 bytes, so 512 bytes are encoded.
            int blockSize = keyBytes - 11;
            byte[] data = plain.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // doFinal resets the cipher after each chunk, so the same initialized cipher can
            // encrypt the next chunk.
            for (int offset = 0; offset < data.length; offset += blockSize) {
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as malformed Base64, a non-RSA key or an unavailable
            // transformation, is printed and reported as an empty string, the same value returned
            // for null arguments.
            e.printStackTrace();
            return "";
        }
    }
}
