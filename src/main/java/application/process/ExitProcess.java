/*
 * Process whose execute ends the JavaFX application; the base check always passes, so starting it
 * always exits.
 */
package application.process;

import application.MainForm;
import application.base.BaseProcess;
import application.base.ClException;

import javafx.application.Platform;

public class ExitProcess extends BaseProcess<MainForm> {
	@Override
	public void execute(MainForm form) throws ClException {
		Platform.exit();
	}
}
