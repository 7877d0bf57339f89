// Stand-in for the JPKI card library's data read from a certificate (see JPKIUserCertService).
package jp.go.jpki.appli;

public class JPKIUserCertBasicData {
    String address;

    public String getAddress() {
        return address;
    }
}
