/*
 * Does decimal arithmetic on numeric strings through BigDecimal. Each *Strings method maps null,
 * "" and "null" to "0", parses both operands and passes them to the BigDecimal helper for the same
 * operation. It then formats the result with the shared decimalFormat to two decimals.
 * formatThousands separately inserts comma grouping by reversing the integer part.
 */
package com.store.app.utils;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字转换相关工具类
 *
 */
public class NumberUtils {
    /**
     * Both formats are shared static instances. integerFormat has no grouping or decimals and
     * rounds half-even, so "2.5" gives "2" and "3.5" gives "4". decimalFormat is pinned to US
     * symbols, so the separator is always ".". This lets BigDecimal parse its output again, as
     * PriceUtils does when it feeds divideStrings output into multiplyStrings.
     */
    public static DecimalFormat integerFormat = new DecimalFormat("##0");
    public static DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * 保留整数
     */
    public static String formatInteger(String s){
        if(s==null||s.equals("")||s.equals("null")){
            s = "0";
        }
        // A non-numeric string makes the BigDecimal constructor throw NumberFormatException, which
        // reaches the caller.
        BigDecimal bigDecimal = new BigDecimal(s);
        return integerFormat.format(bigDecimal);
    }

    /**
     * 保留两位小数
     */
    public static String formatDecimal(String s){
        if(s==null||s.equals("")||s.equals("null")){
            s = "0";
        }
        BigDecimal bigDecimal = new BigDecimal(s);
        // Pads or rounds to exactly two places, half-even: "5" gives "5.00", "3.14159" gives
        // "3.14" and "0.125" gives "0.12".
        return decimalFormat.format(bigDecimal);
    }

    /**
     * 两数相加
     */
    public static String addStrings(String multiplicand,String multiplier){
        if(multiplicand==null||multiplicand.equals("")||multiplicand.equals("null")){
            multiplicand = "0";
        }
        if(multiplier==null||multiplier.equals("")||multiplier.equals("null")){
            multiplier = "0";
        }
        BigDecimal bigMultiplicand = new BigDecimal(multiplicand);
        BigDecimal bigMultiplier = new BigDecimal(multiplier);
        return decimalFormat.format(add(bigMultiplicand,bigMultiplier));
    }
    public static BigDecimal add(BigDecimal multiplicand, BigDecimal multiplier){
        return multiplicand.add(multiplier);
    }

    /**
     * 两数相减
     */
    public static String subtractStrings(String minuend,String subtrahened){
        if(minuend==null||minuend.equals("")||minuend.equals("null")){
            minuend = "0";
        }
        if(subtrahened==null||subtrahened.equals("")||subtrahened.equals("null")){
            subtrahened = "0";
        }
        BigDecimal bigMultiplicand = new BigDecimal(minuend);
        BigDecimal bigMultiplier = new BigDecimal(subtrahened);
        return decimalFormat.format(subtract(bigMultiplicand,bigMultiplier));
    }
    public static BigDecimal subtract(BigDecimal minuend, BigDecimal subtrahened){
        return minuend.subtract(subtrahened);
    }

    /**
     * 两数相乘
     */
    public static String multiplyStrings(String multiplicand,String multiplier){
        if(multiplicand==null||multiplicand.equals("")||multiplicand.equals("null")){
            multiplicand = "0";
        }
        if(multiplier==null||multiplier.equals("")||multiplier.equals("null")){
            multiplier = "0";
        }
        BigDecimal bigMultiplicand = new BigDecimal(multiplicand);
        BigDecimal bigMultiplier = new BigDecimal(multiplier);
        return decimalFormat.format(multiply(bigMultiplicand,bigMultiplier));
    }
    public static BigDecimal multiply(BigDecimal multiplicand, BigDecimal multiplier){
        return multiplicand.multiply(multiplier);
    }

    /**
     * 两数相除
     */
    public static String divideStrings(String dividend,String divisor){
        if(dividend==null||dividend.equals("")||dividend.equals("null")){
            dividend = "0";
        }
        if(divisor==null||divisor.equals("")||divisor.equals("null")){
            // A missing divisor becomes "0", and dividing by zero throws ArithmeticException.
            divisor = "0";
        }
        BigDecimal bigMultiplicand = new BigDecimal(dividend);
        BigDecimal bigMultiplier = new BigDecimal(divisor);
        return decimalFormat.format(divide(bigMultiplicand,bigMultiplier));
    }
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor){
        // Uses scale 2 with rounding mode 4, BigDecimal.ROUND_HALF_UP, so 1/3 gives 0.33 and 2/3
        // gives 0.67.
        return dividend.divide(divisor,2,4);
    }

    /**
     * 比较两个数字的大小
     */
    public static boolean isGreaterOrEqual(String multiplicand,String multiplier){
        if(multiplicand==null||multiplicand.equals("")||multiplicand.equals("null")){
            multiplicand = "0";
        }
        if(multiplier==null||multiplier.equals("")||multiplier.equals("null")){
            multiplier = "0";
        }
        BigDecimal bigMultiplicand = new BigDecimal(multiplicand);
        BigDecimal bigMultiplier = new BigDecimal(multiplier);
        return isGreaterOrEqual(bigMultiplicand,bigMultiplier);
    }
    /**
     * 比较两个数字的大小
     */
    public static boolean isGreater(String multiplicand,String multiplier){
        if(multiplicand==null||multiplicand.equals("")||multiplicand.equals("null")){
            multiplicand = "0";
        }
        if(multiplier==null||multiplier.equals("")||multiplier.equals("null")){
            multiplier = "0";
        }
        BigDecimal bigMultiplicand = new BigDecimal(multiplicand);
        BigDecimal bigMultiplier = new BigDecimal(multiplier);
        // compareTo ignores scale, so "2.0" against "2.00" counts as equal and returns false.
        int result = bigMultiplicand.compareTo(bigMultiplier);
        Log.v("","result:"+result);
        return result>0;
    }
    /**
     * 比较两个数字的大小
     */
    public static boolean isGreaterOrEqual(BigDecimal multiplicand,BigDecimal multiplier){
        if (multiplicand.compareTo(multiplier)>=0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 乘法运算并截取小数点后两位以前的部分
     */
    public static String multiplyAndTrim(String multiplicand,String multiplier){
        // Has no null or empty guard. The product is formatted to two decimals, then the last
        // three characters (the point and two digits) are cut: 2.5 × 3 gives "7.50" and then "7".
        // Rounding happens before the cut, so 0.999 × 1 gives "1.00" and then "1".
        BigDecimal bigMultiplicand = new BigDecimal(multiplicand);
        BigDecimal bigMultiplier = new BigDecimal(multiplier);
        String unhandledResult = decimalFormat.format(bigMultiplicand.multiply(bigMultiplier));
        String result = decimalFormat.format(bigMultiplicand.multiply(bigMultiplier)).substring(0,unhandledResult.length()-3);
        return result;

    }
    
	    /** 
	     * 把传入的数字字符串格式化为欧式格式(带千分位的数字字符串)
	     * @param pString 传入的小数整数数字字符串
	     * @return pString的千分位分割字符串
	     */
	    public static String formatThousands(String pString) {
	       String resultStr = "";
	       try {
	        String integralPart = pString;
	        String fractionalPart = "";
	        // The fraction is split off only when splitting at "." leaves exactly two parts. A
	        // null input throws here, and the catch returns it unchanged.
	        if (pString.contains(".")) {
	         String strArrays[] = pString.split("\\.");
	         if (strArrays.length == 2) {
	                 integralPart = strArrays[0];
	                 fractionalPart = "." + strArrays[1];
	           }
	        }
	
	        //整数部分翻转
	        String reverseStr = new StringBuilder(integralPart).reverse().toString();
	        //每三位添加逗号
	        String target = "";
	        // Walks the reversed integer in chunks of three, adding a comma after each full chunk
	        // and stopping at the short or empty tail. For example, "1234567" reverses to
	        // "7654321", becomes "765,432,1" and reverses back to "1,234,567".
	        for(int i=0;i<reverseStr.length();i++){
	                       if (i * 3 + 3 > reverseStr.length()) {
	                           target += reverseStr.substring(i * 3, reverseStr.length());
	                           break;
	                           }
	                       target += reverseStr.substring(i * 3, i * 3 + 3) + ",";
	        } 
	        //去掉多余的“,”
	        if(target.endsWith(",")){
	         // A digit count that is a multiple of three leaves a trailing comma, as "654321"
	         // becomes "654,321,".
	         target = target.substring(0, target.length()-1);
	        }
	        target = new StringBuilder(target).reverse().toString()+fractionalPart;
	        resultStr = target;
	        //对不满足分割数的数字（如1位，2位数字）进行特殊处理，去掉首位的逗号
	        if(resultStr.startsWith("-,")){
	               // A negative number whose digits fill whole chunks reverses with a comma after
	               // the sign: "-123" becomes "-,123" and is cut back to "-123".
	               resultStr = "-"+resultStr.substring(2, resultStr.length());
	        }
	       } catch (Exception e) {
	        resultStr = pString;
	       }
	       
	       return resultStr;
	    } 

	    
}
