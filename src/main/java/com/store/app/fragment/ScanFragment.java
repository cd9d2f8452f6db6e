/*
 * Reads barcodes from the camera, looks each one up with the backend and adds the found item to
 * the cashier's list. Codes arrive through handleDecode with a ZXing result, or through
 * previewCallback, which rotates each preview frame and scans the on-screen frame area with ZBar.
 * Both paths pass the scanPaused gate, so only one lookup is pending at a time. A non-empty answer
 * in onExecuteSuccess adds a count-1 GoodsListBean to CashierActivity.goodsListBeanList and
 * signals CashierActivity.handler. Each outcome schedules resumeScanDelayed, which reopens the
 * gate and calls restartCamera after 3 seconds.
 */
package com.store.app.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.store.app.activity.CashierActivity;
import com.store.app.bean.GoodsListBean;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.camera.CameraManager;
import com.store.app.utils.camera.CameraPreview;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 扫码界面
 */
public class ScanFragment extends Capture_ZxingFragment implements RequestCallback {
    private View rootView2;
    private ApiClient goodsQuery;
    private CameraManager cameraHolder;
    private FrameLayout scanContainer;
    private RelativeLayout previewContainer,scanFrameLayout;
    private ImageView scanLine;
    private boolean autoFocusEnabled = true;
    private Handler autoFocusHandler;
    private ImageScanner imageScanner;
    private Camera camera;
    private Rect scanCrop = null;
    /**
     * Gate shared by both decode paths, the Timer tasks and resumeScanDelayed; it closes when a
     * code is accepted and is written from Timer threads as well as from handlers.
     */
    private boolean scanPaused = false;
    private String scannedCode;
    private List<String> scannedCodes=new ArrayList<>();
    private static final long vibrateMillis=200;
    private LogoutUtils scanSettings ;
    /**
     * codeOne is both the lookup's request id and a resultHandler message; codeTwo is only a
     * message, sent when the lookup fails.
     */
    private final int codeOne=1, codeTwo =2;
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Both cases start a one-shot Timer task that reopens the gate after 2500 ms,
                // unless camera is null by then; codeTwo first shows a toast.
                case codeOne:
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            
                            if (null != camera) {
                                scanPaused = false;
                            }
                            this.cancel();
                        }
                    }, 2500);
                    break;
                case codeTwo:
                    Toast.makeText(getActivity(),"商品未录入", Toast.LENGTH_SHORT).show();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            
                            if (null != camera) {
                                scanPaused = false;
                            }
                            this.cancel();
                        }
                    }, 2500);
                    break;
            }
            
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsQuery = new ApiClient(this, getActivity());
        Log.v("zyl", "onCreate:ScanFragment");
    }
    
    @Override
    public void handleDecode(Result result, Bitmap arg1) {
        // Ignores empty text or a pending lookup; otherwise it stores the code and closes the gate
        // before sending the request, so later frames are dropped.
        if (!TextUtils.isEmpty(result.getText()) && !scanPaused) {
            scannedCode = result.getText();
            scanPaused = true;
            Log.v("zyl", "扫描出来的结果是:" + result);
            goodsQuery.getCashierGoodsByBarcode(codeOne,result.getText());
            
            ((Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE)).vibrate(vibrateMillis);
        }
    }
    

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the gate and re-enables the focus loop, which onPause or a pending lookup may
        // have left off.
        autoFocusEnabled=true;
        scanPaused=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        initBeepSound();
    }

    /**
     * Releases any held camera, stopping the focus loop and detaching the preview callback; with
     * camera null, the Timer tasks no longer reopen the gate.
     */
    private void initBeepSound() {

        if (null != camera) {
            autoFocusEnabled = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    private void emptyHook() {
    }

    private void openCamera() {
        if (null != camera) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        imageScanner = new ImageScanner();
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        autoFocusHandler = new Handler();
        cameraHolder = new CameraManager(getActivity());
        try {
            cameraHolder.openDriver();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "照相权限已被关闭!", Toast.LENGTH_SHORT).show();
            return;
        }
        camera = cameraHolder.getCamera();
        CameraPreview preview = new CameraPreview(getActivity(), camera, previewCallback, autoFocusCallback);
        scanContainer.addView(preview);
        // 开启扫描线动画
        TranslateAnimation animation = new TranslateAnimation(4, 0.0f, 4, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(3000);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(animation);
    }

    /**
     * Reads the status bar height by reflection on the platform's internal dimen class, returning
     * 0 if any step throws.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera1) {
            if (scanPaused)
            {
                return;
            }
                Camera.Size size = camera1.getParameters().getPreviewSize();
                // Rotates the luminance plane 90 degrees clockwise: pixel (x, y) lands at row x,
                // column height-1-y. For a 4x2 preview, (0,0) goes to index 1 and (3,1) to index
                // 6. Bytes past width*height stay zero.
                byte[] data2 = new byte[data.length];

                for (int y = 0; y < size.height; y++) {
                    for (int x = 0; x < size.width; x++)
                        data2[x * size.height + size.height - y - 1] = data[x + y * size.width];
                }

                // Swaps the dimensions on the Size object itself to match the rotated image.
                int width = size.width;
                size.width = size.height;
                size.height = width;

                // The crop is recomputed for each frame from the current layout.
                updateScanRect();

                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data2);
            barcode.setCrop(scanCrop.left, scanCrop.top, scanCrop.width(), scanCrop.height());
                int result = imageScanner.scanImage(barcode);
                String barcodeScanned = null;
                // When several symbols are found, only the last one's data is kept.
                if (result != 0) {
                    SymbolSet syms = imageScanner.getResults();
                    for (Symbol sym : syms) {
                        barcodeScanned = sym.getData();
                    }
                }
                Log.v("zyl", "barcodeScanned:" + scanPaused);
                if (!TextUtils.isEmpty(barcodeScanned) && !scanPaused) {
                    scannedCode = barcodeScanned;
                    scanPaused = true;
                    Log.v("zyl", "扫描出来的结果是:" + barcodeScanned);
                    goodsQuery.getCashierGoodsByBarcode(codeOne,barcodeScanned);
                    
                    ((Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE)).vibrate(vibrateMillis);
                }
        }
    };
    /**
     * Each completed focus posts autoFocusRunnable one second later, which focuses again while
     * autoFocusEnabled is true; clearing that flag ends the loop.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    private Runnable autoFocusRunnable = new Runnable() {
        public void run() {
            if (autoFocusEnabled)
                camera.autoFocus(autoFocusCallback);
        }
    };

    /**
     * 实时生成扫描区域的四个角的坐标
     */
    private void updateScanRect() {
        // Maps scanFrameLayout into rotated preview pixels, so resolution.y scales horizontal
        // values. With a 1920x1080 resolution, a 720x1280 container and a 600-pixel frame at (240,
        // 600), rectX = 1080*240/720 = 360, rectY = 1920*600/1280 = 900, and both sides become
        // 900.
        int previewHeight = cameraHolder.getCameraResolution().y;
        int previewWidth = cameraHolder.getCameraResolution().x;
        int[] location = new int[2];
        scanFrameLayout.getLocationInWindow(location);
        int x = location[0];
        // Measures y from below the status bar rather than from the window top.
        int y = location[1]-getStatusBarHeight();
        int width = scanFrameLayout.getWidth();
        int height = scanFrameLayout.getHeight();

        int rectX = previewHeight * x / previewContainer.getWidth();
        int rectY = previewWidth * y / previewContainer.getHeight();

        int rectWidth = previewHeight * width / previewContainer.getWidth();
        int rectHeight = previewWidth * height / previewContainer.getHeight();

        scanCrop = new Rect(rectX, rectY, rectX + rectWidth, rectY + rectHeight);
    }

    @Override
    public void onAfinalFail() {
        resumeScanDelayed();
    }

    @Override
    public void onExecuteSuccess(final int requestId, final String result, String error) {
        switch (requestId){
            case codeOne:
                try {
                     // Expects a "list" array; a parse error or missing key falls to the catch,
                     // which also resumes scanning.
                     JSONObject jsonObject= new JSONObject(result);

                    
                    // An empty list shows a toast and resumes scanning.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                    if(jsonArray.length() == 0){
                        ToastUtils.showToast(getActivity(), "商品不存在");
                        resumeScanDelayed();
                    }else{
                        
                        if (jsonArray.length()>=1) {
                            // Uses only the first row, turning its market_price and goods_name
                            // values into strings as they are.
                            JSONObject goodsRow = jsonArray.getJSONObject(0);
                            GoodsListBean templatePageBean = new GoodsListBean();
                            templatePageBean.setCount(1);
                            templatePageBean.setPrice(goodsRow.get("market_price")+"");
                            templatePageBean.setGoodsName(goodsRow.get("goods_name")+"");
                            goodsRow.getString("market_price");
                            
                            // CashierActivity.handler gets message 1 only after the add, so it
                            // sees the new entry.
                            resultHandler.sendEmptyMessage(codeOne);
                            
                            CashierActivity.goodsListBeanList.add(templatePageBean);
                            CashierActivity.handler.sendEmptyMessage(1);
                        }

                        resumeScanDelayed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resumeScanDelayed();
                }
                break;

        }
    }

    @Override
    public void onExecuteFail(int requestId, String error) {
        switch (requestId){
            case codeOne:
                resultHandler.sendEmptyMessage(codeTwo);
                resumeScanDelayed();
                break;
        }
    }

    
    /**
     * Unlike the Timer tasks, this clears scanPaused whether or not camera is set, and also
     * restarts the camera.
     */
    private void resumeScanDelayed() {
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanPaused = false;
                restartCamera();
            }
        }, 3000);
    }

}
