// Stand-in for the JPKI card library's signing class (see Card): hands out the card's sign.der.
package jp.go.jpki.appli;

import java.io.IOException;

public class JPKICryptSignJNI {
    public long cryptAcquireContext(int flags) {
        return 1;
    }

    public long cryptGetUserKey(long context) {
        return context + 1;
    }

    public byte[] cryptGetCertificateValue(long key) throws JPKICryptSignJNIException {
        try {
            return Card.certificate("sign.der");
        } catch (IOException e) {
            throw new JPKICryptSignJNIException(0x02, Card.SCARD_E_NO_SMARTCARD);
        }
    }

    public void cryptDestroyKey(long key) {
    }

    public void cryptReleaseContext(long context) {
    }
}
