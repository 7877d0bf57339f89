/*
 * Runs the first screen of the ID issue flow. The issue button hands a shared MainForm to
 * IssueIdProcess on a background thread, then turns the result code left in that form into either
 * a move to the portal ID screen or an error message. While that task runs, the window shows a
 * wait cursor and both buttons are disabled.
 */
package application;

import application.base.BasePage;
import application.base.ClException;
import application.process.ExitProcess;
import application.process.IssueIdProcess;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class IDT02010Controller extends BasePage {
    /**
     * The same instance is passed to every issue run, and its result code, portal ID and error
     * message are read back after the process returns.
     */
    private MainForm form = new MainForm();
    @FXML
    private Label errorMessageLabel;
    @FXML
    private Label footer;
    @FXML
    private Button issueIdButton;
    @FXML
    private Button exitButton;

    /**
     * params[0] is the footer text; it must be present, since indexing an empty array throws.
     */
    @Override
    public void loadParameter(Object[] params) {
        footer.setText(params[0].toString());
    }

    /**
     * Uses a fresh MainForm; a ClException is only printed, so the screen stays as it was.
     */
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
    private void onIssueIdButtonClick(ActionEvent event) throws ClException {
        // The body runs off the FX thread, so every label or page change is posted through
        // Platform.runLater rather than done directly.
        Task task = new Task<Void>() {
            @Override
            public Void call() {
                try{
                    Platform.runLater(() -> errorMessageLabel.setVisible(false));
                    new IssueIdProcess().start(form);
                    if(form.getResult().equals(MainConst.RESPONSE_RESULT_0)) {
                        // On success the footer and the issued portal ID become params[0] and
                        // params[1] of the next screen.
                        Platform.runLater(() -> setPage(IDT02010_2Controller.class, "IDT02010_2.fxml", "© 2017 Sample Town / Example Systems Inc.", form.getPortalId()));
                    } else if(form.getResult().equals(MainConst.RESPONSE_RESULT_897)) {
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> errorMessageLabel.setText("アプリのバージョンが異なります。最新版を入手してください。"));
                    } else if(form.getResult().equals(MainConst.RESPONSE_RESULT_898)) {
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> errorMessageLabel.setText("住所が『見本県見本町』では無いため、利用できません。"));
                    } else if(form.getResult().equals(MainConst.RESPONSE_RESULT_899)) {
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> errorMessageLabel.setText("ポータルIDの発行ができませんでした。"));
                    } else {
                        Platform.runLater(() -> errorMessageLabel.setVisible(true));
                        Platform.runLater(() -> errorMessageLabel.setText("マイナンバーカードの照合に失敗しました。エラーコード:" + form.getResult()));
                    }
                } catch (ClException e){
                    Platform.runLater(() -> errorMessageLabel.setVisible(true));
                    Platform.runLater(() -> errorMessageLabel.setText(form.getErrorMessage()));
                }
                return null;
            }
        };
        // Binding to runningProperty sets the wait cursor and disables the buttons only for the
        // task's lifetime, so a second issue run cannot start on the shared form meanwhile.
        MainApp.getStage().getScene().getRoot().cursorProperty().bind(
                Bindings.when(task.runningProperty())
                        .then(Cursor.WAIT)
                        .otherwise(Cursor.DEFAULT));
        issueIdButton.disableProperty().bind(task.runningProperty());
        exitButton.disableProperty().bind(task.runningProperty());
        Thread thread = new Thread(task);
        // As a daemon, an unfinished task does not keep the JVM alive once the window closes.
        thread.setDaemon(true);
        thread.start();
    }
}
