/* Stands in for Cryptix's cryptix.pgp.FormatException: text that is not a PGP encrypted message. */
package cryptix.pgp;

import java.io.IOException;

public class FormatException extends IOException {
    public FormatException(String message) {
        super(message);
    }
}
