// Stand-in for the live recorder SDK's record-status listener (no artifact; kept under the name LiveCameraActivity imports): a() device attached, a(int) attach failed, b() session attached, c() session detached, d() device detached, e() illegal output resolution.
package com.a.a.c;

public interface n {
	void a();

	void a(int error);

	void b();

	void c();

	void d();

	void e();
}
