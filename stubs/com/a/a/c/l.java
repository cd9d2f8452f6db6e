// Stand-in for the live recorder SDK's record-error listener (no artifact; kept under the name LiveCameraActivity imports): a(int) error.
package com.a.a.c;

public interface l {
	void a(int errorCode);
}
