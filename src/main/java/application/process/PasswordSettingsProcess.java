/*
 * Sends the form's portal ID, password and confirmation as a JSON POST to the configured API and
 * stores the returned "result" string on the form. Before sending, it reads the current user's
 * proxy setting from the Windows registry with REG QUERY and takes the first IP:port pair found in
 * the output. The request is first made directly; if that throws, it is sent once more through an
 * HTTP proxy built from that pair. If the proxy attempt also fails, an error message is set on the
 * form and a ClException is thrown, which BaseProcess.start wraps once more.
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
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

public class PasswordSettingsProcess extends BaseProcess<MainForm> {
	@Override
	public void execute(MainForm form) throws ClException {
		// レジストリ情報のクエリ
		Process process = null;
		String proxy = "";
		// Matches four dot-separated numbers, each from 0 to 255, followed by a colon and one or
		// more port digits.
		String proxyPattern = "(([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]):[0-9]+";
		// 標準出力のみを出力したいので、エラー出力は出力しない
		try {
			// 処理実行
			process = new ProcessBuilder(
					"REG",
					"QUERY",
					"\"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\"", "/v",
					"ProxyServer").start();
			// 標準出力の取得
			try (InputStream stream = process.getInputStream()) {
				String output = result(stream);
				System.out.println(output);

				// 正規表現で標準出力から文字列を抽出
				Pattern p = Pattern.compile(proxyPattern);
				Matcher m = p.matcher(output);

				// find stops at the first match; any later address in the output is ignored.
				if (m.find()) {
					proxy = m.group();
				}
				
			}
			process.destroy();
		} catch (IOException e) {
			// 例外をスルー
		}

		// client
		String uriStr = "http://" + proxy;
		// 直接接続を試し、失敗したらproxy経由で接続する
		try {
			// Direct attempt: any Exception or Error thrown here, including while reading the
			// response as a Map, sends control to the proxy retry below.
			Map r = createSecureClient().target(MainConst.CONNECT_API_TARGET).path(MainConst.CONNECT_API_IDT03020_PATH)
				.request()
				.post(Entity.entity("{ \"portal_id\": \""+escapeJson(form.getPortalId()) + "\","
						+ "\"password\": \""+ escapeJson(form.getPassword()) + "\","
						+ "\"password_check\": \""+ escapeJson(form.getPasswordConfirmation()) + "\" }",MediaType.APPLICATION_JSON))
				.readEntity(Map.class);
			// A missing "result" key stores null; a non-string value throws ClassCastException,
			// which also leads to the proxy retry.
			form.setResult((String) r.get("result"));
		} catch (Exception e) {
			try {
				Response res = createProxyClient(uriStr).target(MainConst.CONNECT_API_TARGET).path(MainConst.CONNECT_API_IDT03020_PATH)
						.request()
						.post(Entity.entity("{ \"portal_id\": \""+escapeJson(form.getPortalId()) + "\","
								+ "\"password\": \""+ escapeJson(form.getPassword()) + "\","
								+ "\"password_check\": \""+ escapeJson(form.getPasswordConfirmation()) + "\" }",MediaType.APPLICATION_JSON));
				System.out.println("proxy経由の接続完了");
				Map r = res.readEntity(Map.class);
				form.setResult((String) r.get("result"));
			} catch (Exception e2) {
				// 最終的に失敗した場合
				form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
				throw new ClException(e2);
			} catch (Error error) {
				// 最終的に失敗した場合
				form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
				throw new ClException(error);
			}
		} catch (Error e2) {
			// Same proxy retry as above, reached when the direct attempt throws an Error instead
			// of an Exception.
			try {
				Response res = createProxyClient(uriStr).target(MainConst.CONNECT_API_TARGET).path(MainConst.CONNECT_API_IDT03020_PATH)
						.request()
						.post(Entity.entity("{ \"portal_id\": \""+escapeJson(form.getPortalId()) + "\","
								+ "\"password\": \""+ escapeJson(form.getPassword()) + "\","
								+ "\"password_check\": \""+ escapeJson(form.getPasswordConfirmation()) + "\" }",MediaType.APPLICATION_JSON));
				System.out.println("proxy経由の接続完了");
				Map r = res.readEntity(Map.class);
				form.setResult((String) r.get("result"));
			} catch (Exception e3) {
				// 最終的に失敗した場合
				form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
				throw new ClException(e3);
			} catch (Error error) {
				// 最終的に失敗した場合
				form.setErrorMessage("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。");
				throw new ClException(error);
			}

		}

	}

	/**
	 * Client with the default connector and no proxy, using the context from createSSLContext.
	 */
	private Client createSecureClient() {

		// SSL認証
		// 1. SSLContext を作成
		SSLContext sslContext = createSSLContext();
		ClientBuilder builder;
		// 2. ClientBuilderを作成
		builder = ClientBuilder.newBuilder();

		// 3. ClientBuilderに SSL認証用のクラスを設定
		builder.sslContext(sslContext);
		// 4. Clientを作成
		return builder.build();
	}

	private Client createProxyClient(String uriStr) {

		// proxyありの場合のClientのプロパティを設定
		ClientConfig config = new ClientConfig();
		// The connector and PROXY_URI are put into one ClientConfig that withConfig applies to the
		// builder below.
		config.connectorProvider(new ApacheConnectorProvider());
		config.property(ClientProperties.PROXY_URI, uriStr);

		// SSL認証
		// 1. SSLContext を作成
		SSLContext sslContext = createSSLContext();
		ClientBuilder builder;
		// 2. proxy設定付きのClientBuilderを作成
		builder = ClientBuilder.newBuilder().withConfig(config);

		// 3. ClientBuilderに SSL認証用のクラスを設定
		builder.sslContext(sslContext);
		// 4. Clientを作成
		return builder.build();
	}

	private SSLContext createSSLContext() {
		SSLContext sslContext = null;
		try {
			// On either exception the stack trace is printed and null is returned to the client
			// builders.
			sslContext = SSLContext.getInstance("SSL");
			// 既定のトラストマネージャで証明書を検証する
			sslContext.init(null, null, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sslContext;
	}

	// JSON文字列の値としてエスケープする
	private static String escapeJson(Object value) {
		// String.valueOf turns a null getter result into the text "null", which is then sent as
		// that string.
		String text = String.valueOf(value);
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '"':
				builder.append("\\\"");
				break;
			case '\\':
				builder.append("\\\\");
				break;
			default:
				if (c < 0x20) {
					builder.append(String.format("\\u%04x", (int) c));
				} else {
					builder.append(c);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Reads until end of stream, writing each byte value as one char, so the process output is not
	 * decoded with any charset.
	 */
	private static String result(InputStream stream) throws IOException {
		StringWriter writer = new StringWriter();
		int chr = -1;
		while ((chr = stream.read()) != -1) {
			writer.write(chr);
		}
		return writer.toString();
	}

}
