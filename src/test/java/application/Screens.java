package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;

import com.sun.net.httpserver.HttpsServer;

import portal.PortalApiServer;

/**
 * Starts the program as its main method does and works its screens as a user would, on the JavaFX
 * thread; and starts the stand-ins that the tests run against (see README).
 */
final class Screens {
    private Screens() {
    }

    /** Runs MainApp.main on a thread of its own, which ends when the program ends. */
    static Thread launch() throws Exception {
        Thread main = new Thread(() -> MainApp.main(new String[0]));
        main.setDaemon(true);
        main.start();
        for (int tries = 0; MainApp.getStage() == null && tries < 200; tries++) {
            Thread.sleep(100);
        }
        assertSoon(true, () -> MainApp.getStage().isShowing());
        return main;
    }

    /** Opens the first screen again, as MainApp opens it. */
    static void restart() throws Exception {
        on(() -> {
            new MainApp().start(MainApp.getStage());
            return null;
        });
    }

    /** The portal API stand-in on the port and keystore that the build gives the program. */
    static HttpsServer startPortalApi() throws Exception {
        return startPortalApi(URI.create(MainConst.CONNECT_API_TARGET).getPort());
    }

    /** The portal API stand-in on another port (0: any free one), with the keystore that the program trusts. */
    static HttpsServer startPortalApi(int port) throws Exception {
        return PortalApiServer.start(port, Path.of(System.getProperty("javax.net.ssl.trustStore")));
    }

    /**
     * A proxy on the port of the registry's proxy setting (PROXY_SERVER, which the build sets), joining
     * each CONNECT to the port given on localhost.
     */
    static ServerSocket startProxy(int port) throws Exception {
        String setting = System.getenv("PROXY_SERVER");
        ServerSocket proxy = new ServerSocket(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    InputStream request = client.getInputStream();
                    String header = "";
                    for (int b; !header.endsWith("\r\n\r\n") && (b = request.read()) != -1;) {
                        header += (char) b;
                    }
                    Socket server = new Socket("localhost", port);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    pipe(request, server);
                    pipe(server.getInputStream(), client);
                }
            } catch (IOException e) {
                // the proxy was closed
            }
        });
        accept.setDaemon(true);
        accept.start();
        return proxy;
    }

    private static void pipe(InputStream from, Socket to) {
        Thread pipe = new Thread(() -> {
            try (to) {
                from.transferTo(to.getOutputStream());
            } catch (IOException e) {
                // the other side closed first
            }
        });
        pipe.setDaemon(true);
        pipe.start();
    }

    /** Puts a card made by stubs/make-card into the card reader stand-in. */
    static Path insertCard(String folder, String address) throws Exception {
        Path card = Path.of("target", "cards", folder);
        assertEquals(0, new ProcessBuilder("stubs/make-card", card.toString(), "見本太郎", address)
                .inheritIO().start().waitFor());
        System.setProperty("jpki.card", card.toString());
        return card;
    }

    static <T> T on(Callable<T> action) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return action.call();
        }
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Waits until the value is the one expected, for 20 seconds at most. */
    static <T> void assertSoon(T expected, Callable<T> actual) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        T value = on(actual);
        while (!Objects.equals(expected, value) && System.nanoTime() < end) {
            Thread.sleep(100);
            value = on(actual);
        }
        assertEquals(expected, value);
    }

    static Node node(String id) {
        return MainApp.getStage().getScene().lookup("#" + id);
    }

    static String text(String id) throws Exception {
        return on(() -> node(id) instanceof Labeled ? ((Labeled) node(id)).getText()
                : ((TextInputControl) node(id)).getText());
    }

    static void type(String id, String text) throws Exception {
        on(() -> {
            ((TextInputControl) node(id)).setText(text);
            return null;
        });
    }

    /** Clicks the button with the caption once it can be clicked. */
    static void click(String caption) throws Exception {
        Callable<Button> button = () -> MainApp.getStage().getScene().getRoot().lookupAll(".button").stream()
                .map(Button.class::cast).filter(b -> caption.equals(b.getText())).findFirst().orElse(null);
        assertSoon(false, () -> button.call() == null || button.call().isDisabled());
        on(() -> {
            button.call().fire();
            return null;
        });
    }
}
