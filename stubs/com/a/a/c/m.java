// Stand-in for the live recorder SDK's network-status listener (no artifact; kept under the name LiveCameraActivity imports): a() network busy, b() network free, a(int) connection status change, c() reconnect failed.
package com.a.a.c;

public interface m {
	void a();

	void b();

	void a(int events);

	boolean c();
}
