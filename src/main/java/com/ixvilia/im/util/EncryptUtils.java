/*
 * Builds the signature for paid requests by joining the arguments and a fixed salt with "|", then
 * hashing the UTF-8 bytes with MD5 into lowercase hex.
 */
package com.ixvilia.im.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 扣费接口(购买照片/视频/联系方式、求助、发红包等)的签名。服务端用同样的算法校验。
 */
public class EncryptUtils {

	private static final String SIGN_SALT = "ixvilia_sign_salt";

	/**
	 * 签名 = md5(id + "|" + path + "|" + timestamp + "|" + 盐) 的 32 位小写十六进制。
	 *
	 * @param id        购买对象的 id(照片/视频/心愿/用户 viewId，或红包金币数)
	 * @param path      扣费接口路径，如 "/v3/balance/photo"
	 * @param timestamp 服务端下发的时间戳
	 */
	public static String sign(long id, String path, String timestamp) {
		return md5(id + "|" + path + "|" + timestamp + "|" + SIGN_SALT);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask turns the signed byte into 0..255, so byte -1 prints as "ff" and byte
				// 10 as "0a", always two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
