// Stand-in for the JPKI card library's signing class (see Card): hands out the card's sign.der.
package jp.go.jpki.appli;

import java.io.IOException;
import java.nio.file.NoSuchFileException;

public class JPKICryptSignJNI extends Card {
    public byte[] cryptGetCertificateValue(long key) throws JPKICryptSignJNIException {
        try {
            return certificate("sign.der");
        } catch (NoSuchFileException e) {
            throw new JPKICryptSignJNIException(0x02, SCARD_E_NO_SMARTCARD);
        } catch (IOException e) {
            throw new JPKICryptSignJNIException(UNEXPECTED_ERROR, 0);
        }
    }
}
