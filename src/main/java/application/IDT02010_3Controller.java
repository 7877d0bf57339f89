/*
 * Runs the password screen for an issued portal ID. The button copies both password fields on the
 * FX thread, then a background task fills a new MainForm with them and the portal ID, runs
 * PasswordSettingsProcess, and maps the result code to label text, field colours and button
 * visibility. Exit runs ExitProcess with its own MainForm. Field colours are reset only by the
 * branches that set them, so they persist until another result code changes them.
 */
package application;

import application.base.BasePage;
import application.base.ClException;
import application.process.ExitProcess;
import application.process.PasswordSettingsProcess;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

public class IDT02010_3Controller extends BasePage {
    @FXML
    private Label passwordSettingsLabel;
    @FXML
    private Label errorMessageLabel;
    @FXML
    private Button exitButton;
    @FXML
    private Button passwordSettingsButton;
    @FXML
    private PasswordField password;
    @FXML
    private PasswordField passwordConfirmation;
    @FXML
    private Label footer;
    /**
     * Set in loadParameter and read inside the task, so loadParameter must run before the button
     * is clicked.
     */
    private String portalId;

    @Override
    public void loadParameter(Object[] params) {
        footer.setText(params[0].toString());
        // params[1] is the portal ID passed on from the previous screen.
        portalId = params[1].toString();
    }

    @FXML
    private void onExitButtonClick(ActionEvent event) {
        MainForm form = new MainForm();
        ExitProcess process = new ExitProcess();
        try{
            process.start(form);
        } catch (ClException e){
            e.printStackTrace();
        }
    }

    @FXML
    private void onConfigurationButtonClick(ActionEvent event) {
        // 入力値はFXスレッドで読み取ってからタスクに渡す
        String passwordText = password.getText();
        String passwordConfirmationText = passwordConfirmation.getText();
        // A new MainForm is built per click, so no result or error message from an earlier attempt
        // carries over.
        Task task = new Task<Void>() {
            @Override
            public Void call() {
                Platform.runLater(() -> errorMessageLabel.setVisible(false));
                PasswordSettingsProcess process = new PasswordSettingsProcess();
                MainForm form = new MainForm();
                form.setPassword(passwordText);
                form.setPasswordConfirmation(passwordConfirmationText);
                form.setPortalId(portalId);
                try {
                    process.start(form);
                    // Success hides the settings button and shows exit, so the same password
                    // cannot be submitted again from this screen.
                    if (form.getResult().equals("OK")) {
                        Platform.runLater(() -> passwordSettingsLabel.setText("パスワードの設定が完了しました。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(false));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> exitButton.setVisible(true));
                        Platform.runLater(() -> passwordSettingsButton.setVisible(false));
                    } else if (form.getResult().equals("ERR1")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワードを入力してください。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #fcc"));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #FFF"));
                    } else if (form.getResult().equals("ERR2")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワード(確認)を入力してください。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #fcc"));
                    } else if (form.getResult().equals("ERR3")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワードとパスワード(確認)が異なります。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #fcc"));
                    } else if (form.getResult().equals("ERR4")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワードは半角英数字で入力してください。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #fcc"));
                    } else if (form.getResult().equals("ERR5")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワードは8文字以上で入力してください。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #fcc"));
                    } else if (form.getResult().equals("ERR6")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワードは10文字以下で入力してください。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #fcc"));
                    } else if (form.getResult().equals("ERR7")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワードは英数字を混在させてください。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> passwordConfirmation.setStyle("-fx-background-color: #FFF"));
                        Platform.runLater(() -> password.setStyle("-fx-background-color: #fcc"));
                    } else if (form.getResult().equals("ERR9")) {
                        Platform.runLater(() -> errorMessageLabel.setText("パスワードの設定が出来ませんでした。"));
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                    }
                } catch (ClException e){
                    Platform.runLater(() -> errorMessageLabel.setVisible(true));
                    Platform.runLater(() -> errorMessageLabel.setText(form.getErrorMessage()));
                }
                return null;
            }
        };
        // Unlike on the first screen, only the settings button is disabled while the task runs;
        // the cursor shows wait until it finishes.
        MainApp.getStage().getScene().getRoot().cursorProperty().bind(
                Bindings.when(task.runningProperty())
                        .then(Cursor.WAIT)
                        .otherwise(Cursor.DEFAULT));
        passwordSettingsButton.disableProperty().bind(task.runningProperty());
        Thread thread = new Thread(task);
        // A daemon thread lets the application exit even if the process is still running.
        thread.setDaemon(true);
        thread.start();
    }
}
