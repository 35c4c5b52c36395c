/*
 * Reads a DistributionPoint's DER value and keeps one URI out of its fullName.
 */
package PelvaRia;

import java.nio.charset.StandardCharsets;

/**
 * A CRL distribution point (RFC 5280). url is the first http(s) URI of its full name, else its
 * last URI, or "" when it names none.
 */
class DistributionPoint {
    public String url = "";

    DistributionPoint(DerValue point) {
        for (DerValue field : point.children()) {
            if (field.tag != 0xA0) { // [0] distributionPoint
                continue;
            }
            for (DerValue name : field.children()) {
                if (name.tag != 0xA0) { // [0] fullName
                    continue;
                }
                for (DerValue general : name.children()) {
                    // Once an http or https URI is kept, no later URI replaces it; until then each
                    // URI overwrites the one before. So ldap then http keeps http, and http then
                    // ldap also keeps http. The bytes are read as ASCII.
                    if (general.tag == 0x86 && !url.startsWith("http")) { // [6] uniformResourceIdentifier
                        url = new String(general.content, StandardCharsets.US_ASCII);
                    }
                }
            }
        }
    }
}
