// Stand-in for ZBar's Config (its native library can't load on the JVM): scanner setting ids.
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 256;
	public static final int Y_DENSITY = 257;
}
