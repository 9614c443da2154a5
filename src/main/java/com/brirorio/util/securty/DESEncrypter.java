/*
 * Encrypts and decrypts strings with DES and builds DES keys and ciphers. Keys come from the JCE
 * key generator, either random or seeded from a string, or directly from the bytes of a key
 * string. Each encrypt and decrypt pair turns ciphertext into MIME Base64 text and back, and text
 * must be decrypted by the same pair with the same key.
 */
package com.brirorio.util.securty;

import com.brirorio.common.MyException;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import java.util.Base64;

public class DESEncrypter{
    public DESEncrypter()
    {
    }
    
    /**
     * @tag 产生一个DES的密钥。
     */
    public static Key getKey() throws NoSuchAlgorithmException
    {
        // Puts SunJCE first in the JVM-wide provider order; if it is already installed the call
        // returns -1 and leaves the order as it is.
        Security.insertProviderAt(Security.getProvider("SunJCE"), 1);
        KeyGenerator generator = KeyGenerator.getInstance("DES");
        Key key = generator.generateKey();
        return key;
    }
    
    /**
     * @tag DESencrypter中使用的key，是根据一个字符串的内容，经过一系列算法后自行产生的。根据一个给定的字符串来产生密钥。
     */
    public static Key getKey(String amalgam)  throws NoSuchAlgorithmException
    {
        Security.insertProviderAt(Security.getProvider("SunJCE"), 1);
        KeyGenerator generator = KeyGenerator.getInstance("DES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        // The seed is set before the generator produces any bytes, so with the SUN SHA1PRNG the
        // key follows from the string's bytes, taken in the platform default charset.
        random.setSeed(amalgam.getBytes());
        generator.init(random);
        Key key = generator.generateKey();
        return key;
    }

    /**
     * @tag 加密字符串。
     */
    public static String doEncrypt(Key key, String amalgam)
    throws Exception
    {
        try
        {
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 1 is Cipher.ENCRYPT_MODE; plain "DES" takes the provider's default padding, so
            // 5 UTF-8 bytes become 8 cipher bytes (12 Base64 chars) and 8 bytes become 16.
            cipher.init(1, key);
            byte utf8[] = amalgam.getBytes("UTF8");
            byte encrypted[] = cipher.doFinal(utf8);
            // The MIME encoder breaks lines every 76 characters; the MIME decoders in the decrypt
            // methods skip those breaks.
            String base64string = Base64.getMimeEncoder().encodeToString(encrypted);
            return base64string;
        }catch(Exception e)
        {
            // Any failure is rethrown as MyException carrying only the cause's message.
            throw new MyException("Do encrypt occurs Exception.[" + e.getMessage() + "]");
        }
    }

    /**
     * @tag 根据key解密字符串。
     */
    public static String doDecrypt(Key key, String amalgam)
    throws Exception
    {
        int len = 0;
        try
        {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(2, key);
            byte unencryptedByteArray[] = Base64.getMimeDecoder().decode(amalgam);
            // Recorded for the error message; it stays 0 when decoding fails, and a length that is
            // not a multiple of 8 fails in doFinal.
            len = unencryptedByteArray.length;
            byte plainTextBytes[] = cipher.doFinal(unencryptedByteArray);
            return new String(plainTextBytes, "UTF8");
        }
        catch(Exception e)
        {
            throw new MyException("Do decrypt occurs Exception.[" + e.getMessage() + "][" + len + "]");
        }
    }

    /**
     * @tag 根据DES的密钥来构造可用的加解密密码。
     * @param key DES密钥。
     * @param opmode 加密模式：加密/解密。例：Cipher.DECRYPT_MODE
     */
    public static Cipher getCipher(Key key, int opmode) throws Exception
    {
        Cipher cipher = null;
        try 
        {
            // The returned cipher is already initialised for opmode, so callers can go straight to
            // update or doFinal.
            cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(opmode, key);
            return cipher;
        } catch (Exception e) 
        {
            e.printStackTrace();
            throw new MyException("Generate Cipher occurs Exception.[" + e.getMessage() + "]");
        } 
    }
    
    /**
     * @tag 最简单的，直接使用使用密钥
     * @param key 密钥。
     * @param encryptstring 需要被加密的字符串。
     */
    public static String doEncrypt(String key, String encryptstring)throws Exception
    {
        byte rawKeyData[] = key.getBytes("UTF8");

        // DESKeySpec uses only the first 8 bytes, so "abcdefgh123" keys as "abcdefgh"; fewer than
        // 8 bytes throws InvalidKeyException unwrapped.
        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(dks);

        // using DES in ECB mode
        Cipher cipher = Cipher.getInstance("DES");
        
        // Initialize the ciphers with the given key
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
 
        byte[] data = encryptstring.getBytes();
        byte[] encryptedClassData = cipher.doFinal(data);
        
        String base64string = Base64.getMimeEncoder().encodeToString(encryptedClassData);
        
        return base64string;

    }
    
    /**
     * @tag 直接使用使用密钥解密字符串。
     * @param key 密钥。
     * @param encryptstring 加密过的字符串。
     */
    public static String doDecrypt(String key, String encryptstring)throws Exception
    {
        // The key text must give the same first 8 bytes as at encryption, or doFinal fails or
        // yields other bytes.
        byte rawKeyData[] = key.getBytes();
        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        byte[] encryptedData = Base64.getMimeDecoder().decode(encryptstring);
        byte[] decryptedData = cipher.doFinal(encryptedData);
        return new String(decryptedData, "UTF8");
    }
}
