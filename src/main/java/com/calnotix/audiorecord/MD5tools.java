package com.calnotix.audiorecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers that return lowercase hex and return null after logging any failure.
 */
public class MD5tools {

    /**
     * Streams the file in 1 KB blocks so that large recordings never need to be held in memory.
     * BigInteger.toString(16) drops leading zeros, so the result can be shorter than 32
     * characters, unlike stringToMD5.
     */
    public static String runMD5tool(String path) {
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            File f = new File(path);
            // The stream is closed on success and on a read error.
            FileInputStream fis = new FileInputStream(f);
            try {
                while ((len = fis.read(buffer, 0, 1024)) != -1) {
                    md.update(buffer, 0, len);
                }
            } finally {
                fis.close();
            }
            byte[] b = md.digest();
            bi = new BigInteger(1, b);
        } catch (FileNotFoundException e) {
            errorlog.writelog("MD5tools"+"runMD5tool---"+e);
            return null;
        } catch (NoSuchAlgorithmException e) {
        	errorlog.writelog("MD5tools"+"runMD5tool2---"+e);
            return null;
        } catch (IOException e) {
        	errorlog.writelog("MD5tools"+"runMD5tool3---"+e);
            return null;
        }
        return bi.toString(16);
    }
    
    /**
     * Hashes the UTF-8 bytes of the text; a null argument throws rather than returning null.
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
        	errorlog.writelog("MD5tools"+"stringtomd5---"+e);
            return null;
        }catch (UnsupportedEncodingException e){
        	errorlog.writelog("MD5tools"+"stringtomd5---"+e); 
        	return null;
        }
        StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
        for (byte b : secretBytes) {
            int value = b & 0xFF;
            // Pads each byte to two digits so that the result is always 32 characters long.
            if (value < 16) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(value));
        }
        return md5code.toString();
    }
    
}
