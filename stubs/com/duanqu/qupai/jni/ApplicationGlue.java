// Stand-in for the Qupai media SDK's ApplicationGlue (no artifact): the native glue has nothing to set up here.
package com.duanqu.qupai.jni;

import android.content.Context;

public class ApplicationGlue {

	public static void initialize(Context context) {
	}
}
