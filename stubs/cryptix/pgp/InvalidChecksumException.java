/* Stands in for Cryptix's cryptix.pgp.InvalidChecksumException: a PGP message whose integrity check fails. */
package cryptix.pgp;

public class InvalidChecksumException extends Exception {
    public InvalidChecksumException(String message) {
        super(message);
    }
}
