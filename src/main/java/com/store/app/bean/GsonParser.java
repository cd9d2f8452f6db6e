/*
 * Keeps one shared Gson behind a lazily created singleton and uses it to turn JSON text into beans
 * and beans back into JSON. The Gson is built only inside getInstance, so the parsing methods
 * depend on being reached through that call.
 */
package com.store.app.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * @注释：
 * 解析工具类
 */
public class GsonParser {
    private static GsonParser gsonParser = null;
    private static Gson gson = null;

    private GsonParser() {

    }

    public static GsonParser getInstance() {
        if (gsonParser == null) {
            gsonParser = new GsonParser();
            gson = new Gson();
        }
        return gsonParser;
    }


    /**
     * 根据json  自动解析成对应的bean
     */
    public <T> T getBean(String json, Class<T> clz) throws Exception {
        T t = null;
        try {
            t = gson.fromJson(json, clz);
        } catch (Exception e) {
            Log.d("errorInfo", "-->" + e.toString());
            // Any Gson failure is logged and then rethrown as a checked Exception with a fixed
            // message, keeping the original as its cause.
            throw new Exception("数据解析异常", e);
        }
        return t;
    }

    public  <T> T fromJson(String json,TypeToken<T> typeToken) throws Exception{
        T t = null;
        // Null or empty input returns null without calling Gson.
        if (json == null || "".equals(json)) {
            return t;
        }
        try{
            t = gson.fromJson(json,typeToken.getType());
        }catch(Exception e){
            throw new Exception("数据解析异常",e);
        }
        return t;
    }


    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

}
