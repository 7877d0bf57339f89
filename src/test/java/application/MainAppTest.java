/*
 * Launches the program as its main method does and checks the first screen's title, its non-empty
 * footer and its hidden error label, then that the exit button ends the thread running main.
 */
package application;

import static application.Screens.click;
import static application.Screens.node;
import static application.Screens.on;
import static application.Screens.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MainAppTest {
    @Test
    void opensOnIdt02010AndItsExitButtonEndsTheProgram() throws Exception {
        Thread main = Screens.launch();
        assertEquals("利用者ID発行", on(() -> MainApp.getStage().getTitle()));
        assertFalse(text("footer").isEmpty());
        assertFalse(on(() -> node("errorMessageLabel").isVisible()));

        click("終了");
        // Waits 10 seconds at most, so isAlive tells an ended program from a timeout.
        main.join(10_000);
        assertFalse(main.isAlive());
    }
}
