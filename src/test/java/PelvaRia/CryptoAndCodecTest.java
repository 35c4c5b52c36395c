/*
 * Tests the crypto and codec parts. CryptoScheme must round-trip text and derive its keys,
 * AesCipher must check key sizes, and PemBlockParser must handle input fed in small chunks.
 * CertChainVerifier checks fixed DER certificates and CRLs served by an in-process HTTP server.
 * The last tests cover the LZMA RangeDecoder and BitTreeDecoder and the hashing in IntCacheTable.
 */
package PelvaRia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class CryptoAndCodecTest {

    // Ed25519, made with openssl: root CN=r (CA), leaf CN=l issued by r with CRL distribution point
    // http://127.0.0.1:47391/c, a self-signed CN=e valid in 2000 only, and two CRLs of r.
    static final String ROOT = "MIH6MIGtoAMCAQICAQcwBQYDK2VwMAwxCjAIBgNVBAMMAXIwIBcNMDAwMTAxMDAwMDAwWhgPMjEwMDAxMDEwMDAwMDBaMAwxCjAIBgNVBAMMAXIwKjAFBgMrZXADIQB9UMR5Bzu2C1haEUKGLFunoW8VzQ/s42UzfgjrRnIkqaMyMDAwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQUn15TVuYuGWUrLDn+ocf5TUKMoBcwBQYDK2VwA0EAkp2TswqdVzb0LXQzjb/qpmWys0xbrypGqvikZ7Mydi4ownz1dRJjwUWSdXJGtdvQoLC5YfBDUAaP64hIuaPCAw==";
    static final String LEAF = "MIIBNTCB6KADAgECAgEIMAUGAytlcDAMMQowCAYDVQQDDAFyMCAXDTAwMDEwMTAwMDAwMFoYDzIxMDAwMTAxMDAwMDAwWjAMMQowCAYDVQQDDAFsMCowBQYDK2VwAyEAxUR5Z9Q2oLnlEKcr0nfJjExSLsaUNK4pIIVMkzkpEL6jbTBrMCkGA1UdHwQiMCAwHqAcoBqGGGh0dHA6Ly8xMjcuMC4wLjE6NDczOTEvYzAdBgNVHQ4EFgQUxWKyVqoRCqkA9zJ8TFKLyUBr9DYwHwYDVR0jBBgwFoAUn15TVuYuGWUrLDn+ocf5TUKMoBcwBQYDK2VwA0EAbMkUnsE2i2rRZN5Q2MXl7tm3WB0cUZZjZAzgBL8AJ1fktHmTGbj245CxB58KfEOtWpKFRuPvdimD6pvuYmLHCg==";
    static final String EXPIRED = "MIG+MHICAQkwBQYDK2VwMAwxCjAIBgNVBAMMAWUwHhcNMDAwMTAxMDAwMDAwWhcNMDEwMTAxMDAwMDAwWjAMMQowCAYDVQQDDAFlMCowBQYDK2VwAyEAKFRG1sSi73iR9cc2hrti2lLhgJJ2IBEyyodBRIHpEYwwBQYDK2VwA0EAo172CsSXtKY2GTG/yIlYn23sN6SsHRksMCY5Dq3NU+6ZUTELWbrAK4QU1vEHMiM5TRGyu5vLk1jeCPPtmoS9Aw==";
    static final String CRL_EMPTY = "MIGBMDUwBQYDK2VwMAwxCjAIBgNVBAMMAXIXDTI2MTIxNTA1NTQwMloYDzIxMjYxMTIxMDU1NDAyWjAFBgMrZXADQQADee6jIU9yFB4PMhvqCBA25Omob30pME06ie0ddftEJ7JGd5vtBcShv0TRwn86PT1Rj/roNaM3NkH/QBccn3YB";
    static final String CRL_REVOKING_LEAF = "MIGXMEswBQYDK2VwMAwxCjAIBgNVBAMMAXIXDTI2MTIxNTA1NTQwMloYDzIxMjYxMTIxMDU1NDAyWjAUMBICAQgXDTI2MTIxNTA1NTQwMlowBQYDK2VwA0EArU2qirF3W65r03SorfCWGYtksJCQg8j9O/1HEKI9X6YUAOD7Gq3f/9JCx5ZNRf/2Afil3WDXsmVkIwHwsFCGBQ==";

    /**
     * Decodes the Base64 fixture with StringUtils.decodeBytes and parses the DER bytes into a
     * CertificateInfo.
     */
    static CertificateInfo cert(String base64) throws Exception {
        return new CertificateInfo(StringUtils.decodeBytes(base64));
    }

    @Test
    public void schemesRoundTripUnderTheirKeys() throws Exception {
        // Each scheme must round-trip non-ASCII text. Encrypting the same text twice must give
        // different outputs, so none of the schemes is deterministic.
        for (String name : new String[] {"AES256", "AES256PK", "AES256PKNEW", "PASSWORD"}) {
            CryptoScheme scheme = CryptoScheme.create(name, "s3cret");
            String enc = scheme.encrypt("Grüße");
            assertEquals(name, "Grüße", scheme.decrypt(enc));
            assertNotEquals(name, enc, scheme.encrypt("Grüße"));
        }
        // AES256PK keys the blob with the password bytes zero-padded to 32
        String enc = CryptoScheme.create("AES256PK", "pw").encrypt("text");
        // deriveKey("pw", 32) yields 'p', 'w' followed by 30 zero bytes. Decrypting the
        // Base64-decoded blob with that key through a bare AesCipher shows that AES256PK adds
        // nothing beyond AES and Base64.
        byte[] derived = CryptoScheme.deriveKey("pw", 32);
        assertArrayEquals(Arrays.copyOf(new byte[] {'p', 'w'}, 32), derived);
        assertEquals("text", new String(new AesCipher().decrypt(StringUtils.decodeBytes(enc), derived), StandardCharsets.UTF_8));
        // AES256PKNEW takes a Base64 value of 32+ bytes as the raw key, else derives one
        byte[] raw = new byte[40];
        raw[0] = 5;
        CryptoScheme pkNew = CryptoScheme.create("AES256PKNEW", StringUtils.encodeBytes(raw));
        assertEquals("AES256PKNEW", pkNew.getName());
        byte[] blob = StringUtils.decodeBytes(pkNew.encrypt("text"));
        assertEquals("text", new String(new AesCipher().decrypt(blob, Arrays.copyOf(raw, 32)), StandardCharsets.UTF_8));
        // A value that is not Base64 of at least 32 bytes makes create fall back to the
        // derived-key scheme, which reports the name AES256PK.
        assertEquals("AES256PK", CryptoScheme.create("AES256PKNEW", "s3cret").getName());
    }

    @Test
    public void wrongKeysAndNamesAreRefused() throws Exception {
        String enc = CryptoScheme.create("AES256PK", "right").encrypt("text");
        // A wrong password fails decryption with a GeneralSecurityException. A 10-byte key is
        // refused with InvalidKeyException, since AES only takes 16-, 24- or 32-byte keys.
        assertThrows(GeneralSecurityException.class, () -> CryptoScheme.create("AES256PK", "wrong").decrypt(enc));
        assertThrows(InvalidKeyException.class, () -> new AesCipher().encrypt(new byte[4], new byte[10]));
        // Scheme names are case-sensitive: an unknown spelling returns null rather than throwing.
        assertNull(CryptoScheme.create("aes256", "x"));
    }

    @Test
    public void pemBlockFedInChunksGivesItsPayload() throws Exception {
        // An EC public key gives real DER bytes. The MIME encoder wraps lines at 76 characters, so
        // the body spans several lines.
        byte[] der = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded();
        byte[] pem = ("-----BEGIN CMS-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CMS-----\n").getBytes();
        PemBlockParser parser = new PemBlockParser();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // 10-byte chunks split both markers
        for (int at = 0; at < pem.length; at += 10) {
            if (parser.process(pem, at, Math.min(10, pem.length - at)))
                payload.write(parser.getData(), parser.getOffset(), parser.getLength());
        }
        // The END marker completed the block, so nothing is left to take.
        assertNull(parser.takeBlock());
        assertArrayEquals(der, Base64.getMimeDecoder().decode(payload.toByteArray()));
    }

    @Test
    public void plainInputPassesThroughAndBadPemIsRefused() {
        PemBlockParser plain = new PemBlockParser();
        // A leading "-----" could start a marker, so it is held back. The "x" that follows shows
        // it is plain text, and the held five bytes are then released ahead of the rest.
        assertTrue(plain.process("-----".getBytes(), 0, 5));
        byte[] rest = "xplain text, no PEM".getBytes();
        assertTrue(plain.process(rest, 0, rest.length));
        assertEquals("-----xplain text, no PEM", new String(plain.getData(), plain.getOffset(), plain.getLength()));

        PemBlockParser cut = new PemBlockParser();
        // When input stops partway into a possible marker, takeBlock hands back the held bytes
        // unchanged.
        cut.process("-----BEG".getBytes(), 0, 8);
        assertEquals("-----BEG", new String(cut.takeBlock()));

        byte[] open = "-----BEGIN CMS-----\nAAAA\n".getBytes();
        PemBlockParser unterminated = new PemBlockParser();
        unterminated.process(open, 0, open.length);
        // A block that was opened but never closed fails at takeBlock. Text after the END marker
        // on the same line already fails inside process.
        assertThrows(CryptoError.class, unterminated::takeBlock);
        byte[] trailing = "-----BEGIN CMS-----\nAAAA\n-----END CMS-----x".getBytes();
        assertThrows(CryptoError.class, () -> new PemBlockParser().process(trailing, 0, trailing.length));
    }

    @Test
    public void chainIsBuiltAndCheckedAgainstItsCrl() throws Exception {
        // The one-element array lets the handler lambda see the CRL the test swaps between the two
        // calls.
        byte[][] crl = {null};
        // Binds the fixed loopback port named by the leaf's CRL distribution point, which is where
        // verifyChain fetches the CRL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47391), 0);
        server.createContext("/c", x -> {
            x.sendResponseHeaders(200, crl[0].length);
            x.getResponseBody().write(crl[0]);
            x.close();
        });
        server.start();
        try {
            Vector<CertificateInfo> given = new Vector<>(List.of(cert(ROOT)));
            crl[0] = StringUtils.decodeBytes(CRL_EMPTY);
            // The empty CRL lets verification pass without throwing. The same call against the
            // revoking CRL throws, with a message naming the CRL location.
            CertChainVerifier.verifyChain(cert(LEAF), given);
            crl[0] = StringUtils.decodeBytes(CRL_REVOKING_LEAF);
            ConnectionException e = assertThrows(ConnectionException.class, () -> CertChainVerifier.verifyChain(cert(LEAF), given));
            assertEquals("The certificate is revoked by CRL:http://127.0.0.1:47391/c", e.getMessage());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void untrustedOrExpiredCertificatesAreRefused() throws Exception {
        // the only self-signed certificate given did not issue the leaf
        ConnectionException e = assertThrows(ConnectionException.class,
            () -> CertChainVerifier.verifyChain(cert(LEAF), new Vector<>(List.of(cert(EXPIRED)))));
        // A leaf whose issuer is not among the given certificates fails with code 690.
        assertEquals("690", e.getCode());
        // a self-signed certificate that is not among the given ones
        assertThrows(ConnectionException.class, () -> CertChainVerifier.verifyChain(cert(ROOT), new Vector<>(List.of(cert(EXPIRED)))));
        // A self-signed root passes when it is itself among the given certificates.
        CertChainVerifier.verifyChain(cert(ROOT), new Vector<>(List.of(cert(ROOT))));
        // EXPIRED was not issued by ROOT, yet the expiry message comes back, so expiry is reported
        // ahead of the trust failure.
        e = assertThrows(ConnectionException.class, () -> CertChainVerifier.verifyChain(cert(EXPIRED), new Vector<>(List.of(cert(ROOT)))));
        assertEquals("The certificate is expired.", e.getMessage());
    }

    // "AC" compressed as raw LZMA (lc=3, lp=0, pb=2) by another encoder: each literal is an is-match
    // bit 0, then its byte in an 8-bit tree chosen by the byte before.
    static final byte[] LZMA_AC = {0, 32, -112, -36, -1, -1, -1, -1, -16, 0, 0, 0};

    @Test
    public void bitTreesDecodeLiteralsOfAnLzmaStream() throws Exception {
        // The same stream is read twice, once with forward decoding and once with reverse
        // decoding. 'A' is 0x41 = 01000001, and read in reverse it is 10000010 = 0x82. Likewise
        // 'C', 0x43, becomes 0xC2.
        for (boolean reverse : new boolean[] {false, true}) {
            RangeDecoder rc = new RangeDecoder(new ByteArrayInputStream(LZMA_AC));
            short[] probs = new short[2 + 256];
            // Fresh probabilities and fresh trees for each literal keep the starting state of both
            // passes the same, so they decode the same bits.
            RangeDecoder.initProbabilities(probs);
            BitTreeDecoder first = new BitTreeDecoder(8);
            first.reset();
            assertEquals(0, rc.decodeBit(probs, 0));
            // a reverse tree walks the same nodes, so it gives the bits in reverse order
            assertEquals(reverse ? 0x82 : 'A', reverse ? first.decodeReverse(rc) : first.decode(rc));
            assertEquals(0, rc.decodeBit(probs, 1));
            if (reverse)
                assertEquals(0xC2, BitTreeDecoder.decodeReverseAt(probs, 1, rc, 8));
            else {
                BitTreeDecoder second = new BitTreeDecoder(8);
                second.reset();
                assertEquals('C', second.decode(rc));
            }
        }
        // The constructor reads the stream's leading bytes at once, so a two-byte input fails with
        // EOFException before any bit is decoded.
        assertThrows(EOFException.class, () -> new RangeDecoder(new ByteArrayInputStream(new byte[] {0, 32})));
    }

    @Test
    public void intCacheTableSlotsAreSharedByHashPrefixes() {
        IntCacheTable table = new IntCacheTable(300000);
        byte[] abcd = "abcd".getBytes();
        byte[] abXd = "abXd".getBytes();
        // Filling with -1 means untouched slots read -1, which sets them apart from the stored
        // values 7 and 9.
        table.fillAll(-1);
        table.hash(abcd, 0);
        table.putValue(7);
        // same first two bytes: same first slot, other slots differ
        table.hash(abXd, 0);
        assertEquals(7, table.getFirstValue());
        assertEquals(-1, table.getSecondValue());
        assertEquals(-1, table.getThirdValue());
        // The slot shared through the "ab" prefix is overwritten with 9. The other slots of "abcd"
        // keep 7, which is why the second and third values still read 7 afterwards.
        table.putValue(9);
        table.hash(abcd, 0);
        assertEquals(9, table.getFirstValue());
        assertEquals(7, table.getSecondValue());
        assertEquals(7, table.getThirdValue());
        // For 300000 it gives 262144, which is 2^18, the largest power of two not above 300000.
        assertEquals(262144, IntCacheTable.thirdTableSize(300000));
    }
}
