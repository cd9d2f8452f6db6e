// Stand-in for ZBar's Image (its native library can't load on the JVM): a Y800 luminance frame with an optional crop.
package net.sourceforge.zbar;

public class Image {

	final int width;
	final int height;
	byte[] data;
	int cropX;
	int cropY;
	int cropWidth;
	int cropHeight;

	/**
	 * The format is not kept, and data is always read as Y800 luminance.
	 */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.cropWidth = width;
		this.cropHeight = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setCrop(int x, int y, int w, int h) {
		cropX = Math.max(0, Math.min(x, width));
		cropY = Math.max(0, Math.min(y, height));
		cropWidth = Math.max(0, Math.min(w, width - cropX));
		cropHeight = Math.max(0, Math.min(h, height - cropY));
	}
}
