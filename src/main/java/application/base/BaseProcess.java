package application.base;

import application.MainForm;

// 「BaseProcess」クラス - クラス・メソッドを抽象化
public abstract class BaseProcess<Form extends BaseForm> {
	protected MainForm form;

	public boolean check(MainForm form) throws ClException {
		return true;
	}

	public abstract void execute(MainForm form) throws ClException;

	/**
	 * Runs execute only when check passes; ClException and any other Exception are wrapped in a new
	 * ClException.
	 */
	public void start(MainForm form ) throws ClException{
		this.form = form;
		try {
			// チェックをクリアするか否かの判断
			if (check(form)) {
				execute(form);

			}
		} catch (Exception e) {
			// ClExceptionもその他の例外も、ClExceptionとして通知する
			throw new ClException(e);
		}
	}

}
