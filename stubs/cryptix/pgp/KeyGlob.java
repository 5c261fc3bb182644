/* Stands in for Cryptix's cryptix.pgp.KeyGlob: the key rings that a message is decrypted and verified with. */
package cryptix.pgp;

import java.util.Vector;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class KeyGlob {
    private final Vector<SecretKeyRing> secretRings = new Vector<>();
    private final Vector<PublicKeyRing> publicRings = new Vector<>();

    public void addKeyRing(SecretKeyRing ring) {
        secretRings.addElement(ring);
    }

    public void addKeyRing(PublicKeyRing ring) {
        publicRings.addElement(ring);
    }

    PGPSecretKey getSecretKey(long keyId) {
        for (SecretKeyRing ring : secretRings) {
            PGPSecretKey key = ring.rings.getSecretKey(keyId);
            if (key != null) return key;
        }
        return null;
    }

    PGPPublicKey getPublicKey(long keyId) {
        for (PublicKeyRing ring : publicRings) {
            PGPPublicKey key = ring.rings.getPublicKey(keyId);
            if (key != null) return key;
        }
        return null;
    }
}
