// Stand-in for the live recorder SDK's recorder factory (no artifact; kept under the name LiveCameraActivity imports): a() creates a recorder.
package com.a.a.c;

public class h {

	public static f a() {
		return new f();
	}
}
