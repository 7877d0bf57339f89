// Stand-in for the JPKI card library's authentication class (see Card): hands out the card's auth.der.
package jp.go.jpki.appli;

import java.io.IOException;

public class JPKICryptAuthJNI {
    public long cryptAcquireContext(int flags) {
        return 1;
    }

    public long cryptGetUserKey(long context) {
        return context + 1;
    }

    public byte[] cryptGetCertificateValue(long key) throws JPKICryptAuthJNIException {
        try {
            return Card.certificate("auth.der");
        } catch (IOException e) {
            throw new JPKICryptAuthJNIException(0x02, Card.SCARD_E_NO_SMARTCARD);
        }
    }

    public void cryptDestroyKey(long key) {
    }

    public void cryptReleaseContext(long context) {
    }
}
