// Stand-in for the JPKI card library's error of JPKICryptAuthJNI (see CardException).
package jp.go.jpki.appli;

@SuppressWarnings("serial")
public class JPKICryptAuthJNIException extends CardException {
    public JPKICryptAuthJNIException(int errorCode, int winErrorCode) {
        super(errorCode, winErrorCode);
    }
}
