/*
 * Wraps one X.509 certificate parsed from bytes and answers questions about it: its public key,
 * its extensions and whether the current time lies within its validity period. The certificate is
 * parsed once in the constructor, and every getter reads that same object.
 */
package PelvaRia;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate read from its DER or PEM encoding.
 */
class CertificateInfo {
    private final X509Certificate cert;

    /**
     * CertificateFactory accepts both binary DER and Base64 PEM input. Bytes that hold no
     * certificate raise CertificateException here, so no instance exists without a parsed
     * certificate.
     */
    public CertificateInfo(byte[] encoded) throws CertificateException {
        cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(encoded));
    }

    public X509Certificate getX509Certificate() {
        return cert;
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    /** 0 while the certificate is valid now, 1 once it has expired, -1 before its start date. */
    public int getExpiryStatus() {
        // checkValidity compares against the current time, so the result can change between calls
        // on the same instance.
        try {
            cert.checkValidity();
            return 0;
        } catch (CertificateExpiredException e) {
            return 1;
        } catch (CertificateNotYetValidException e) {
            return -1;
        }
    }

    /** The DER-encoded OCTET STRING holding the extension with this OID, or null. */
    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }
}
