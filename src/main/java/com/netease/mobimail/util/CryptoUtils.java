/*
 * Provides string-level AES encryption and decryption, Base64 coding and MD5 hex digests.
 * encryptAes turns the password into a 16-byte key through MD5, encrypts the data's bytes and
 * Base64-encodes the ciphertext. decryptAes runs the same steps in reverse, so both sides need the
 * same password and the same platform default charset. Base64 runs through mime4j streams, and
 * stream failures become MailException(12). Digests come out as lowercase hex, two characters per
 * byte, built by byteToHex.
 */
package com.netease.mobimail.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mime.MimeUtil;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.Base64OutputStream;

/**
 * 加解密工具
 */
public final class CryptoUtils {
	/**
	 * AES加密工具
	 * @param pwd 密码
	 * @param data 被加密数据
	 * @return 密文
	 */
	public static String encryptAes(String pwd, String data) throws MailException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The transformation string "AES" names no mode or padding, so both encrypt and decrypt
		// rely on the provider's defaults for them.
		return base64Encode(encrypt(normalizeKey(pwd.getBytes()), data.getBytes()));
	}
	
	/**
	 * base64编码
	 * @param data 被编码数据
	 * @return 编码结果
	 */
	public static String base64Encode(String data) throws MailException {
		return base64Encode(data.getBytes());
	}
	
	/**
	 * base64编码
	 * @param data 被编码数据
	 * @return 编码结果
	 */
	private static String base64Encode(byte[] data) throws MailException {
		// Closing the encoder flushes its final partial group and padding, so os is read only
		// after close.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Base64OutputStream encoder = new Base64OutputStream(os, 0);
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		try {
			MimeUtil.copyStream(is, encoder);
			encoder.close();
			is.close();
		} catch (IOException e) {
			throw new MailException(12);
		}
		return new String(os.toByteArray());
	}
	
	/**
	 * base64解码
	 * @param data 编码数据
	 * @return 原文
	 */
	private static byte[] base64Decode(String data) throws MailException {
		ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
		Base64InputStream encoder = new Base64InputStream(is);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// Bytes are pulled through the decoder into os until end of stream; the raw result is
			// what decryptAes turns back into text.
			MimeUtil.copyStream(encoder, os);
			encoder.close();
		} catch (IOException e) {
			throw new MailException(12);
		}
		return os.toByteArray();
	}
	
	/**
	 * AES解密工具
	 * @param pwd 密码
	 * @param data 密文
	 * @return 原文
	 */
	public static String decryptAes(String pwd, String data) throws MailException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] decryptedData = decrypt(normalizeKey(pwd.getBytes()), base64Decode(data));
		// Decoded with the platform default charset, matching the getBytes call in encryptAes.
		return new String(decryptedData);
	}
	
	/**
	 * Any key string becomes a 128-bit AES key: its MD5 digest.
	 */
	private static byte[] normalizeKey(byte[] rawKey) throws NoSuchAlgorithmException {
		// An MD5 digest is always 16 bytes, so any password yields a valid AES-128 key;
		// SecretKeySpec.getEncoded hands back those same bytes.
		final SecretKey key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(rawKey), "AES");
		return key.getEncoded();
	}
	
	private static byte[] encrypt(byte[] rawKey, byte[] data) throws InvalidKeyException, 
			NoSuchAlgorithmException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKey key = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
	
	private static byte[] decrypt(byte[] rawKey, byte[] encryptedData) throws InvalidKeyException, 
			NoSuchAlgorithmException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKey key = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(encryptedData);
	}
	
	/**
	 * MD5摘要
	 * @param data 被摘要数据
	 * @return 十六进制摘要
	 */
	public static String md5(String data) {
		return md5Hex(data.getBytes());
	}
	
	private static String md5Hex(byte[] data) {
		MessageDigest md;
		String result = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(data);
			// When MD5 is unavailable the exception is swallowed and md5 returns null instead of
			// throwing.
			result = joinHex(md.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static String joinHex(byte[] data, String separator) {
		StringBuilder stringBuilder = new StringBuilder();
		for (byte b : data) {
			// Each byte becomes two hex digits followed by the separator, so a non-empty separator
			// also trails the last byte.
			stringBuilder.append(byteToHex(b)).append(separator);
		}
		return stringBuilder.toString();
	}
	
	public static String md5OfFile(File file) {
		InputStream inputStream = null;
		String result = null;
		byte[] buffer = new byte[1024];
		try {
			inputStream = new FileInputStream(file);
			MessageDigest md = MessageDigest.getInstance("MD5");
			int numRead = 0;
			// The digest is fed in 1024-byte chunks, so the file is never held in memory whole.
			while ((numRead = inputStream.read(buffer)) > 0) {
				md.update(buffer, 0, numRead);
			}
			inputStream.close();
			result = joinHex(md.digest(), "");
		} catch (Exception e) {
			// Any failure, such as a missing or unreadable file, yields null rather than an
			// exception.
			return result;
		}
		return result;
	}
	
	/**
	 * 字节转换为十六进制字符串
	 */
	public static String byteToHex(byte data) {
		final char[] byteArray = { '0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' ,
		                           '9' , 'a' , 'b' , 'c' , 'd' , 'e' , 'f' }; 
		// The byte is sign-extended to int before shifting, so & 0x0f keeps only the nibble; for
		// example (byte)0xA5 is -91, its high nibble 10 gives 'a' and its low nibble 5 gives '5',
		// so the result is "a5".
		char [] array = {byteArray[(data >>> 4) & 0x0f], byteArray[data & 0x0f]} ;
		return new String(array);
	}
}
