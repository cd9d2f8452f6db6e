/*
 * Scales a price string by a percentage reduction when AppConstants.balancePayFlag is "enable",
 * and otherwise returns it unchanged.
 */
package com.store.app.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 价格相关的工具类
 *
 */
public class PriceUtils {

    /**
     * 在价格上应用折扣的方法
     * @param totalPrice 总价
     * @return 折扣后的总价
     */
    public static String applyDiscount(String totalPrice){
    	Log.v("","优惠之前的价格："+totalPrice);
    	if(AppConstants.balancePayFlag.equals("enable"))
    	{
	    	if(TextUtils.isEmpty(AppConstants.shopId))
	    	{
	    		AppConstants.shopId = "0";
	    	}
	    	// shopId is read as a percentage: "5" gives 95 and a factor of "0.95", so "200"
	    	// becomes "190.00". An empty shopId is stored back as "0" for a factor of "1.00"; a
	    	// non-numeric one throws NumberFormatException.
	    	int shopId = Integer.parseInt(AppConstants.shopId);
	    	Log.v("",""+shopId);
	        int dis = (100-shopId);
	        Log.v("",""+dis);
	        String basis = NumberUtils.divideStrings(""+dis, "100");
	        Log.v("","计算出来的基数："+basis);
	        totalPrice = NumberUtils.multiplyStrings(totalPrice, basis);
    	}
        return totalPrice;
    }

}
