/*
 * Checks a certificate against a list of supplied certificates. An expired certificate is
 * rejected, and a self-signed one is accepted only if it appears in the list. Otherwise the list
 * is split into self-signed trust anchors and intermediates, and the PKIX path builder must find a
 * chain. Last, each HTTP(S) CRL distribution point is downloaded and checked for revocation. Every
 * failure surfaces as ConnectionException code 690.
 */
package PelvaRia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

class CertChainVerifier
{
    public static void verifyChain(CertificateInfo cert, Vector certs) throws ConnectionException
    {
        // A null certificate or an empty list skips every check and returns normally.
        if (cert == null) {
            return;
        }

        if (certs.size() == 0) {
            return; // can't verify chain
        }

        // Any non-zero expiry status is rejected.
        if (cert.getExpiryStatus()!=0)
        {
            throw new ConnectionException(690, "The certificate is expired.");
        }

        // A self-signed certificate that is not in the list continues on to the full chain build
        // below.
        if (isSelfSigned(cert)) {
            // trust a self-signed cert only when it is one of the given certs
            for (int i = 0; i < certs.size(); i++)
                if (cert.getX509Certificate().equals(((CertificateInfo) certs.get(i)).getX509Certificate()))
                    return;
        }

        Vector trustedCerts = new Vector();
        Vector intermediateCerts = new Vector();

        // determine trust-anchor and intermediate certificates
        for (int i = 0; i < certs.size(); i++)
        {
            if (isSelfSigned( (CertificateInfo) certs.get(i))) {
                trustedCerts.add(certs.get(i));
            }
            else {
                intermediateCerts.add(certs.get(i));
            }
        }

        buildChain(cert, trustedCerts, intermediateCerts); // throws exception if failures

        // Runs only after a chain was built, so a self-signed certificate accepted earlier never
        // reaches the CRL check.
        checkCrlRevocation(cert);
    }

    /**
     * Fetches the URL body and decodes it with the given charset. maxlen goes to setMaxLength
     * unchanged, and the only caller passes 0.
     */
    private static String downloadText(String url, String charset, int maxlen) throws IOException
    {
        HttpFetcher http = new HttpFetcher(null,new Object());
        http.setMaxLength(maxlen);
        http.get(url);

        byte[] content = http.getBody();
        return new String(content, charset);
    }

    /**
     * The signature check uses the public key that CertificateInfo reports. Any exception,
     * including a key mismatch, means not self-signed.
     */
    private static boolean isSelfSigned(CertificateInfo cert)
    {
        try
        {
            cert.getX509Certificate().verify(cert.getPublicKey());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static void buildChain(CertificateInfo cert, Vector trustedCerts, Vector intermediateCerts) throws ConnectionException
    {
        // The selector pins the target, so the builder searches for a path ending at exactly this
        // certificate.
        X509CertSelector selector = new X509CertSelector();
        selector.setCertificate(cert.getX509Certificate());

        // If the list had no self-signed certificate, this set stays empty, which
        // PKIXBuilderParameters rejects; the catch below turns that into error 690.
        Set trustedCertSet = new HashSet();
        for (int i = 0; i < trustedCerts.size(); i++)
        {
            // Anchors are created without name constraints.
            trustedCertSet.add(new TrustAnchor(((CertificateInfo)trustedCerts.get(i)).getX509Certificate(), null));
        }

        Set intermediateCertSet = new HashSet();
        for (int i = 0; i < intermediateCerts.size(); i++)
        {
            intermediateCertSet.add(((CertificateInfo) intermediateCerts.get(i)).getX509Certificate());
        }

        try
        {
            // Set certificate selector, trust anchors, and intermediate certs
            PKIXBuilderParameters params = new PKIXBuilderParameters(trustedCertSet, selector);
            // Revocation is left to checkCrlRevocation, which verifyChain calls only after a
            // successful build.
            params.setRevocationEnabled(false);
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(intermediateCertSet)));

            // build a valid chain from the given certificate to one of the trusted certs
            // using the additional given intermediate certificates.
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
            // build throws when no path exists; the catch below rewraps that as error 690 with a
            // message derived from the exception.
            PKIXCertPathBuilderResult path = (PKIXCertPathBuilderResult)builder.build(params);

            if (path == null)
            {
                throw new ConnectionException(690, "Faile to build certificate chain.");
            }
        }
        catch (Exception e)
        {
            // Every failure lands here, including the null-path ConnectionException thrown just
            // above, and its message is replaced by one derived from the caught exception.
            throw new ConnectionException(690, ConnectionException.getErrorMessage(e));
        }
    }

    private static void checkCrlRevocation(CertificateInfo cert) throws ConnectionException
    {
        try
        {
            X509Certificate x509cert = cert.getX509Certificate();

            // get CRL distribution points from certificate (each point is a URL).
            Vector urls = getCrlDistributionPoints(cert);
            for (int i=0; i<urls.size(); i++)
            {
                // Distribution points with other URL schemes are skipped silently. A null entry
                // fails at trim and ends as the generic CRL error.
                String url = ((String)urls.get(i)).trim();
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // ISO-8859-1 maps each byte to one char and back, so the round trip through
                    // String leaves the CRL bytes unchanged for the parser.
                    String crlText = downloadText(url, "ISO-8859-1", 0);
                    ByteArrayInputStream is = new ByteArrayInputStream(crlText.getBytes("ISO-8859-1"));
                    X509CRL crl = (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(is);
                    if (crl.isRevoked(x509cert)) {
                        throw new ConnectionException(690, "The certificate is revoked by CRL:" + url);
                    }
                }
            }
        }
        catch (ConnectionException e)
        {
            // A revocation error is rethrown as is, so the generic catch below does not replace
            // its message.
            throw e;
        }
        catch (Exception e)
        {
            // Download, parse and decode failures all collapse into one generic message, and the
            // cause is not kept.
            throw new ConnectionException(690, "Failed to verify CRL.");
        }
    }

    private static Vector getCrlDistributionPoints(CertificateInfo cert)
    {
        Vector urls = new Vector();

        byte[] data = cert.getExtensionValue("2.5.29.31");
        // If the extension is absent, the list is empty and no CRL check happens.
        if (data == null || data.length == 0) return urls;

        // The extension value wraps a DER sequence; the outer value is decoded first and its
        // content is then parsed as the sequence of distribution points.
        DerValue extensionValue = new DerValue(data);
        extensionValue.decode(data);

        DerSequence seq = new DerSequence();
        seq.decode(extensionValue.content, 0);

        for (int i=0; i<seq.size(); i++) {
            DistributionPoint point = (DistributionPoint) seq.get(i);
            urls.add(point.url);
        }

        return urls;
    }
}
