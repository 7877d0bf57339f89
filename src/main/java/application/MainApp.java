/*
 * Starts the JavaFX application and switches screens. start stores the stage statically and shows
 * the first screen, and each controller calls setPage to replace the scene on that same stage.
 */
package application;

import application.base.BasePage;

import java.io.InputStream;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {
    /**
     * Set once in start and read by controllers through getStage to bind the root cursor.
     */
    private static Stage stage;

    public static Stage getStage() {
        return stage;
    }

    public void start(Stage stage) throws Exception {
        MainApp.stage = stage;
        setPage(IDT02010Controller.class, "IDT02010.fxml", "© 2017 Sample Town / Example Systems Inc.");
    }

    public static void main(String[] args) {
        launch(args);
    }

    public void setPage(Class<?> controller, String fxmlPath, Object... parameters) throws Exception {
        FXMLLoader loader = new FXMLLoader();
        Scene scene;
        try (InputStream fxml = controller.getResourceAsStream(fxmlPath)) {
            scene = new Scene(loader.load(fxml));
        }
        BasePage page = loader.getController();
        // setApp comes before loadParameter so the page can already call setPage.
        page.setApp(this);
        page.loadParameter(parameters);
        stage.setResizable(false);
        stage.setTitle("利用者ID発行");
        stage.setScene(scene);
        stage.show();
    }
}
