// Stand-in for the JPKI card library's error of JPKIUserCertService, with the library's negative
// error code.
package jp.go.jpki.appli;

@SuppressWarnings("serial")
public class JPKIUserCertException extends Exception {
    private final int errorCode;

    public JPKIUserCertException(int errorCode, Throwable cause) {
        super("error code " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
