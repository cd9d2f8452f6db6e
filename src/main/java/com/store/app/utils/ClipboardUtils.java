/*
 * Puts content on the system clipboard as a plain-text clip, then starts another app through its
 * package-manager launch intent. Any failure is reported in a log line and a long toast.
 */
package com.store.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 剪切板工具
 *
 */
public class ClipboardUtils {
    /**
     * 复制文本到剪切板
     * 打开淘宝APP
     * @param context Activity
     * @param content 待复制的文本
     * @return 复制失败或没有安装淘宝App，则返回false
     */
    public static boolean copyAndOpenApp(Context context,String content){
        boolean result = false;
        try{
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(mClipData);
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(""));
            // Reached only when no step above threw. The clip is set before the launch, so the
            // text stays copied even when the launch fails and false is returned.
            result = true;
        }catch(Exception e){
            Log.v("", "无法打开淘宝，请检查本地是否正常安装！");
            Toast.makeText(context, "无法打开淘宝，请检查本地是否正常安装！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return result;
    }
}
