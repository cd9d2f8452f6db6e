// Stand-in for ZBar's Symbol (its native library can't load on the JVM): one decoded barcode.
package net.sourceforge.zbar;

public class Symbol {

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
