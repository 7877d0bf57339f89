// Stand-in for the JPKI card library's signing class (see Card): hands out the card's sign.der.
package jp.go.jpki.appli;

import java.io.IOException;

public class JPKICryptSignJNI extends Card {
    public byte[] cryptGetCertificateValue(long key) throws JPKICryptSignJNIException {
        try {
            return certificate("sign.der");
        } catch (IOException e) {
            throw new JPKICryptSignJNIException(0x02, SCARD_E_NO_SMARTCARD);
        }
    }
}
