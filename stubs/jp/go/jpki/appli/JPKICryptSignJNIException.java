// Stand-in for the JPKI card library's error of JPKICryptSignJNI (see CardException).
package jp.go.jpki.appli;

@SuppressWarnings("serial")
public class JPKICryptSignJNIException extends CardException {
    public JPKICryptSignJNIException(int errorCode, int winErrorCode) {
        super(errorCode, winErrorCode);
    }
}
