// Stand-in for the JPKI card library's certificate reader: parses a DER X.509 certificate, and the
// holder's address is the locality (L) of its subject.
package jp.go.jpki.appli;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class JPKIUserCertService {
    /** The library's code for a certificate that can't be parsed. */
    private static final int DECODE_CERT_ERROR = -104;

    private final JPKIUserCertBasicData basicData = new JPKIUserCertBasicData();

    public JPKIUserCertService(byte[] certDER) throws JPKIUserCertException {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certDER));
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("L")) {
                    basicData.address = rdn.getValue().toString();
                }
            }
        } catch (CertificateException | InvalidNameException e) {
            throw new JPKIUserCertException(DECODE_CERT_ERROR, e);
        }
    }

    public JPKIUserCertBasicData getBasicData() {
        return basicData;
    }
}
