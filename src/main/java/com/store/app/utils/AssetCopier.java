/*
 * Copies bundled assets onto device storage. copyAssets lists an asset path and treats a non-empty
 * listing as a directory, recursing into each child; otherwise it streams that one asset into the
 * File at dir. makeDirs creates a path level by level under the external storage root.
 * copyAssetFile is a standalone copy of one asset into new_path/new_name.
 */
package com.store.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset拷贝工具
 */
public class AssetCopier {
  Context context;

  public AssetCopier(Context ctx) {
    this.context = ctx;
  }

  /**
   * Children are joined by plain concatenation, so a trailing "/" on assetDir and dir supplies the
   * separator: "fonts/" plus "a.ttf" gives "fonts/a.ttf".
   */
  public void copyAssets(String assetDir, String dir) {
    String[] files;
    try {
      // A file yields an empty listing, which sends it to the copy branch below.
      files = this.context.getAssets().list(assetDir);
    } catch (IOException e1) {
      e1.printStackTrace();
      return;
    }
    if (files.length > 0) { // 如果是目录
      makeDirs(assetDir);
      for (String file : files) {// 递归
        copyAssets(assetDir + "" + file, dir + "" + file);
      }
    } else { // 如果是文件
      InputStream in = null;
      FileOutputStream out = null;
      try {
        File f = new File(dir);
        // Keeps the asset path up to and including its last "/", so "a/b/c.txt" yields "a/b/" for
        // makeDirs.
        makeDirs(assetDir.substring(0, assetDir.lastIndexOf("/") + 1));
        // An existing target is never overwritten; out then stays null and the flush below is
        // skipped.
        if (!f.exists()) {
          f.createNewFile();
          in = this.context.getAssets().open(assetDir);
          out = new FileOutputStream(f);
          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
          }
        }
        if (out != null) {
          out.flush();
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          if (out != null) {
            out.close();
          }
          if (in != null) {
            in.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * split drops trailing empty strings, so "a/b/" gives [a, b] and the loop makes root/a and then
   * root/a/b, with one mkdir per level.
   */
  public void makeDirs(String dirs) {
    String[] pathArr = dirs.split("/");
    String tempPath = Environment.getExternalStorageDirectory().toString();
    int i = 0;
    while (i < pathArr.length) {
      tempPath = tempPath + "/" + pathArr[i];
      File temp = new File(tempPath);
      if (temp.exists()) {
        i++;
      } else {
        temp.mkdir();
        i++;
      }
    }
  }

  /**
   * 从assets目录中复制某文件内容
   */
  public static void copyAssetFile(Context context, String assets_name, String new_path, String new_name) {
    InputStream is = null;
    FileOutputStream fos = null;
    int bytesRead = 0;
    byte[] buffer = new byte[7 * 1024];
    String out_path = new_path + "/" + new_name;
    File file = new File(new_path);
    // A single mkdir creates only the last level of new_path. An existing output file is left
    // untouched, and exceptions during the copy are printed rather than thrown.
    if (!file.exists()) {
      file.mkdir();
    }
    try {
      File file2 = new File(out_path);
      if (!file2.exists()) {
        is = context.getResources().getAssets().open(assets_name);
        fos = new FileOutputStream(out_path);
        while ((bytesRead = is.read(buffer)) > 0) {
          fos.write(buffer, 0, bytesRead);
        }
        fos.close();
        is.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
