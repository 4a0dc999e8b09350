package qnext.client.server;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import qnext.client.server.parser.PeerData;

/**
 * The encryption of one peer connection. The two sides exchange public keys (message 21, with
 * their protocol build) and then key data (message 22); each side derives the same AES key from
 * the elliptic curve agreement and both sides' key data. Until then nothing is encrypted.
 */
public class CryptoSession {
    /** The protocol build this client announces with its public key. */
    public static final String BUILD = "1";

    private static final SecureRandom random = new SecureRandom();

    private PeerThread thread;
    private KeyPair keyPair = null;
    private byte[] sharedSecret = null;
    private String localKeyData;
    private String remoteKeyData = null;
    private SecretKeySpec key = null;

    public CryptoSession(PeerThread thread) {
        this.thread = thread;
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        localKeyData = java.util.Base64.getEncoder().encodeToString(salt);
    }

    public PeerThread getThread() {
        return thread;
    }

    /** This side's public key and build, as the fields of message 21. */
    public synchronized String getKeyPair() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), random);
            keyPair = generator.generateKeyPair();
        }
        String publicKey = java.util.Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        return PeerData.encodeFields(new Object[] {publicKey, BUILD});
    }

    /** Takes the remote side's public key and build (message 21) and agrees on a secret. */
    public synchronized void setKeys(String remotePublicKey, String remoteBuild) throws Exception {
        getKeyPair();
        PublicKey remote = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(remotePublicKey)));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(remote, true);
        sharedSecret = agreement.generateSecret();
        deriveKey();
    }

    /** This side's key data (message 22). */
    public String getKeyData() {
        return localKeyData;
    }

    /** Takes the remote side's key data (message 22); the session key follows from both. */
    public synchronized void setKeyData(String data) throws Exception {
        remoteKeyData = data;
        deriveKey();
    }

    /** True once both messages 21 and 22 have been exchanged. */
    public synchronized boolean isReady() {
        return key != null;
    }

    private void deriveKey() throws Exception {
        if (sharedSecret == null || remoteKeyData == null) return;
        // Both sides put the two key data in the same order, whoever initiated.
        String first = localKeyData.compareTo(remoteKeyData) < 0 ? localKeyData : remoteKeyData;
        String second = first == localKeyData ? remoteKeyData : localKeyData;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(sharedSecret);
        digest.update(first.getBytes("UTF-8"));
        digest.update(second.getBytes("UTF-8"));
        key = new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES");
    }

    private synchronized SecretKeySpec requireKey() {
        if (key == null) throw new IllegalStateException("The connection's keys have not been exchanged");
        return key;
    }

    public byte[] encryptToBytes(byte[] data) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, requireKey(), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] result = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(body, 0, result, iv.length, body.length);
        return result;
    }

    public byte[] decryptToBytes(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, requireKey(), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    public byte[] encryptToBytes(String data) throws Exception {
        return encryptToBytes(utf8(data));
    }

    public String encryptBytesToString(byte[] data) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(encryptToBytes(data));
    }

    public String encryptString(String data) throws Exception {
        return encryptBytesToString(utf8(data));
    }

    public String decryptToString(byte[] data) throws Exception {
        return new String(decryptToBytes(data), "UTF-8");
    }

    public byte[] decryptStringToBytes(String data) throws Exception {
        return decryptToBytes(java.util.Base64.getDecoder().decode(data));
    }

    public String decryptString(String data) throws Exception {
        return new String(decryptStringToBytes(data), "UTF-8");
    }

    private static byte[] utf8(String data) throws UnsupportedEncodingException {
        return data.getBytes("UTF-8");
    }
}
