/*
 * Holds the shared string constants of the application: the portal API host, two endpoint paths,
 * the application version and footer, the server result codes with their user messages, the error
 * texts for the IC card API, and the code/message pairs returned when a password is registered.
 * The host is read once, when the class loads, from the system property connect.api.target, and
 * falls back to the built-in URL if that property is unset. A caller therefore has to set the
 * property before this class is first touched. The private constructor keeps the class from being
 * instantiated, so the values are only reached statically.
 */
package application;

/**
* Mainクラス定数
* @version   1.00.001
*/
public class MainConst {

  /****************************************************
   * フィールド
   ****************************************************/
  /** 空文字 */
  public static final String EMPTY = "";
  /** 接続対象ホスト(システムプロパティ connect.api.target で変更可) */
  public static final String CONNECT_API_TARGET = System.getProperty("connect.api.target", "https://portal.example/idt");
  /** 接続IDT02020 APIパス */
  public static final String CONNECT_API_IDT02020_PATH = "/api/idt02020/";
  /** 接続IDT03020 APIパス */
  public static final String CONNECT_API_IDT03020_PATH = "/api/idt03020/";
  /** アプリケーションバージョン */
  public static final String APPLICATION_VERSION = "1.00.001";
  /** フッター */
  public static final String FOOTER = "© 2017 Sample Town / Example Software Inc.";

  /** レスポンス結果(成功) */
  public static final String RESPONSE_RESULT_0 = "0";

  /** レスポンス結果(アプリバージョン不一致) */
  public static final String RESPONSE_RESULT_897 = "897";
  /** エラーメッセージ(アプリバージョン不一致) */
  public static final String MESSAGE_DIFFERENT_APPLICATION_VERSION = "アプリのバージョンが異なります。最新版を入手してください。";

  /** レスポンス結果(住所不一致) */
  public static final String RESPONSE_RESULT_898 = "898";
  /** エラーメッセージ(住所不一致) */
  public static final String MESSAGE_DIFFERENT_ADDRESS = "住所が『サンプル県サンプル市』では無いため、利用できません。";

  /** レスポンス結果(ポータルID発行失敗) */
  public static final String RESPONSE_RESULT_899 = "899";
  /** エラーメッセージ(ポータルID発行失敗) */
  public static final String MESSAGE_FAILED_ISSUE_ID = "ポータルIDの発行ができませんでした。";

  /** エラーメッセージ(マイナンバーカード照合失敗) */
  public static final String MESSAGE_FAILED_CERTIFICATE_CARD = "マイナンバーカードの照合に失敗しました。";

  /****************************************************
   * ICカードAPIエラーメッセージ
   ****************************************************/
  /** API処理エラー(Javaメモリ不足) */
  public static final String JPKI_ERR_JAVA_NOMEMORY = "API内でJavaメモリが不足しています。";
  /** API処理エラー(システムメモリ不足) */
  public static final String JPKI_ERR_NOMEMORY= "API内でシステムメモリが不足しています。";
  /** API処理エラー(パラメータ不正) */
  public static final String JPKI_ERR_PARAM= "APIの引数に不正なデータを渡しています。渡しています。";
  /** API処理エラー(不明なエラーが発生) */
  public static final String JPKI_ERR_UNKNOWN = "API内で予期しないエラーが発生しました。";
  /** API処理エラー(Windowsエラーが発生) */
  public static final String JPKI_ERR_WINDOWS = "API内でWindowsエラーが発生しました。";
  /** APIの戻り値(利用者がキャンセル行為) */
  public static final String JPKI_WIN_CANCELLED_BY_USER = "利用者がキャンセル行為を行いました。";
  /** APIの戻り値(ICカードがロックされています) */
  public static final String JPKI_WIN_CHV_BLOCKED = "ICカードがロックされています。";
  /** APIの戻り値(不正なハッシュハンドルを指定しています) */
  public static final String JPKI_WIN_ERR_BAD_HASH = "不正なハッシュハンドルを指定しています。";
  /** APIの戻り値(ハッシュは既に完了しているためデータを追加できません) */
  public static final String JPKI_WIN_ERR_BAD_HASH_STATE = "ハッシュは既に完了しているためデータを追加できません。";
  /** APIの戻り値(不正な鍵ハンドルを指定しています) */
  public static final String JPKI_WIN_ERR_BAD_KEY = "不正な鍵ハンドルを指定しています。";
  /** APIの戻り値(不正なプロバイダハンドルを指定しています) */
  public static final String JPKI_WIN_ERR_BAD_UID = "不正なプロバイダハンドルを指定しています。";
  /** APIの戻り値(不正な鍵情報を指定しています) */
  public static final String JPKI_WIN_ERR_BAD_VER = "不正な鍵情報を指定しています。";
  /** APIの戻り値(メモリが不足しています) */
  public static final String JPKI_WIN_ERR_NO_MEMORY = "メモリが不足しています。";
  /** APIの戻り値(カードリーダー接続不備または、カードが挿入されていません) */
  public static final String JPKI_WIN_NOT_READY = "カードリーダー接続不備または、カードが挿入されていません。";
  /** APIの戻り値(ICカード種別が相違しています) */
  public static final String JPKI_WIN_UNKNOWN_CARD = "ICカード種別が相違しています。";

  /** API処理エラー(CVS証明書検証失敗) */
  public static final String JPKI_CVS_FALSE_CL_CREATE_REQUEST = "OCSP Requestおよび拡張情報の生成に失敗した。";
  /**
   * CL-prefixed messages describe certificate validation failures on the client side: building the
   * OCSP request, a bad validation server URL, reading a certificate from the card reader, and the
   * HTTP or HTTPS exchange.
   */
  public static final String JPKI_CVS_FALSE_CL_CVSURL = "証明書検証サーバのURLが正しくない。";
  public static final String JPKI_CVS_FALSE_CL_GETCERT = "ICカードリーダから証明書(利用者証明書または認証局の自己署名証明書)の取得に失敗した。";
  public static final String JPKI_CVS_FALSE_CL_HTTP = "HTTPまたはHTTPS通信で失敗した。";
  /**
   * SV-prefixed messages describe failures in checking the response received from the validation
   * server: analysing the result, verifying the server's certificate, decoding the ASN.1 response,
   * matching the nonce, and verifying the signature.
   */
  public static final String JPKI_CVS_FALSE_SV_ANALYZE = "証明書検証結果の解析に失敗した。";
  public static final String JPKI_CVS_FALSE_SV_CERT_VERIFY = "CVS証明書の有効性検証に失敗した。";
  public static final String JPKI_CVS_FALSE_SV_DECODE = "OCSP Response(ASN.1エンコード形式)のデコードに失敗した。";
  /**
   * The nonce sent with the request must come back unchanged in the response, so a mismatch means
   * the response cannot be tied to this request.
   */
  public static final String JPKI_CVS_FALSE_SV_NONCE = "Request送信時に付与したnonceとResponseに含まれるnonceが一致しない。";
  public static final String JPKI_CVS_FALSE_SV_SIGN_VERIFY_SIGNATURE = "OCSPレスポンダから受信したOCSP Response(ASN.1エンコード形式)の署名検証に失敗した。";

  /** API処理エラー(ユーザ操作エラー) */
  public static final String JPKI_USER_FALSE_DECODE_CERT = "電子証明書(DER形式)の解析に失敗した。";
  /**
   * USER-prefixed messages cover failures caused by the user's environment: an undecodable DER
   * certificate, a reader that is missing or has no card in it, and a dialog that could not be
   * shown.
   */
  public static final String JPKI_USER_FALSE_ICCARD_NOT_READY = "ICカードリーダ未接続もしくは、ICカード未挿入のためICカード情報の取得に失敗した。";
  public static final String JPKI_USER_FALSE_SHOW_VIEWER = "ダイアログの表示に失敗した。";

  /** API処理エラー(API連携エラーが発生) */
  public static final String JPKI_WIN_UNKNOWN = "予期しないWindowsエラーが発生しました。";
  /**
   * Each of these messages names the API library in which an unexpected error arose, while
   * UNKNOWN_ERR below carries no library name.
   */
  public static final String JPKI_CRYPT_SIGN_JNI_UNKNOWN = "予期しないJPKICryptSignJNIのエラーが発生しました。";
  public static final String JPKI_CRYPT_AUTH_JNI_UNKNOWN = "予期しないJPKICryptAuthJNIのエラーが発生しました。";
  public static final String JPKI_JPKI_USER_CERT_UNKNOWN = "予期しないJPKIUserCertのエラーが発生しました。";
  /** API処理エラー(不明なエラーが発生した) */
  public static final String UNKNOWN_ERR = "予期しないエラーが発生しました。";


  /** 登録リターン情報 */
  public static final String OK = "OK";
  /**
   * Each return code is followed by its message, and the two are paired by name, so OK goes with
   * OK_MESSAGE and ERRn goes with ERRn_MESSAGE.
   */
  public static final String OK_MESSAGE= "パスワードの設定が完了しました。";
  /**
   * ERR1 and ERR2 cover an empty password and an empty confirmation field, and ERR3 covers the two
   * fields differing.
   */
  public static final String ERR1 = "ERR1";
  public static final String ERR1_MESSAGE = "パスワードを入力してください。";
  public static final String ERR2 = "ERR2";
  public static final String ERR2_MESSAGE = "パスワード(確認)を入力してください。";
  public static final String ERR3 = "ERR3";
  public static final String ERR3_MESSAGE = "パスワードとパスワード(確認)が異なります。";
  public static final String ERR4 = "ERR4";
  /**
   * ERR4 rejects any character that is not a half-width letter or digit.
   */
  public static final String ERR4_MESSAGE = "パスワードは半角英数字で入力してください。";
  public static final String ERR5 = "ERR5";
  /**
   * ERR5 and ERR6 together bound the length to 8 through 10 characters, inclusive. For example,
   * "abcd1234" (8) passes both checks, while "abcd1234567" (11) gets ERR6.
   */
  public static final String ERR5_MESSAGE = "パスワードは8文字以上で入力してください。";
  public static final String ERR6 = "ERR6";
  public static final String ERR6_MESSAGE = "パスワードは10文字以下で入力してください。";
  public static final String ERR7 = "ERR7";
  /**
   * ERR7 requires both letters and digits, so "abcdefgh" fails here even though its length is
   * valid.
   */
  public static final String ERR7_MESSAGE = "パスワードは英数字を混在させてください。";
  public static final String ERR9 = "ERR9";
  /**
   * ERR9 is the general failure code, which does not point to any particular input rule.
   */
  public static final String ERR9_MESSAGE = "パスワードの設定が出来ませんでした。";


  /****************************************************
   * メソッド
   ****************************************************/
  /**
   * コンストラクタ
   */
  private MainConst() {}
}
