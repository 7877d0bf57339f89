package application.base;

// 「ClException」クラス - エラーメッセージクラス
@SuppressWarnings("serial")
public class ClException extends Exception {

	/**
	 * コンストラクタ
	 * @param string 文字列
	 */
	public ClException(String string) {
		super(string);
	}

	/**
	 * コンストラクタ
	 * @param cause 原因
	 */
	public ClException(Throwable cause) {
		// Keeps the wrapped exception as the cause; the message is taken from that cause.
		super(cause);
	}
}
