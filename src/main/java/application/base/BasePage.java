/*
 * Base for page controllers that keeps the MainApp given to setApp and forwards page changes to
 * it.
 */
package application.base;

import application.MainApp;

abstract public class BasePage {
	private MainApp application;

	public BasePage() {
		super();
	}

	public void setApp(MainApp application) {
		this.application = application;
	}

	/**
	 * setApp must run first; any failure, including a null application, is printed and rethrown
	 * unchecked.
	 */
	public void setPage(Class<? extends BasePage> pageClass, String fxmlName, Object... params) {
		try {
			application.setPage(pageClass, fxmlName, params);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void loadParameter(Object[] params) {

	}

}
