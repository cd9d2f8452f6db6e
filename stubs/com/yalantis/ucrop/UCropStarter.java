// Stand-in for the app-side UCropStarter helper that lived in uCrop's package (not part of the uCrop artifact): opens uCrop's crop screen with a fixed aspect ratio.
package com.yalantis.ucrop;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

public class UCropStarter {

	public static void start(Uri source, Activity activity, int aspectX, int aspectY) {
		Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
		UCrop.of(source, destination).withAspectRatio(aspectX, aspectY).start(activity);
	}
}
