/*
 * Displays the portal ID issued on the first screen and passes it on to the password screen.
 */
package application;

import application.base.BasePage;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class IDT02010_2Controller extends BasePage {
    @FXML
    private TextField portalId;
    @FXML
    private Label footer;

    /**
     * params[0] is the footer text and params[1] the portal ID.
     */
    @Override
    public void loadParameter(Object[] params) {
        footer.setText(params[0].toString());
        portalId.setText(params[1].toString());
    }

    @FXML
    private void onPasswordSettingsButtonClick(ActionEvent event) {
        // The ID is read back from the text field and sent as params[1].
        setPage(IDT02010_3Controller.class, "IDT02010_3.fxml", "© 2017 Sample Town / Example Systems Inc.", portalId.getText());
    }
}
