/*
 * Reads and writes values encrypted with CipherUtils under one key, either in SecureStorage
 * through a Context or in a JSON config file read through ConfigFileUtils. Every method returns
 * early on a blank file name or key and swallows any Throwable, so reads yield null and writes do
 * nothing on failure. The two config-file methods lock on the class so they never interleave with
 * each other.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import crypto.CipherUtils;
import storage.ConfigFileUtils;
import storage.SecureStorage;
import storage.StorageUtils;
import text.StringUtils;

/**
 * 对安全存储和配置文件中的值进行加解密
 */
public class a_2 {

	/**
	 * 从安全存储中读取并解密值
	 */
	public static String a(Context context, String fileName, String key) {
		// Stays null when an input is blank, no entry exists, or decryption throws.
		String value = null;
		if (context == null || StringUtils.isBlank(fileName) || StringUtils.isBlank(key)) {
			return value;
		}

		try {
			// A missing entry comes back as the empty default, which isBlank treats as absent, so
			// nothing is decrypted.
			String secureValue = SecureStorage.getString(context, fileName, key,"");
			if (!StringUtils.isBlank(secureValue)) {
				value = CipherUtils.decrypt(CipherUtils.getKey(), secureValue);
			}
		} catch (Throwable e) {

		}

		return value;
	}

	/**
	 * 从配置文件中读取并解密值
	 */
	public static String a(String fileName, String key) {
		// Same class lock as the four-argument writer, so a read never sees that method halfway
		// through.
		synchronized (a_2.class) {
			String value = null;
			if (StringUtils.isBlank(fileName) || StringUtils.isBlank(key)) {
				return value;
			}

			try {
				String stringValue = ConfigFileUtils.read(fileName);
				if (!StringUtils.isBlank(stringValue)) {
					JSONObject jsonObject = new JSONObject(stringValue);
					// getString throws when the key is absent, and the catch below turns that into
					// a null result.
					String encryptedValue = jsonObject.getString(key);
					if (!StringUtils.isBlank(encryptedValue)) {
						value = CipherUtils.decrypt(CipherUtils.getKey(), encryptedValue);
					}
				}
			} catch (Throwable e) {
			}

			return value;
		}
	}

	/**
	 * 加密后存储值到安全存储中
	 */
	public static void a(Context context, String fileName, String key, String value) {
		if (StringUtils.isBlank(fileName) || StringUtils.isBlank(key) || context == null) {
			return;
		}

		try {
			String encryptedValue = CipherUtils.encrypt(CipherUtils.getKey(), value);
			
			// Only this single key is handed to putStrings.
			Map<String,String> contentMap = new HashMap<String,String>();
			contentMap.put(key,  encryptedValue);
			SecureStorage.putStrings(context, fileName, contentMap);
		} catch (Throwable ex) {

		}
	}

	/**
	 * 加密值后清除对应的系统属性和外部存储中的配置文件
	 */
	public static void a(String fileName, String key, String value) {
		synchronized (a_2.class) {
			if (StringUtils.isBlank(fileName) || StringUtils.isBlank(key)) {
				return;
			}

			try {
				// Empty or malformed content falls back to an empty JSON object instead of ending
				// the call.
				String stringValue = ConfigFileUtils.read(fileName);
				JSONObject jsonObject = new JSONObject();
				if (StringUtils.isNotBlank(stringValue)) {
					try {
						jsonObject = new JSONObject(stringValue);
					} catch (Exception e) {
						jsonObject = new JSONObject();
					}
				}

				String encryptedValue = CipherUtils.encrypt(CipherUtils.getKey(), value);
				jsonObject.put(key, encryptedValue);
				jsonObject.toString();

				try {
					// A failure here is ignored so the external-file deletion below still runs.
					System.clearProperty(fileName);
				} catch (Throwable e) {
				}

				if (StorageUtils.isExternalStorageAvailable()) {
					// Path is relative to the external storage root, for example
					// .SystemConfig/<fileName>.
					String relativePath = ".SystemConfig" + File.separator + fileName;
					try {
						if (StorageUtils.isExternalStorageAvailable()) {
							File fileExt = new File(Environment.getExternalStorageDirectory(),
									relativePath);
							// Only a regular file is deleted; a directory at that path is left
							// alone.
							if (fileExt.exists() && fileExt.isFile()) {
								fileExt.delete();
							}
						}
					} catch (Exception e) {
					}
				}

			} catch (Throwable e) {
			}
		}
	}
}
