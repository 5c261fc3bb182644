/* Stands in for Cryptix's cryptix.security.rsa.SecretKey: holds an unlocked Bouncy Castle OpenPGP private key. */
package cryptix.security.rsa;

import org.bouncycastle.openpgp.PGPPrivateKey;

public class SecretKey {
    private final PGPPrivateKey key;

    public SecretKey(PGPPrivateKey key) {
        this.key = key;
    }

    public PGPPrivateKey getKey() {
        return key;
    }
}
