package com.store.app.activity;

import android.support.v4.app.Fragment;

/**
 * 扫一扫
 */
public class ScanFragmentLiangzi extends Fragment{
	
}
