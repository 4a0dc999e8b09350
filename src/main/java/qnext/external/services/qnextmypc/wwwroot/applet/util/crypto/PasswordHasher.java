package qnext.external.services.qnextmypc.wwwroot.applet.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash an account keeps of its password: the 16 bytes of its MD5 digest.
 */
public class PasswordHasher {

	public static byte[] hash(String password) {
		try {
			return MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
