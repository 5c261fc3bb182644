/* Stands in for Cryptix's cryptix.pgp.DecryptException: a PGP message that can't be decrypted or whose signature does not verify. */
package cryptix.pgp;

public class DecryptException extends Exception {
    public DecryptException(String message) {
        super(message);
    }
}
