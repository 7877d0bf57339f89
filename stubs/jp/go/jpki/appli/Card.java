// Stand-in for the JPKI card library (a vendor's native library for an IC card reader): the card
// in the reader is the folder named by the system property jpki.card, holding the card's
// certificates as DER files, sign.der for signing and auth.der for authentication.
package jp.go.jpki.appli;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What the signing and the authentication classes share; the key handles stand for nothing.
 */
abstract class Card {
    /** Windows code for "no card in the reader", with error code 0x02 (a Windows error). */
    static final int SCARD_E_NO_SMARTCARD = 0x80100010;
    /** Error code for an error the library did not expect, here a card file that can't be read. */
    static final int UNEXPECTED_ERROR = 0x63;

    static byte[] certificate(String file) throws IOException {
        return Files.readAllBytes(Path.of(System.getProperty("jpki.card", ""), file));
    }

    public long cryptAcquireContext(int flags) {
        return 1;
    }

    public long cryptGetUserKey(long context) {
        return context + 1;
    }

    public void cryptDestroyKey(long key) {
    }

    public void cryptReleaseContext(long context) {
    }
}
