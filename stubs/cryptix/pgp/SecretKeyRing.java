/* Stands in for Cryptix's cryptix.pgp.SecretKeyRing: the secret keys of a key ring file as gpg exports it (binary or armoured), read with Bouncy Castle. */
package cryptix.pgp;

import cryptix.security.rsa.SecretKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;

public class SecretKeyRing {
    final PGPSecretKeyRingCollection rings;

    public SecretKeyRing(String file) throws IOException, PGPException {
        try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(file))) {
            rings = new PGPSecretKeyRingCollection(in, new BcKeyFingerprintCalculator());
        }
    }

    /** The secret key whose user id contains userId (ignoring case), unlocked with passphrase, or null. */
    public SecretKey getKey(String userId, Passphrase passphrase) throws PGPException {
        for (PGPSecretKeyRing ring : rings) {
            if (PublicKeyRing.hasUserId(ring.getPublicKey(), userId)) return new SecretKey(unlock(ring.getSecretKey(), passphrase));
        }
        return null;
    }

    static PGPPrivateKey unlock(PGPSecretKey key, Passphrase passphrase) throws PGPException {
        return key.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(passphrase.chars));
    }
}
