/*
 * Callback for a request's outcome: success, failure, or onAfinalFail.
 */
package com.store.app.net.callback;

public interface RequestCallback {
	void onExecuteSuccess(int requestCode, String data, String message);

	void onExecuteFail(int requestCode, String message);

	void onAfinalFail();
}
