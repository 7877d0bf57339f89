// Stand-in for the JPKI card library: what its two error classes share.
package jp.go.jpki.appli;

/**
 * The library's error code and, for code 0x02, the Windows error code.
 */
@SuppressWarnings("serial")
abstract class CardException extends Exception {
    private final int errorCode;
    private final int winErrorCode;

    CardException(int errorCode, int winErrorCode) {
        super(String.format("error code 0x%02X, Windows error code 0x%08X", errorCode, winErrorCode));
        this.errorCode = errorCode;
        this.winErrorCode = winErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getWinErrorCode() {
        return winErrorCode;
    }
}
