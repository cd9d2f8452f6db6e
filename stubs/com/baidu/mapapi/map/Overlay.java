// Stand-in for the Baidu map SDK's Overlay (not served by any registry): something placed on a map, with its extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	Bundle extraInfo;

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
