/* Stands in for Cryptix's cryptix.pgp.Passphrase: the passphrase that unlocks a secret key. */
package cryptix.pgp;

public class Passphrase {
    final char[] chars;

    public Passphrase(String passphrase) {
        chars = passphrase.toCharArray();
    }
}
