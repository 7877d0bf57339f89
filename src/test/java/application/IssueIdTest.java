/*
 * Tests issuing a portal ID from the first screen against the local portal API. The API and the
 * program start once for the class, and the first screen is reopened before each test. The card
 * classes read the system property jpki.card on every call, so a test can swap cards between
 * clicks without restarting.
 */
package application;

import static application.Screens.assertSoon;
import static application.Screens.click;
import static application.Screens.insertCard;
import static application.Screens.node;
import static application.Screens.text;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IssueIdTest {
    @BeforeAll
    static void start() throws Exception {
        Screens.startPortalApi();
        Screens.launch();
    }

    @BeforeEach
    void openIdt02010() throws Exception {
        Screens.restart();
    }

    @Test
    void issuesAPortalIdAndShowsItOnIdt02010_2() throws Exception {
        insertCard("mihon", "見本県見本町1-1");
        click("ID発行");
        // The portalId node exists only once the next screen is shown, so its text is read only
        // after that.
        assertSoon(true, () -> node("portalId") != null);
        assertTrue(text("portalId").matches("\\d{8}"), text("portalId"));
    }

    @Test
    void showsWhyNoPortalIdWasIssued() throws Exception {
        // No folder is made here, so reading the certificate fails with NoSuchFileException, which
        // the card classes report as no card in the reader.
        System.setProperty("jpki.card", "target/cards/none");
        click("ID発行");
        assertSoon("カードリーダー接続不備または、カードが挿入されていません。", () -> text("errorMessageLabel"));

        Path elsewhere = insertCard("elsewhere", "他県他市1-1");
        click("ID発行");
        assertSoon("住所が『見本県見本町』では無いため、利用できません。", () -> text("errorMessageLabel"));

        // a card file that can't be read: the library's unexpected error, first for auth.der
        Path unreadable = Files.createDirectories(Path.of("target", "cards", "unreadable-auth", "auth.der")).getParent();
        // A directory named auth.der gives an IOException other than NoSuchFileException when
        // read. sign.der is copied in so that auth.der is the only unreadable file.
        Files.copy(elsewhere.resolve("sign.der"), unreadable.resolve("sign.der"), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("jpki.card", unreadable.toString());
        click("ID発行");
        assertSoon("API内で予期しないエラーが発生しました。", () -> text("errorMessageLabel"));

        // The address is accepted here, so the failure comes from auth.der, which holds plain text
        // rather than a certificate.
        Files.writeString(insertCard("broken", "見本県見本町1-1").resolve("auth.der"), "not a certificate");
        click("ID発行");
        assertSoon("ポータルIDの発行ができませんでした。", () -> text("errorMessageLabel"));

        // then for sign.der
        unreadable = Files.createDirectories(Path.of("target", "cards", "unreadable-sign", "sign.der")).getParent();
        System.setProperty("jpki.card", unreadable.toString());
        click("ID発行");
        assertSoon("API内で予期しないエラーが発生しました。", () -> text("errorMessageLabel"));
    }
}
