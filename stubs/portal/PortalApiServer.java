// Stand-in for the portal API server, which can't be had here: HTTPS on localhost, answering
// POST /idt/api/idt02020/ (issue a portal ID) and POST /idt/api/idt03020/ (set its password), each
// taking a JSON object of strings and answering one. JDK only.
// Usage: java -cp target/classes portal.PortalApiServer PORT KEYSTORE
// A KEYSTORE that isn't there yet is made with keytool for the name localhost, with the password
// changeit; the program trusts it through javax.net.ssl.trustStore.
package portal;

import application.MainConst;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PortalApiServer {
    private static final String KEYSTORE_PASSWORD = "changeit";
    /** A member "name": "value" of a JSON object. */
    private static final Pattern MEMBER = Pattern.compile(
            "\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"\\s*:\\s*\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))");

    /** Each portal ID issued, with its password once one is set. */
    private final Map<String, String> passwords = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("portal API stand-in on https://localhost:" + args[0] + "/idt");
    }

    public static HttpsServer start(int port, Path keystore) throws Exception {
        if (Files.notExists(keystore)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", keystore.toString(), "-storepass", KEYSTORE_PASSWORD,
                    "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keystore);
            }
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keystore.toFile(), KEYSTORE_PASSWORD.toCharArray()), KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        PortalApiServer api = new PortalApiServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/idt/api/idt02020/", exchange -> answer(exchange, api.issueId(read(exchange))));
        server.createContext("/idt/api/idt03020/",
                exchange -> answer(exchange, Map.of("result", api.setPassword(read(exchange)))));
        server.start();
        return server;
    }

    private Map<String, String> issueId(Map<String, String> request) {
        if (!MainConst.APPLICATION_VERSION.equals(request.get("application_version"))) {
            return Map.of("result", MainConst.RESPONSE_RESULT_897);
        }
        if (!request.getOrDefault("address", "").startsWith("見本県見本町")) {
            return Map.of("result", MainConst.RESPONSE_RESULT_898);
        }
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(request.getOrDefault("cert", ""))));
        } catch (CertificateException | IllegalArgumentException e) {
            return Map.of("result", MainConst.RESPONSE_RESULT_899);
        }
        String portalId = String.format("%08d", passwords.size() + 1);
        passwords.put(portalId, null);
        return Map.of("result", MainConst.RESPONSE_RESULT_0, "portal_id", portalId);
    }

    private String setPassword(Map<String, String> request) {
        String password = request.getOrDefault("password", "");
        String check = request.getOrDefault("password_check", "");
        if (password.isEmpty()) {
            return MainConst.ERR1;
        } else if (check.isEmpty()) {
            return MainConst.ERR2;
        } else if (!password.equals(check)) {
            return MainConst.ERR3;
        } else if (!password.matches("[A-Za-z0-9]*")) {
            return MainConst.ERR4;
        } else if (password.length() < 8) {
            return MainConst.ERR5;
        } else if (password.length() > 10) {
            return MainConst.ERR6;
        } else if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            return MainConst.ERR7;
        } else if (!passwords.containsKey(request.get("portal_id"))) {
            return MainConst.ERR9;
        }
        passwords.put(request.get("portal_id"), password);
        return MainConst.OK;
    }

    /** Reads the members of the JSON object in the request whose values are strings. */
    private static Map<String, String> read(HttpExchange exchange) throws IOException {
        Matcher member = MEMBER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> members = new HashMap<>();
        while (member.find()) {
            members.put(unescape(member.group(1)), unescape(member.group(2)));
        }
        return members;
    }

    private static String unescape(String text) {
        return ESCAPE.matcher(text).replaceAll(escape -> Matcher.quoteReplacement(escape.group(1) != null
                ? String.valueOf((char) Integer.parseInt(escape.group(1), 16))
                : String.valueOf("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(escape.group(2))))));
    }

    /** The values answered are result codes and portal IDs, which need no escaping. */
    private static void answer(HttpExchange exchange, Map<String, String> reply) throws IOException {
        byte[] body = reply.entrySet().stream()
                .map(entry -> "\"" + entry.getKey() + "\": \"" + entry.getValue() + "\"")
                .collect(Collectors.joining(", ", "{", "}")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
