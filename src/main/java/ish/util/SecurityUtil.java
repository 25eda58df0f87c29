/*
 * Hashes files to hex SHA-256 and builds random passwords from a 56-character alphabet, using one
 * SecureRandom shared by all callers.
 */
package ish.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecurityUtil {

	private static final String PASSWORD_CHARACTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	private SecurityUtil() {
	}

	/**
	 * @return the lowercase hex SHA-256 digest of the file's contents
	 */
	public static String hashFile(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is an algorithm every Java platform must provide, so its absence is raised
			// as an unchecked state error.
			throw new IllegalStateException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Reads in 8 KB chunks until the end of the stream; the finally block closes the file
			// even when reading fails.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking to 0-255 gives each byte exactly two hex digits: -1 becomes "ff" and 10
			// becomes "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * @return random letters and digits, leaving out the ones easily mistaken for each other
	 */
	public static String generateRandomPassword(int length) {
		StringBuilder password = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the alphabet. A length of 0 gives "", and a
			// negative length makes the StringBuilder constructor throw.
			password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
		}
		return password.toString();
	}
}
