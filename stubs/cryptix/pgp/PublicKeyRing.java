/* Stands in for Cryptix's cryptix.pgp.PublicKeyRing: the public keys of a key ring file as gpg exports it (binary or armoured), read with Bouncy Castle. */
package cryptix.pgp;

import cryptix.security.rsa.PublicKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

public class PublicKeyRing {
    final PGPPublicKeyRingCollection rings;

    public PublicKeyRing(String file) throws IOException, PGPException {
        try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(file))) {
            rings = new PGPPublicKeyRingCollection(in, new BcKeyFingerprintCalculator());
        }
    }

    /** The public key whose user id contains userId (ignoring case), or null. */
    public PublicKey getKey(String userId) {
        for (PGPPublicKeyRing ring : rings) {
            if (hasUserId(ring.getPublicKey(), userId)) return new PublicKey(ring.getPublicKey());
        }
        return null;
    }

    static boolean hasUserId(PGPPublicKey key, String userId) {
        for (Iterator<String> ids = key.getUserIDs(); ids.hasNext(); ) {
            if (ids.next().toLowerCase().contains(userId.toLowerCase())) return true;
        }
        return false;
    }
}
