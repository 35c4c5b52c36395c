// Stand-in for the IBM Cloud services used to test the driver: the self-signed certificate of its HTTPS server.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Makes an RSA key pair and a self-signed X.509 v3 certificate (DER written by hand), and an SSLContext serving it. */
final class SelfSignedCert {
  private static final byte[] SHA256_WITH_RSA = {6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 11}; // OID 1.2.840.113549.1.1.11
  private static final byte[] COMMON_NAME = {6, 3, 85, 4, 3}; // OID 2.5.4.3

  private SelfSignedCert() {
  }

  static SSLContext sslContext(String commonName) throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(2048);
    KeyPair pair = gen.generateKeyPair();
    byte[] algorithm = der(0x30, SHA256_WITH_RSA, der(0x05));
    byte[] name = der(0x30, der(0x31, der(0x30, COMMON_NAME, der(0x0c, commonName.getBytes(StandardCharsets.UTF_8)))));
    long now = System.currentTimeMillis();
    byte[] validity = der(0x30, time(new Date(now - 86_400_000L)), time(new Date(now + 365L * 86_400_000L)));
    byte[] tbs = der(0x30,
        der(0xa0, der(0x02, new byte[] {2})),
        der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
        algorithm, name, validity, name, pair.getPublic().getEncoded());
    Signature signer = Signature.getInstance("SHA256withRSA");
    signer.initSign(pair.getPrivate());
    signer.update(tbs);
    byte[] sig = signer.sign();
    byte[] bits = new byte[sig.length + 1];
    System.arraycopy(sig, 0, bits, 1, sig.length);
    byte[] cert = der(0x30, tbs, algorithm, der(0x03, bits));

    Certificate x509 = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
    char[] pass = "stand-in".toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(null, null);
    ks.setKeyEntry("server", pair.getPrivate(), pass, new Certificate[] {x509});
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pass);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  /** One DER element: tag, length, then the parts as its content. */
  private static byte[] der(int tag, byte[]... parts) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      body.writeBytes(p);
    }
    int len = body.size();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    if (len >= 0x80) {
      int n = len > 0xffff ? 3 : len > 0xff ? 2 : 1;
      out.write(0x80 | n);
      for (int i = n - 1; i > 0; i--) {
        out.write(len >>> (8 * i));
      }
    }
    out.write(len);
    out.writeBytes(body.toByteArray());
    return out.toByteArray();
  }
  private static byte[] time(Date d) {
    SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return der(0x17, f.format(d).getBytes(StandardCharsets.US_ASCII));
  }
}
