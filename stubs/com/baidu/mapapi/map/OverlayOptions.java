// Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): the description of something to put on a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
