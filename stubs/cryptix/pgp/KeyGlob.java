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
            if (ring.rings.getSecretKey(keyId) != null) return ring.rings.getSecretKey(keyId);
        }
        return null;
    }

    PGPPublicKey getPublicKey(long keyId) {
        for (PublicKeyRing ring : publicRings) {
            if (ring.rings.getPublicKey(keyId) != null) return ring.rings.getPublicKey(keyId);
        }
        return null;
    }
}
