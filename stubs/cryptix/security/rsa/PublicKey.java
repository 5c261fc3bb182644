/* Stands in for Cryptix's cryptix.security.rsa.PublicKey: holds a Bouncy Castle OpenPGP public key. */
package cryptix.security.rsa;

import org.bouncycastle.openpgp.PGPPublicKey;

public class PublicKey {
    private final PGPPublicKey key;

    public PublicKey(PGPPublicKey key) {
        this.key = key;
    }

    public PGPPublicKey getKey() {
        return key;
    }
}
