// Stand-in for ZBar's ImageScanner (its native library can't load on the JVM): decodes the cropped luminance frame with ZXing core instead.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

	private final MultiFormatReader reader = new MultiFormatReader();
	private List<Symbol> results = new ArrayList<Symbol>();

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/**
	 * Settings are ignored in this stub, unlike ZBar, which applies them to its scan.
	 */
	public void setConfig(int symbology, int config, int value) {
	}

	public int scanImage(Image image) {
		results = new ArrayList<Symbol>();
		if (image.data == null || image.cropWidth == 0 || image.cropHeight == 0) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// A scan yields at most one symbol here, while ZBar reports every barcode it finds in
			// the frame.
			results.add(new Symbol(result.getText()));
		} catch (ReaderException e) {
		} finally {
			reader.reset();
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(results);
	}
}
