package com.zalrelix.utility;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;

/**
 * An X.509 certificate given as text (PEM, or its Base64 body alone) and its public key.
 */
public class EmbeddedKey
{
	private final Certificate certificate;

	public EmbeddedKey(String text) throws CertificateException
	{
		byte[] data = text.indexOf("-----BEGIN") >= 0 ? text.getBytes()
			: Base64.getMimeDecoder().decode(text);
		certificate = CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(data));
	}

	public PublicKey getKey()
	{
		return certificate.getPublicKey();
	}
}
