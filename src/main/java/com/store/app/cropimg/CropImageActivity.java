/*
 * Decodes the incoming image at a reduced size, cuts the centred square once and shows it
 * full-width above a cancel and a confirm button. Confirm writes that same square as a JPEG into
 * the app's cache directory and returns its absolute path. Cancel, a failed decode and a failed
 * write all end with RESULT_CANCELED, so the caller only reads the extra on RESULT_OK.
 */
package com.store.app.cropimg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Crops the picture at extra "path" to its centre square and returns the new file's path in
 * extra "path" with RESULT_OK.
 */
public class CropImageActivity extends Activity {

	/**
	 * The upper bound on each side after sampling; decode keeps doubling the sample size until
	 * both sides fit.
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * Built once in onCreate and reused by save, so the saved file is exactly what was shown.
	 */
	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap source = decode(getIntent().getStringExtra("path"));
		// decode gives null when the extra is missing or the file cannot be decoded, and the
		// activity then ends before any view is built.
		if (source == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Example: 1000x750 gives side 750, an x offset of (1000-750)/2 = 125 and a y offset of 0,
		// so the middle 750x750 is kept.
		int side = Math.min(source.getWidth(), source.getHeight());
		square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(square);
		// A height of 0 with weight 1 lets the image take all the space left above the button row.
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		buttons.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel);
		buttons.addView(confirm);
		root.addView(buttons);
		setContentView(root);
	}

	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 4000x3000 tries sample 1 (4000), then 2 (2000), then 4 (1000 and 750), so it
		// stops at 4. If the bounds pass fails, the sizes are -1 and the sample stays 1.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		// The timestamp in the name keeps a new crop from overwriting an earlier result.
		File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// Quality 90 of 100; try-with-resources closes the stream whether or not the write
			// fails.
			square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		} catch (IOException e) {
			Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", out.getAbsolutePath()));
		finish();
	}
}
