/*
 * Tests the password screen reached from an issued portal ID. The local portal API, the program
 * and a card with an accepted address are set up once for the class. Each test issues a fresh ID
 * and reopens the screen. The order annotations keep the test that exits the program last, since
 * nothing can run after it.
 */
package application;

import static application.Screens.assertSoon;
import static application.Screens.click;
import static application.Screens.node;
import static application.Screens.on;
import static application.Screens.text;
import static application.Screens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpsServer;

/** The job's own test ends the program, so it runs last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PasswordSettingsTest {
    /**
     * Reassigned whenever a test stops the server, and the finally blocks leave it running on the
     * configured port for later tests.
     */
    private static HttpsServer portalApi;
    private static Thread main;

    @BeforeAll
    static void start() throws Exception {
        portalApi = Screens.startPortalApi();
        main = Screens.launch();
        Screens.insertCard("mihon", "見本県見本町1-1");
    }

    /** Issues a portal ID on IDT02010 and opens IDT02010_3 for it through IDT02010_2. */
    private static void openIdt02010_3() throws Exception {
        Screens.restart();
        click("ID発行");
        assertSoon(true, () -> node("portalId") != null);
        click("パスワード設定");
        assertSoon(true, () -> node("passwordConfirmation") != null);
    }

    @Test
    @Order(1)
    void showsWhyThePasswordWasNotSet() throws Exception {
        openIdt02010_3();
        click("設定");
        assertSoon("パスワードを入力してください。", () -> text("errorMessageLabel"));
        // Besides the message, the empty password field gets a pink background.
        assertEquals("-fx-background-color: #fcc", on(() -> node("password").getStyle()));

        type("password", "abc12345");
        type("passwordConfirmation", "abc12346");
        click("設定");
        assertSoon("パスワードとパスワード(確認)が異なります。", () -> text("errorMessageLabel"));

        // With the API stopped the request can't connect. The finally block restarts the API even
        // if the assertion fails.
        portalApi.stop(0);
        try {
            type("passwordConfirmation", "abc12345");
            click("設定");
            assertSoon("ポータルIDを発行できませんでした。時間をおいて接続し直してください。\n何度も失敗する場合はお手数ですが、窓口にてIDを発行してください。",
                    () -> text("errorMessageLabel"));
        } finally {
            portalApi = Screens.startPortalApi();
        }
    }

    /** A per-protocol proxy setting in the registry holds several addresses; the first one is used. */
    @Test
    @Order(2)
    void goesThroughTheProxyWhenTheApiIsNotReachedDirectly() throws Exception {
        // Stopping the server on the configured port leaves the API reachable only on a free port
        // behind the proxy, which sends each CONNECT there. Closing the proxy in
        // try-with-resources ends its accept loop.
        portalApi.stop(0);
        HttpsServer behindProxy = Screens.startPortalApi(0);
        try (ServerSocket proxy = Screens.startProxy(behindProxy.getAddress().getPort())) {
            openIdt02010_3();
            type("password", "abc12345");
            type("passwordConfirmation", "abc12345");
            click("設定");
            assertSoon("パスワードの設定が完了しました。", () -> text("passwordSettingsLabel"));
        } finally {
            behindProxy.stop(0);
            portalApi = Screens.startPortalApi();
        }
    }

    @Test
    @Order(3)
    void setsThePasswordOfTheIssuedIdAndExits() throws Exception {
        openIdt02010_3();
        // abc12345 is eight characters of letters and digits with at least one of each, which the
        // server's rules require.
        type("password", "abc12345");
        type("passwordConfirmation", "abc12345");
        click("設定");
        assertSoon("パスワードの設定が完了しました。", () -> text("passwordSettingsLabel"));
        assertTrue(on(() -> node("exitButton").isVisible()));
        assertFalse(on(() -> node("passwordSettingsButton").isVisible()));

        click("終了");
        // main holds the thread started in start, and joining it shows that the exit ended the
        // program.
        main.join(10_000);
        assertFalse(main.isAlive());
    }
}
