// Stand-in for the JPKI card library's authentication class (see Card): hands out the card's auth.der.
package jp.go.jpki.appli;

import java.io.IOException;
import java.nio.file.NoSuchFileException;

public class JPKICryptAuthJNI extends Card {
    public byte[] cryptGetCertificateValue(long key) throws JPKICryptAuthJNIException {
        try {
            return certificate("auth.der");
        } catch (NoSuchFileException e) {
            throw new JPKICryptAuthJNIException(0x02, SCARD_E_NO_SMARTCARD);
        } catch (IOException e) {
            throw new JPKICryptAuthJNIException(UNEXPECTED_ERROR, 0);
        }
    }
}
