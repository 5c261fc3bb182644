/* Stands in for Cryptix's cryptix.pgp.ArmouredMessage: an ASCII-armoured PGP message, encrypted (and signed) or decrypted (and verified) with Bouncy Castle. */
package cryptix.pgp;

import cryptix.security.rsa.PublicKey;
import cryptix.security.rsa.SecretKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

public class ArmouredMessage {
    private static final String CONVERTER = "ISO-8859-1";

    /** The armoured cipher text of a message made here, or the plain text of a message read here. */
    private final String text;

    /** Encrypts plaintext to each recipient's public key, signed by signer unless it is null. */
    public ArmouredMessage(String plaintext, SecretKey signer, Vector recipients) throws IOException, PGPException {
        byte[] data = plaintext.getBytes(CONVERTER);
        PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
                new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_128).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
        for (Object recipient : recipients) {
            encryptor.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(((PublicKey) recipient).getKey()));
        }
        ByteArrayOutputStream armoured = new ByteArrayOutputStream();
        ArmoredOutputStream armour = new ArmoredOutputStream(armoured);
        OutputStream encrypted = encryptor.open(armour, new byte[4096]);
        PGPSignatureGenerator signature = null;
        if (signer != null) {
            signature = new PGPSignatureGenerator(new BcPGPContentSignerBuilder(signer.getKey().getPublicKeyPacket().getAlgorithm(), HashAlgorithmTags.SHA256));
            signature.init(PGPSignature.BINARY_DOCUMENT, signer.getKey());
            signature.generateOnePassVersion(false).encode(encrypted);
            signature.update(data);
        }
        OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "", data.length, new Date());
        literal.write(data);
        literal.close();
        if (signature != null) signature.generate().encode(encrypted);
        encrypted.close();
        armour.close();
        text = armoured.toString(CONVERTER);
    }

    /** Decrypts armoured with the secret key in keys that it was encrypted to, and checks its signature, if any, with the signer's public key in keys. */
    public ArmouredMessage(String armoured, KeyGlob keys, Passphrase passphrase) throws IOException, PGPException, DecryptException, InvalidChecksumException {
        Object packet = new BcPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(armoured.getBytes(CONVERTER)))).nextObject();
        if (!(packet instanceof PGPEncryptedDataList)) throw new FormatException("not a PGP encrypted message");
        for (Object data : (PGPEncryptedDataList) packet) {
            if (!(data instanceof PGPPublicKeyEncryptedData)) continue;
            PGPPublicKeyEncryptedData encrypted = (PGPPublicKeyEncryptedData) data;
            PGPSecretKey key = keys.getSecretKey(encrypted.getKeyID());
            if (key == null) continue;
            PGPObjectFactory factory = new BcPGPObjectFactory(encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(SecretKeyRing.unlock(key, passphrase))));
            text = new String(readSigned(factory, keys), CONVERTER);
            if (encrypted.isIntegrityProtected() && !encrypted.verify()) throw new InvalidChecksumException("integrity check failed");
            return;
        }
        throw new DecryptException("no secret key for this message");
    }

    private static byte[] readSigned(PGPObjectFactory factory, KeyGlob keys) throws IOException, PGPException, DecryptException {
        Object packet = factory.nextObject();
        PGPOnePassSignature signature = null;
        if (packet instanceof PGPOnePassSignatureList) {
            signature = ((PGPOnePassSignatureList) packet).get(0);
            PGPPublicKey signer = keys.getPublicKey(signature.getKeyID());
            if (signer == null) throw new DecryptException("no public key for the signer");
            signature.init(new BcPGPContentVerifierBuilderProvider(), signer);
            packet = factory.nextObject();
        }
        byte[] data = Streams.readAll(((PGPLiteralData) packet).getInputStream());
        if (signature != null) {
            signature.update(data);
            if (!signature.verify(((PGPSignatureList) factory.nextObject()).get(0))) throw new DecryptException("signature does not verify");
        }
        return data;
    }

    public String ciphertext() {
        return text;
    }

    public String plaintext() {
        return text;
    }
}
