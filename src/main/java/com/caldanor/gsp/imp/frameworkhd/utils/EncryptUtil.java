package com.caldanor.gsp.imp.frameworkhd.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 口令加密：发送前用与服务器约定的固定密钥加密（AES/ECB/PKCS5Padding，结果为不换行的Base64），
 * 服务器用同一密钥解密得到明文。
 */
public class EncryptUtil {
	// 与服务器共用的16字节密钥
	private static final byte[] KEY = "CaldanorGspImpHD".getBytes();

	public static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
