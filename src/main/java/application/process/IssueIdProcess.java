/*
 * Reads the Windows proxy setting from the registry, reads the holder's address from the signing
 * certificate and the authentication certificate from the card through the JPKI JNI wrappers, then
 * posts them as JSON to the portal API and stores the returned portal_id and result on the form.
 * execute runs these phases in a fixed order, and any failure before the HTTP call sets an error
 * message on the form and is rethrown as ClException, so the request is sent only once both
 * address and cert have been read. The POST is first tried with the direct client from
 * createSecureClient; if it throws, it is retried once through createProxyClient using the proxy
 * found in the registry. Both clients share the SSL setup from createSSLContext and
 * createHostNameVerifier.
 */
package application.process;

import application.MainConst;
import application.MainForm;
import application.base.BaseProcess;
import application.base.ClException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Alert;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import jp.go.jpki.appli.JPKICryptAuthJNI;
import jp.go.jpki.appli.JPKICryptAuthJNIException;
import jp.go.jpki.appli.JPKICryptSignJNI;
import jp.go.jpki.appli.JPKICryptSignJNIException;
import jp.go.jpki.appli.JPKIUserCertException;
import jp.go.jpki.appli.JPKIUserCertService;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

/**
 * Works on MainForm through BaseProcess; in the code shown the form is only written to (portal id,
 * result, error message), never read.
 */
public class IssueIdProcess extends BaseProcess<MainForm> {

    @Override
    public void execute(MainForm form) throws ClException {

        // Stays empty when the registry output has no address:port match, and then becomes just
        // the scheme prefix further down.
        String proxyServer= "";
        String output = null;
        String applicationVersion = "";
        String address = "";
        String cert = "";
        byte[] certDER = null;


        try {

            // 処理開始（レジストリからプロキシ設定を取得）
            Process proc = new ProcessBuilder("REG","QUERY", "\"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\"", "/v", "ProxyServer").start();

            // try-with-resources closes the REG output stream even if reading or matching throws;
            // the whole output is read before any matching starts.
            try (InputStream in = proc.getInputStream()) {
                // Blocks until REG closes its standard output, which normally happens when the
                // command exits.
                output = result(in);

                System.out.println(output);

                Pattern pattern = Pattern.compile("(([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]):[0-9]+");
                Matcher matcher = pattern.matcher(output);
                if (matcher.find()) {
                    proxyServer = matcher.group();
                }
            }
            proc.destroy();
            proxyServer = "http://" + proxyServer;


            JPKICryptSignJNI signUtil = new JPKICryptSignJNI();
            JPKICryptAuthJNI authUtil = new JPKICryptAuthJNI();

            applicationVersion = MainConst.APPLICATION_VERSION;

            // 券面事項を取得
            long signContext = signUtil.cryptAcquireContext(0);
            // The key handle belongs to the context just acquired; both are released in the
            // finally below, even if reading the certificate fails.
            long signKey = signUtil.cryptGetUserKey(signContext);

            try {
                // The DER bytes of the signing certificate are parsed by JPKIUserCertService, and
                // only the address from its basic data is kept for the request.
                certDER = signUtil.cryptGetCertificateValue(signKey);

                JPKIUserCertService userCertService = new JPKIUserCertService(certDER);
                address = userCertService.getBasicData().getAddress();
            } finally {
                // 処理後に必ずオブジェクトを解放しなければならない
                signUtil.cryptDestroyKey(signKey);
                // Releases in reverse order of acquisition: the key first, then the context it
                // came from.
                signUtil.cryptReleaseContext(signContext);
            }

            // 利用者認証用証明書を読み込む
            long authContext = authUtil.cryptAcquireContext(0xF0000000);
            // The auth context is acquired with a different flag argument from the signing one and
            // is only opened after the signing context has been released.
            long authKey = authUtil.cryptGetUserKey(authContext);

            try {
                byte[] authCertValues = authUtil.cryptGetCertificateValue(authKey);
                // Base64 turns the raw certificate bytes into text that can be placed inside the
                // JSON string sent to the server.
                cert = Base64.getEncoder().encodeToString(authCertValues);
            } finally {
                // 処理後に必ずオブジェクトを解放しなければならない
                authUtil.cryptDestroyKey(authKey);
                // Same release order as the signing block: the key, then its context.
                authUtil.cryptReleaseContext(authContext);
            }

        } catch (JPKICryptSignJNIException e) {
            // Every branch sets a message and throws ClException wrapping the original, so no case
            // falls through; the nested switch under 0x02 also throws in every branch, including
            // its default, so control never reaches case 0x08.
            switch (e.getErrorCode()) {
                case 0x01:
                    // 01 API の引数に不正なデータを渡しています。
                    form.setErrorMessage("APIの引数に不正なデータを渡しています。渡しています。");
                    throw new ClException(e);
                case 0x02:
                    // 02 Windows エラーが発生しました。
                    switch (e.getWinErrorCode()) {
                        case 0x80090001:
                            // 0x80090001 不正なプロバイダハンドルを指定しています。
                            form.setErrorMessage("不正なプロバイダハンドルを指定しています。");
                            throw new ClException(e);
                        case 0x80090002:
                            // 0x80090002 不正なハッシュハンドルを指定しています。
                            form.setErrorMessage("不正なハッシュハンドルを指定しています。");
                            throw new ClException(e);
                        case 0x80090003:
                            // 0x80090003 不正な鍵ハンドルを指定しています。
                            form.setErrorMessage("不正な鍵ハンドルを指定しています。");
                            throw new ClException(e);
                        case 0x80090007:
                            // 0x80090007 不正な鍵情報を指定しています。
                            form.setErrorMessage("不正な鍵情報を指定しています。");
                            throw new ClException(e);
                        case 0x8009000C:
                            // 0x8009000C ハッシュは既に完了しているためデータを追加できません。
                            form.setErrorMessage("ハッシュは既に完了しているためデータを追加できません。");
                            throw new ClException(e);
                        case 0x8009000E:
                            // 0x8009000E メモリが不足しています。
                            form.setErrorMessage("メモリが不足しています。");
                            throw new ClException(e);
                        case 0x8010000D:
                            // 0x8010000D ICカード種別が相違しています。
                            form.setErrorMessage("ICカード種別が相違しています。");
                            throw new ClException(e);
                        case 0x80100010:
                            // 0x80100010 カードリーダー接続不備または、カードが挿入されていません。
                            form.setErrorMessage("カードリーダー接続不備または、カードが挿入されていません。");
                            throw new ClException(e);
                        case 0x8010006C:
                            // 0x8010006C ICカードがロックされています。
                            form.setErrorMessage("ICカードがロックされています。");
                            throw new ClException(e);
                        case 0x8010006E:
                            // 0x8010006E 利用者がキャンセル行為を行いました。
                            form.setErrorMessage("利用者がキャンセル行為を行いました。");
                            throw new ClException(e);
                        default:
                            // 上記に無いエラーコードの場合
                            form.setErrorMessage("予期しないWindowsエラーが発生しました。");
                            throw new ClException(e);
                    }
                case 0x08:
                    // 08 API内でシステムメモリが不足しています。
                    form.setErrorMessage("API内でシステムメモリが不足しています。");
                    throw new ClException(e);
                case 0x09:
                    // 09 API内でJavaメモリが不足しています。
                    form.setErrorMessage("API内でJavaメモリが不足しています。");
                    throw new ClException(e);
                case 0x63:
                    // 63 API内で予期しないエラーが発生しました。
                    form.setErrorMessage("API内で予期しないエラーが発生しました。");
                    throw new ClException(e);
                default:
                    // 上記に無いエラーコードの場合
                    form.setErrorMessage("予期しないJPKICryptSignJNIのエラーが発生しました。");
                    throw new ClException(e);
            }
        } catch (JPKICryptAuthJNIException e) {
            // Same mapping as the signing exception above, applied to failures while reading the
            // authentication certificate; only the default message names the other API.
            switch (e.getErrorCode()) {
                case 0x01:
                    // 01 API の引数に不正なデータを渡しています。
                    form.setErrorMessage("APIの引数に不正なデータを渡しています。渡しています。");
                    throw new ClException(e);
                case 0x02:
                    // 02 Windows エラーが発生しました。
                    switch (e.getWinErrorCode()) {
                        case 0x80090001:
                            // 0x80090001 不正なプロバイダハンドルを指定しています。
                            form.setErrorMessage("不正なプロバイダハンドルを指定しています。");
                            throw new ClException(e);
                        case 0x80090002:
                            // 0x80090002 不正なハッシュハンドルを指定しています。
                            form.setErrorMessage("不正なハッシュハンドルを指定しています。");
                            throw new ClException(e);
                        case 0x80090003:
                            // 0x80090003 不正な鍵ハンドルを指定しています。
                            form.setErrorMessage("不正な鍵ハンドルを指定しています。");
                            throw new ClException(e);
                        case 0x80090007:
                            // 0x80090007 不正な鍵情報を指定しています。
                            form.setErrorMessage("不正な鍵情報を指定しています。");
                            throw new ClException(e);
                        case 0x8009000C:
                            // 0x8009000C ハッシュは既に完了しているためデータを追加できません。
                            form.setErrorMessage("ハッシュは既に完了しているためデータを追加できません。");
                            throw new ClException(e);
                        case 0x8009000E:
                            // 0x8009000E メモリが不足しています。
                            form.setErrorMessage("メモリが不足しています。");
                            throw new ClException(e);
                        case 0x8010000D:
                            // 0x8010000D ICカード種別が相違しています。
                            form.setErrorMessage("ICカード種別が相違しています。");
                            throw new ClException(e);
                        case 0x80100010:
                            // 0x80100010 カードリーダー接続不備または、カードが挿入されていません。
                            form.setErrorMessage("カードリーダー接続不備または、カードが挿入されていません。");
                            throw new ClException(e);
                        case 0x8010006C:
                            // 0x8010006C ICカードがロックされています。
                            form.setErrorMessage("ICカードがロックされています。");
                            throw new ClException(e);
                        case 0x8010006E:
                            // 0x8010006E 利用者がキャンセル行為を行いました。
                            form.setErrorMessage("利用者がキャンセル行為を行いました。");
                            throw new ClException(e);
                        default:
                            // 上記に無いエラーコードの場合
                            form.setErrorMessage("予期しないWindowsエラーが発生しました。");
                            throw new ClException(e);
                    }
                case 0x08:
                    // 08 API内でシステムメモリが不足しています。
                    form.setErrorMessage("API内でシステムメモリが不足しています。");
                    throw new ClException(e);
                case 0x09:
                    // 09 API内でJavaメモリが不足しています。
                    form.setErrorMessage("API内でJavaメモリが不足しています。");
                    throw new ClException(e);
                case 0x63:
                    // 63 API内で予期しないエラーが発生しました。
                    form.setErrorMessage("API内で予期しないエラーが発生しました。");
                    throw new ClException(e);
                default:
                    // 上記に無いエラーコードの場合
                    form.setErrorMessage("予期しないJPKICryptAuthJNIのエラーが発生しました。");
                    throw new ClException(e);
            }
        } catch (JPKIUserCertException e) {
            // Within the try, the only calls on the certificate service are its constructor and
            // getBasicData, so these negative codes come from parsing the signing certificate or
            // reading its basic data.
            switch (e.getErrorCode()) {
                case -14:
                    // -14 ICカードリーダから証明書の取得に失敗した。
                    form.setErrorMessage("ICカードリーダから証明書(利用者証明書または認証局の自己署名証明書)の取得に失敗した。");
                    throw new ClException(e);
                case -106:
                    // -106 ICカードリーダ未接続もしくはICカード未挿入のためICカード情報の取得に失敗した。
                    form.setErrorMessage("ICカードリーダ未接続もしくはICカード未挿入のためICカード情報の取得に失敗した。");
                    throw new ClException(e);
                case -105:
                    // -105 ダイアログの表示に失敗した。
                    form.setErrorMessage("ダイアログの表示に失敗した。");
                    throw new ClException(e);
                case -104:
                    // -104 電子証明書(DER形式)の解析に失敗した。
                    form.setErrorMessage("電子証明書(DER形式)の解析に失敗した。");
                    throw new ClException(e);
                case -13:
                    // -13 証明書検証サーバのURLが正しくない
                    form.setErrorMessage("証明書検証サーバのURLが正しくない。");
                    throw new ClException(e);
                case -12:
                    // -12 証明書検証結果の解析に失敗した。
                    form.setErrorMessage("証明書検証結果の解析に失敗した。");
                    throw new ClException(e);
                case -11:
                    // -11 CVS証明書の有効性検証に失敗した。
                    form.setErrorMessage("CVS証明書の有効性検証に失敗した。");
                    throw new ClException(e);
                case -10:
                    // -10 Request送信時に付与したnonceとResponseに含まれるnonceが一致しない。
                    form.setErrorMessage("Request送信時に付与したnonceとResponseに含まれるnonceが一致しない。");
                    throw new ClException(e);
                case -9:
                    // -9 OCSPレスポンダから受信したOCSP Response(ASN.1エンコード形式)の署名検証に失敗した。
                    form.setErrorMessage("OCSPレスポンダから受信したOCSP Response(ASN.1エンコード形式)の署名検証に失敗した。");
                    throw new ClException(e);
                case -7:
                    // -7 OCSP Response(ASN.1エンコード形式)のデコードに失敗した。
                    form.setErrorMessage("OCSP Response(ASN.1エンコード形式)のデコードに失敗した。");
                    throw new ClException(e);
                case -6:
                    // -6 HTTPまたはHTTPS通信で失敗した。
                    form.setErrorMessage("HTTPまたはHTTPS通信で失敗した。");
                    throw new ClException(e);
                case -5:
                    // -5 OCSP Requestおよび拡張情報の生成に失敗した。
                    form.setErrorMessage("OCSP Requestおよび拡張情報の生成に失敗した。");
                    throw new ClException(e);
                default:
                    // 上記に無いエラーコードの場合
                    form.setErrorMessage("予期しないJPKIUserCertのエラーが発生しました。");
                    throw new ClException(e);
            }
        } catch (Exception e) {
            // Catches whatever the specific clauses above do not, such as an IOException from
            // starting REG or reading its output. A ClException thrown inside a sibling catch
            // clause is not caught here, because catch clauses of one try never catch each other's
            // throws.
            e.printStackTrace();
            form.setErrorMessage("予期しないエラーが発生しました。");
            throw new ClException(e);
        }

        // Built only after the card phase has succeeded, so the network is never contacted when
        // the card data could not be read.
        Client client = createSecureClient();

        WebTarget target = client.target(MainConst.CONNECT_API_TARGET)
                .path(MainConst.CONNECT_API_IDT02020_PATH);

        try {
            // The body carries three string fields (application_version, address, cert), built by
            // string concatenation from the values read above.
            Response response = target
                    .request()
                    .post(Entity.entity("{ \"application_version\": \"" + applicationVersion + "\",\"address\": \"" + address + "\",\"cert\": \"" + cert + "\" }", MediaType.APPLICATION_JSON));
            // Reads the reply as a raw map; a key missing from the reply makes map.get return
            // null, and that null is what is stored on the form.
            Map<String, String> map = response.readEntity(Map.class);
            form.setPortalId(map.get("portal_id"));
            form.setResult(map.get("result"));
        } catch (Exception e) {
            // 直接接続に失敗した場合はプロキシ経由で再試行
            try {
                // The retry sends the same body and reads the same two keys, but through a client
                // that routes the request via the registry proxy.
                Response response = createProxyClient(proxyServer).target(MainConst.CONNECT_API_TARGET)
                        .path(MainConst.CONNECT_API_IDT02020_PATH).request()
                        .post(Entity.entity("{ \"application_version\": \"" + applicationVersion + "\",\"address\": \"" + address + "\",\"cert\": \"" + cert + "\" }", MediaType.APPLICATION_JSON));
                Map<String, String> map = response.readEntity(Map.class);
                form.setPortalId(map.get("portal_id"));
                form.setResult(map.get("result"));

            } catch (Exception ee) {
                // Any failure of the proxy retry ends the process with one fixed message asking
                // the user to try again later.
                form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
                throw new ClException(ee);
            } catch (Error ee) {
                form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
                throw new ClException(ee);

            }
        } catch (Error e) {
            // Reached when the direct attempt threw an Error rather than an Exception; it is
            // handled the same way, by one retry through the proxy.
            try {

                WebTarget webTarget = createProxyClient(proxyServer).target(MainConst.CONNECT_API_TARGET)
                        .path(MainConst.CONNECT_API_IDT02020_PATH);

                Response response = webTarget.request()
                        .post(Entity.entity( "{ \"application_version\": \"" + applicationVersion + "\",\"address\": \"" + address + "\",\"cert\": \"" + cert + "\" }", MediaType.APPLICATION_JSON));

                // Printed only after the proxy request returns, before its body is read.
                System.out.println("proxy経由の接続完了");


                Map<String, String> map = response.readEntity(Map.class);
                form.setPortalId(map.get("portal_id"));
                form.setResult(map.get("result"));

            } catch (Exception ee) {
                form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
                throw new ClException(ee);
            } catch (Error ee) {
                form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
                throw new ClException(ee);
            }
        }
    }

    /**
     * Returns the SHA-1 of the string's default-charset bytes as lowercase hex, two digits per
     * byte and 40 characters in all; for example a byte of -1 is formatted as "ff". If SHA-1 is
     * unavailable, the stack trace is printed and an empty string is returned.
     */
    private String getSha1(String value) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(value.getBytes());
            byte[] sha1hash = digest.digest();
            for (int n = 0; n < sha1hash.length; n++) {
                buf.append(String.format("%02x", sha1hash[n]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Uses the default connector, with the shared SSL context and hostname verifier, and has no
     * proxy setting.
     */
    private Client createSecureClient() {
        SSLContext sc = createSSLContext();
        HostnameVerifier v = createHostNameVerifier();
        ClientBuilder builder = ClientBuilder.newBuilder().sslContext(sc).hostnameVerifier(v);
        return builder.build();
    }

    /**
     * Puts the proxy URI into the client configuration as a property and uses the Apache connector
     * provider; the same SSL context and verifier as the direct client are then applied on top of
     * that configuration.
     */
    private Client createProxyClient(String proxyServer) {
        ClientConfig configuration = new ClientConfig();
        configuration.connectorProvider(new ApacheConnectorProvider());
        configuration.property(ClientProperties.PROXY_URI, proxyServer);

        SSLContext sc = createSSLContext();
        HostnameVerifier v = createHostNameVerifier();
        ClientBuilder builder = ClientBuilder.newBuilder().withConfig(configuration).sslContext(sc).hostnameVerifier(v);

        return builder.build();
    }

    /**
     * Passing null key managers and trust managers to init makes JSSE use its defaults, with a
     * fresh SecureRandom. If getInstance fails, null is returned; if init fails, the created but
     * uninitialised context is returned. In both cases only a stack trace is printed.
     */
    private SSLContext createSSLContext() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
            // 既定のトラストストアでサーバ証明書を検証する
            sc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sc;
    }

    private HostnameVerifier createHostNameVerifier() {
        // The Apache HttpClient verifier checks the requested host name against the names in the
        // server certificate.
        return new DefaultHostnameVerifier();
    }

    /**
     * Copies the stream one byte at a time into a StringWriter until read returns -1. Each byte
     * becomes one char of the same value, for example 0x41 becomes 'A', so bytes are not decoded
     * as multibyte text; this is enough for the ASCII pattern that is matched against the result.
     */
    private static String result(InputStream stream) throws IOException {
        StringWriter out = new StringWriter();
        int b;
        while ((b = stream.read()) != -1)
            out.write(b);

        return out.toString();
    }

    /**
     * Shows an information alert with the given text; showAndWait blocks the caller and must run
     * on the JavaFX application thread.
     */
    private void callDialog(String message) {

        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setContentText(message);
        // ダイアログが閉じるまで待機する
        alert.showAndWait();

    }
}
