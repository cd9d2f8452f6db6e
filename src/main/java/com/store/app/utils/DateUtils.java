/*
 * Converts between date strings and Date values with SimpleDateFormat, creating a new formatter in
 * every call. Most helpers catch parse failures, print them and return null, and map null input to
 * "" or null. The month and offset helpers parse a string with a given pattern, shift it with
 * Calendar, and format it back with the same pattern. daysBetween reuses parseDate with
 * datePattern.
 */
package com.store.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils{

    //日期格式
    public static String monthPattern = "yyyy-MM";
    /**
     * These pattern fields are public and mutable. daysBetween reads datePattern at call time, so
     * reassigning it changes how that method parses.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "";
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String timestampPattern = "";

    /**
     * Returns "" for null input and null when parsing or formatting throws. For example, a
     * yyyy-MM-dd string converted to yyyy-MM keeps only its year and month.
     */
    public static String convertDateFormat(String datetimeString, String sourcePattern, String readyPattern){
        String formattedDateTime=null;
        try{
            if (datetimeString==null)
                formattedDateTime= "";
            else{
                SimpleDateFormat sdf=new SimpleDateFormat(sourcePattern);
                Date date= sdf.parse(datetimeString);
                sdf=new SimpleDateFormat(readyPattern);
                formattedDateTime = sdf.format(date);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return formattedDateTime;
    }
    
    /**
     * 一定格式的日期转化成字符串
     */
    public static String formatDate(Date date, String pattern){
        String formattedDateTime=null;
        try{
            if (date==null)
                formattedDateTime = "";
            else{
                SimpleDateFormat sdf=new SimpleDateFormat(pattern);
                formattedDateTime = sdf.format(date);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return formattedDateTime;
    }

    /**
     * 字符串转化成一定格式的日期
     */
    public static Date parseDate(String datetimeString, String pattern){
        Date date = null;
        try{
            if (datetimeString!=null && !datetimeString.equals("")){
                SimpleDateFormat sdf=new SimpleDateFormat(pattern);
                date = sdf.parse(datetimeString);
            }
        }catch(ParseException e){
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 自动识别时间格式  字符串转化成一定格式的日期
     */
    public static Date parseDate(String datetimeString){
        Date date = null;
        try{
            if (datetimeString!=null && datetimeString.trim().length()!=0 && !datetimeString.trim().toLowerCase().equals("null")){
            	datetimeString = datetimeString.trim();
            	if(datetimeString.length() == 19){
            		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            		date = sdf.parse(datetimeString);
            	}
            	if(datetimeString.length() == 23)
            	{
            		SimpleDateFormat sdf=new SimpleDateFormat("");
            		date = sdf.parse(datetimeString);
            	}
            	if(datetimeString.length()==10)
            	{
            		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            		date = sdf.parse(datetimeString);
            	}
            	
            }
        }catch(ParseException e){
            e.printStackTrace();
        }
        return date;
    }
    

    /**
     * 获得当前时间字符串
     */
    public static String now() {
        Date date= Calendar.getInstance().getTime();
        SimpleDateFormat sdf=new SimpleDateFormat("");
        return sdf.format(date);
    }

    /**
     * 获得yyyy-MM-dd HH:mm:ss 时间字符串
     */
    public static String currentDateTime() {
        Date date= Calendar.getInstance().getTime();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 获得当前年-月-日格式的字符串  yyyy-MM-dd
     */
    public static String currentDate() {
        Date date= Calendar.getInstance().getTime();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 获得当前月的字符串  yyyy-MM
     */
    public static String currentMonth() {
        Date date= Calendar.getInstance().getTime();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM");
        return sdf.format(date);
    }
    
    /**
     * 格式化 现在 某种格式
     */
    public static String formatNow(String pattern){
    	
    	Calendar now = Calendar.getInstance();
    	
    	SimpleDateFormat format = new SimpleDateFormat(pattern);
    	return format.format(now.getTime());
    }

    /**
     * 根据某时间返回所在月份第一天
     * @param pattern 日期格式
     * @param datetime  格式同pattern
     * @return 格式同pattern
     */
    public static String firstDayOfMonth(String pattern,String datetime){
        String firstDay = null;
        try{
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Calendar cal = Calendar.getInstance();
            Date date = format.parse(datetime);
            cal.setTime(date);
            cal.add(Calendar.DATE, 1-cal.get(Calendar.DAY_OF_MONTH)); //获取当月第一天
            firstDay = format.format(cal.getTime());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return firstDay;
    }

    /**
     * 根据某时间返回所在月份最后一天
     * @param pattern 日期格式
     * @param datetime 格式同pattern
     * @return  格式同pattern
     */
    public static String lastDayOfMonth(String pattern, String datetime){
        String lastDay = null;
        try{
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Calendar cal = Calendar.getInstance();
            Date date = format.parse(datetime);
            cal.setTime(date);
            // Adding a month and then subtracting the new day of month lands on the last day of
            // the original month: the 15th moves to the 15th of the next month, then back 15 days.
            // Calendar clamps the 31st to a shorter month's last day, so that case also ends
            // correctly.
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_MONTH)); //获取当月最后一天
            lastDay = format.format(cal.getTime());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return lastDay;
    }

    /**
     * 计算相隔一定间距的日期
     * @param date 日期字符串
     * @param datePattern 日期格式
     * @param field 计算的项：2月，3日，4小时，5分钟，6毫秒，其他为年
     * @param value 相隔一定的间距
     * @return 格式同datePattern
     */
    public static String addToDate(String date,String datePattern, int field,int value){
        String futureDate =null;
        try{
            SimpleDateFormat format = new SimpleDateFormat(datePattern);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(date));
            int calendarField = Calendar.YEAR;
            switch (field){
                case 2:
                    calendarField = Calendar.MONTH;
                    break;
                case 3:
                    calendarField = Calendar.DAY_OF_YEAR;
                    break;
                case 4:
                    calendarField = Calendar.HOUR_OF_DAY;
                    break;
                case 5:
                    calendarField = Calendar.MINUTE;
                    break;
                case 6:
                    calendarField = Calendar.MILLISECOND;
                    break;
                default:
                    break;
            }
            cal.add(calendarField, value);
            futureDate =  format.format(cal.getTime());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return futureDate;
    }
    /**
     * 秒转化为小时：分钟：秒
     * @param second 秒数
     * @return String格式的时间字符串
     */
    public static String formatSeconds(String second)
    {
        // Non-numeric input throws NumberFormatException, which is not caught. Each nonzero part
        // is printed without padding and each zero part as "00": 3725 gives "1:2:5", 60 gives
        // "00:1:00", and a negative count gives "00:00:00".
        Integer time_main = Integer.parseInt(second);
        String returnType = "";
        if(time_main/3600 >0)
        {
            returnType = returnType + time_main/3600+":";
            time_main = time_main%3600;
        }else{
            returnType = returnType + "00:";
        }
        if(time_main/60 > 0)
        {
            returnType = returnType + time_main/60 +":";
            time_main = time_main%60;
        }else{
            returnType = returnType + "00:";
        }
        if(time_main>0)
        {
            returnType = returnType +  time_main;
        }else{
            returnType = returnType + "00";
        }
        return returnType;
    }
    /**
     * 计算两个日期之间相差的天数
     * @param datetime1 格式同datePattern
     * @param datetime2 格式同datePattern
     * @return 相差的天数
     */
    public static String daysBetween(String datetime1, String datetime2) {
        Date fromDate = parseDate(datetime1,datePattern);
        Date toDate = parseDate(datetime2,datePattern);
        // An empty or unparseable string leaves a null Date, so getTime throws
        // NullPointerException here.
        long from = fromDate.getTime();
        long to = toDate.getTime();
        long diffInMillis = from < to ? to - from : from- to; 
        // Takes the absolute gap and divides it by 86,400,000 ms, truncating, so dates 36 hours
        // apart give "1"; the order of the arguments does not matter.
        long diffInDays = diffInMillis / (24 * 60 * 60 * 1000);
        return diffInDays+"";
    }
}
