// Stand-in for the Hyphenate (Easemob) IM SDK interface com.hyphenate.EMCallBack.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
