/*
 * Process whose execute does nothing, so starting it only stores the form.
 */
package application.process;

import application.MainForm;
import application.base.BaseProcess;
import application.base.ClException;

public class InitProcess extends BaseProcess<MainForm> {
	@Override
	public void execute(MainForm form) throws ClException {

	}
}
