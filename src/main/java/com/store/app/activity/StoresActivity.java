/*
 * Lets a store owner view and edit the store profile. The values cached in StoreInfoLoader are
 * shown first. A details request (type 2) to ApiClient then refills the pictures and service icons
 * through refreshUI. Tapping the head, street-view or one of the four room pictures opens a
 * gallery-or-camera chooser; the image goes through a crop screen and is uploaded (type 4), and
 * the returned doc id is kept for the slot chosen by picSourceType. Service icons toggle ids in
 * serviceIds, a Baidu location fix replaces the coordinates, and submitStore sends everything in
 * one update (type 1). Server replies arrive in onExecuteSuccess keyed by that type number, and
 * view updates from background work go through messageHandler.
 */
package com.store.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.zxing.WriterException;
import com.google.gson.Gson;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.hyphenate.easeui.widget.CircleImageView;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.ServiceIconAdapter;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.ServiceUpdateBean;
import com.store.app.bean.StoresDetailsBean;
import com.store.app.bean.StoresPicBean;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.location.LocationHelper;
import com.store.app.location.MultipartEntity;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.BitmapUtils;
import com.zxing.decoding.QrCodeEncoder;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class StoresActivity extends BaseActivity implements View.OnClickListener,RequestCallback{
    /**
     * Request code for the gallery picker; onActivityResult passes its result on to the crop
     * screen instead of using it directly.
     */
    private static final int REQUEST_PICK_IMAGE = 5;
    /**
     * Request code for the camera intent; the photo is written to SCREENSHOT_DIR under
     * capturedImageName and read back from there.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 6;
    private static final int REQUEST_CODE_SPARE = 7;
    /**
     * messageHandler codes for the upload result; the success case reads bitmapBean and
     * pendingPicIndex, so both must be set before it is posted.
     */
    private static final int MSG_UPLOAD_SUCCESS = 20; //上传图片成功
    private static final int MSG_UPLOAD_FAILED = 21; //上传图片失败

    /**
     * Street-view picture; it stays hidden until an image actually loads or is uploaded, and is
     * shown together with neighborMaskLayout.
     */
    private ImageView neighborImage;
    private TextView nameText;
    private TextView siteText;
    private TextView personageNameText;
    private TextView phoneText;
    /**
     * Description editor; submitStore sends its text and also copies it back into
     * StoreInfoLoader.storeDesc.
     */
    private EditText aboutEdit;

    private LinearLayout helperLayout; // 帮助中心
    /**
     * Shared by showDialog and getPic: getPic builds a new chooser only when this is null or not
     * showing, so an open QR dialog stops the picture chooser from opening.
     */
    Dialog dialog;

    private CircleImageView headImage;
    private ImageView roomOneImage;
    private ImageView roomTwoImage;
    private ImageView roomThreeImage;
    private ImageView roomFourImage;

    /**
     * Tapping this layer starts a location fix when the app-op check passes, otherwise it shows
     * the settings prompt.
     */
    private RelativeLayout locationMaskLayout;
    private RelativeLayout neighborMaskLayout;

    /**
     * Created anew by each submitStore and dismissed by the handler and the failure callbacks;
     * their null check covers a failure that arrives before any submit.
     */
    private ProgressDialog progressDialog;
    private LinearLayout vistaLayout;
    private TextView submitButton;

    // -----定位相关-----------------------
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private LocationClient locationClient = null;
    /**
     * Location helper owned by the application object; initViews registers locationListener on it
     * and onDestroy must unregister and stop it, since the anonymous listener holds a reference to
     * this activity.
     */
    private LocationHelper locationService;

    /**
     * Marker bitmap created once in initViews and reused for every marker that showLocationOnMap
     * adds.
     */
    private BitmapDescriptor markerIcon;
    private String selectedPicPath;
    private String noteText = "";
    /**
     * Built in loadData with this activity as callback; each request passes a type number (1
     * update, 2 details, 3 doc path, 4 upload) that comes back in onExecuteSuccess and picks the
     * branch there.
     */
    private ApiClient storePresenter;
    /**
     * Parsed from the type 2 reply; refreshUI and applyServiceIcons read it, so they may run only
     * after that parse.
     */
    private StoresDetailsBean storesDetails;
    /**
     * Text shown by handler case 3.
     */
    private String toastMessage;
    private boolean uploading = false;

    //----图片相关---------------------
    private Bitmap bitmap;
    /**
     * URL that handler case 9 loads into the street-view picture.
     */
    private String pendingNeighborUrl = null;
    private String pendingText = "";
    /**
     * Bitmap last drawn for an upload; the success handler replaces it with bitmapBean's bitmap
     * before drawing it into the slot given by pendingPicIndex.
     */
    private Bitmap pendingBitmap;

    //-----服务相关---------------------------
    private ServiceIconAdapter picAdapter;


    private LinearLayout vistaLayoutHolder;
    private DatabaseHelper serviceHolder;

    private DatabaseDao auxHolder;
    private String distanceText = "200米";
    private String priceText = "0元";

    /**
     * Coordinates kept as text; showStoreInfo takes them from StoreInfoLoader, each location fix
     * replaces them, and submitStore sends them unchanged.
     */
    private String latitudeText = "";
    private String longitudeText = "";

    /**
     * Local member-record store created in onCreate; the type 3 branch and refreshUI save the head
     * picture path or URL into it under the stored im_user_id.
     */
    private DBHelper_hy dbHelper = null;
    private recordBean_hy recordBean = null;

    /**
     * The handler is built while the activity is constructed, so it runs on that thread; upload
     * threads and network callbacks post here instead of touching views themselves. Codes 2, 3 and
     * 4 also close the submit spinner before their toast.
     */
    @SuppressLint("NewApi")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(StoresActivity.this, "请检查本地网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(StoresActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(StoresActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Code 4 is posted after a successful update (type 1), so the screen closes
                    // once the server has accepted the changes.
                    finish();
                    break;
                // The street-view picture and its mask become visible only in onLoadingComplete,
                // so a failed load leaves both hidden.
                case 9:
                    ImageLoader.getInstance().displayImage((pendingNeighborUrl), neighborImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            neighborImage.setVisibility(View.VISIBLE);
                            neighborMaskLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    break;
                case MSG_UPLOAD_SUCCESS: // 图片上传成功
                    // bitmapBean was filled in onActivityResult from the cropped file, and
                    // pendingPicIndex was copied from picSourceType at the same moment; index 0 is
                    // the head, 1 the street view, 2 to 5 the four room pictures.
                    pendingBitmap = bitmapBean.getBitmap();
                    if (pendingBitmap != null) {
                        if (pendingPicIndex == 0) {
                            headImage.setImageBitmap(pendingBitmap);
                        } else if (pendingPicIndex == 1) {
                            neighborImage.setVisibility(View.VISIBLE);
                            neighborImage.setImageBitmap(pendingBitmap);
                            neighborMaskLayout.setVisibility(View.VISIBLE);
                        } else if (pendingPicIndex == 2) {
                            roomOneImage.setImageBitmap(pendingBitmap);
                        } else if (pendingPicIndex == 3) {
                            roomTwoImage.setImageBitmap(pendingBitmap);
                        } else if (pendingPicIndex == 4) {
                            roomThreeImage.setImageBitmap(pendingBitmap);
                        } else if (pendingPicIndex == 5) {
                            roomFourImage.setImageBitmap(pendingBitmap);
                        }
                    }
                    break;
                case MSG_UPLOAD_FAILED: // 图片上传失败
                    ToastUtils.showToast(StoresActivity.this, "上传图片失败！", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    /**
     * Shows the values cached in StoreInfoLoader at once, then asks for the full details with type
     * 2; that reply fills storesDetails and runs refreshUI, which overwrites the pictures and
     * services. It needs initViews to have run, because showStoreInfo writes into the views and
     * the map.
     */
    private void loadData() {
        storePresenter = new ApiClient(this);
        if (!TextUtils.isEmpty(StoreInfoLoader.neighborPicPath)) {
            Log.v("zyl", "Stores.neighbor_pic_path:" + StoreInfoLoader.neighborPicPath);
            uploading = false;
        }


        showStoreInfo();

        storePresenter.getStoreDetail(2);
    }

    /**
     * Copies the cached name, address, contact and phone into their views, the description when
     * there is one, and centres the map on the cached coordinates when both are present and
     * usable.
     */
    private void showStoreInfo() {
        nameText.setText(StoreInfoLoader.storesName);
        siteText.setText(StoreInfoLoader.address);
        personageNameText.setText(StoreInfoLoader.contactPerson);
        phoneText.setText(StoreInfoLoader.contactTel);


        // An empty cached description keeps whatever the editor already holds instead of clearing
        // it.
        if (!TextUtils.isEmpty(StoreInfoLoader.storeDesc)) {
            aboutEdit.setText(StoreInfoLoader.storeDesc);
        }

        // 显示地图
        latitudeText = StoreInfoLoader.latitude;
        longitudeText = StoreInfoLoader.longitude;

        if (!TextUtils.isEmpty(latitudeText) && !TextUtils.isEmpty(longitudeText)) {
            // Coordinates whose text equals "4.9E-324", the printed form of Double.MIN_VALUE, are
            // skipped and leave the map hidden; locationListener makes the same test on live
            // fixes.
            if (!latitudeText.equals("4.9E-324") && !longitudeText.equals("4.9E-324")) {
                try {
                    showLocationOnMap(Double.parseDouble(latitudeText), Double.parseDouble(longitudeText));
                    // The map is made visible only after showLocationOnMap returns, so text that
                    // Double.parseDouble rejects throws into the empty catch and the map stays
                    // hidden.
                    mapView.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        }
    }
    private Resources resources;
    /**
     * Looks up every view, wires the click handlers and the location listener, and creates the
     * four empty room slots in storesPics. It must run before loadData and before any details
     * reply, since both use these fields.
     */
    private void initViews() {
        resources = getResources();
        neighborImage = ((ImageView) findViewById(R.id.vistaimg));
        nameText = (TextView) findViewById(R.id.name);
        siteText = (TextView) findViewById(R.id.site);
        personageNameText = (TextView) findViewById(R.id.personage_name);
        phoneText = (TextView) findViewById(R.id.phone);
        aboutEdit = (EditText) findViewById(R.id.et_about);

        (findViewById(R.id.retreat)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        helperLayout = (LinearLayout) findViewById(R.id.ll_my_helper);
        helperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoresActivity.this, ContactHelperActivity.class);
                startActivity(intent);
            }
        });

        (findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitStore();
            }
        });

        neighborMaskLayout = (RelativeLayout) findViewById(R.id.rl_zhezhao);
        locationMaskLayout = ((RelativeLayout) findViewById(R.id.rl_zhezhao2));
        locationMaskLayout.setOnClickListener(this);
        vistaLayout = ((LinearLayout) findViewById(R.id.vista));
        vistaLayout.setOnClickListener(this);

        submitButton = ((TextView) findViewById(R.id.submit));
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitStore();
            }
        });

        mapView = ((MapView) findViewById(R.id.bmapview));
        baiduMap = mapView.getMap();
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.local);
        // The helper is read from the application object cast to LocationApplication, so the app's
        // Application class must be that type or this cast throws.
        locationService = ((LocationApplication) getApplication()).locationService;
        locationService.registerListener(locationListener);
        locationService.setOption(locationService.getDefaultOption());


        mapView.showZoomControls(false);

        // One slot per room picture, indexed 0 to 3; the type 2 reply fills them by position and
        // refreshUI reads each one, so the list must hold these four slots before details arrive.
        storesPics.add(0, new StoresPicBean());
        storesPics.add(1, new StoresPicBean());
        storesPics.add(2, new StoresPicBean());
        storesPics.add(3, new StoresPicBean());

        storesNameLayout = (RelativeLayout) findViewById(R.id.rl_stores_name);
        storesNameLayout.setOnClickListener(this);
        headImage = (CircleImageView) findViewById(R.id.iv_head);

        roomOneImage = (ImageView) findViewById(R.id.iv_room_one);
        roomOneImage.setOnClickListener(this);
        roomTwoImage = (ImageView) findViewById(R.id.iv_room_two);
        roomTwoImage.setOnClickListener(this);
        roomThreeImage = (ImageView) findViewById(R.id.iv_room_three);
        roomThreeImage.setOnClickListener(this);
        roomFourImage = (ImageView) findViewById(R.id.iv_room_four);
        roomFourImage.setOnClickListener(this);


        rightMenuLayout = (LinearLayout) findViewById(R.id.public_ll_right);
        rightMenuLayout.setOnClickListener(this);


        wifiIcon = (ImageView) findViewById(R.id.iv_wifi);
        wifiText = (TextView) findViewById(R.id.tv_wifi);
        wcIcon = (ImageView) findViewById(R.id.iv_wc);
        wcText = (TextView) findViewById(R.id.tv_wc);
        hotWaterIcon = (ImageView) findViewById(R.id.iv_hot_water);
        hotWaterText = (TextView) findViewById(R.id.tv_hot_water);
        batteryIcon = (ImageView) findViewById(R.id.iv_battery);
        batteryText = (TextView) findViewById(R.id.tv_battery);
        toolsIcon = (ImageView) findViewById(R.id.iv_tools);
        toolsText = (TextView) findViewById(R.id.tv_tools);
        expressIcon = (ImageView) findViewById(R.id.iv_express);
        expressText = (TextView) findViewById(R.id.tv_express);
        lockIcon = (ImageView) findViewById(R.id.iv_lock);
        lockText = (TextView) findViewById(R.id.tv_lock);
        dredgeIcon = (ImageView) findViewById(R.id.iv_dredge);
        dredgeText = (TextView) findViewById(R.id.tv_dredge);
        maintainIcon = (ImageView) findViewById(R.id.iv_maintain);
        maintainText = (TextView) findViewById(R.id.tv_maintain);
        returnIcon = (ImageView) findViewById(R.id.iv_return);
        returnText = (TextView) findViewById(R.id.tv_return);
        insuranceIcon = (ImageView) findViewById(R.id.iv_insurance);
        insuranceText = (TextView) findViewById(R.id.tv_insurance);
        otherIcon = (ImageView) findViewById(R.id.iv_other);
        otherText = (TextView) findViewById(R.id.tv_other);


        // Each service icon toggles one fixed id in serviceIds: a selected id is removed and its
        // icon greyed, an unselected one is added and highlighted. The ids used here must match
        // the list in applyServiceIcons, which drops any other id received from the server; this
        // icon uses id 1.
        wifiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(1)){
                    wifiIcon.setBackgroundResource(R.drawable.wifi_bigicongray);
                    wifiText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(1);
                }else{
                    wifiIcon.setBackgroundResource(R.drawable.wifi_bigiconorg);
                    wifiText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(1);
                }
            }
        });
        wcIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(2)){
                    wcIcon.setBackgroundResource(R.drawable.wc_bigicongray);
                    wcText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(2);

                }else{
                    wcIcon.setBackgroundResource(R.drawable.wc_bigiconorg);
                    wcText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(2);

                }
            }
        });
        hotWaterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(3)){
                    hotWaterIcon.setBackgroundResource(R.drawable.hot2_bigicongray);
                    hotWaterText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(3);

                }else{
                    hotWaterIcon.setBackgroundResource(R.drawable.hot2_bigiconorg);
                    hotWaterText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(3);

                }
            }
        });
        // Ids do not follow the on-screen order: the battery icon uses 6 and the tools icon below
        // uses 21.
        batteryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(6)){
                    batteryIcon.setBackgroundResource(R.drawable.dian_bigicongray);
                    batteryText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(6);

                }else{
                    batteryIcon.setBackgroundResource(R.drawable.dian_bigiconorg);
                    batteryText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(6);

                }
            }
        });
        toolsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(21)){
                    toolsIcon.setBackgroundResource(R.drawable.tool_bigicongray);
                    toolsText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(21);

                }else{
                    toolsIcon.setBackgroundResource(R.drawable.tool_bigiconorg);
                    toolsText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(21);

                }
            }
        });
        expressIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(8)){
                    expressIcon.setBackgroundResource(R.drawable.ex_bigicongray);
                    expressText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(8);

                }else{
                    expressIcon.setBackgroundResource(R.drawable.ex_bigiconorg);
                    expressText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(8);

                }
            }
        });
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(14)){
                    lockIcon.setBackgroundResource(R.drawable.suo_bigicongray);
                    lockText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(14);

                }else{
                    lockIcon.setBackgroundResource(R.drawable.suo_bigiconorg);
                    lockText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(14);

                }
            }
        });
        dredgeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(16)){
                    dredgeIcon.setBackgroundResource(R.drawable.tong_bigicongray);
                    dredgeText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(16);

                }else{
                    dredgeIcon.setBackgroundResource(R.drawable.tong_bigiconorg);
                    dredgeText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(16);

                }
            }
        });
        maintainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(20)){
                    maintainIcon.setBackgroundResource(R.drawable.wx_bigicongray);
                    maintainText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(20);

                }else{
                    maintainIcon.setBackgroundResource(R.drawable.wx_bigiconorg);
                    maintainText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(20);

                }
            }
        });
        returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(26)){
                    returnIcon.setBackgroundResource(R.drawable.pic_return_gray);
                    returnText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(26);

                }else{
                    returnIcon.setBackgroundResource(R.drawable.pic_return_red);
                    returnText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(26);

                }
            }
        });
        insuranceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(27)){
                    insuranceIcon.setBackgroundResource(R.drawable.pic_baoxian_gray);
                    insuranceText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(27);

                }else{
                    insuranceIcon.setBackgroundResource(R.drawable.pic_baoxian_red);
                    insuranceText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(27);

                }
            }
        });
        otherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serviceIds.contains(28)){
                    otherIcon.setBackgroundResource(R.drawable.pic_other_gray);
                    otherText.setTextColor(resources.getColor(R.color.service_text_color_normal));
                    removeServiceId(28);

                }else{
                    otherIcon.setBackgroundResource(R.drawable.pic_other_red);
                    otherText.setTextColor(resources.getColor(R.color.service_text_color));
                    serviceIds.add(28);

                }
            }
        });

    }

    /**
     * Walks the list from the end so that removing an entry does not shift entries still to be
     * checked; passing the Integer object selects remove(Object), which removes by value rather
     * than by index.
     */
    private void removeServiceId(Integer id){
        for(int i = serviceIds.size()-1;i>=0;i--){
            Integer integer = serviceIds.get(i);
            if(integer == id){
                serviceIds.remove(integer);
            }
        }
    }

    /**
     * Rebuilds serviceIds from the server's activity_servcie text and highlights the icon of each
     * id found. It only turns icons on: an icon whose id is absent keeps whatever look it already
     * has.
     */
    private void applyServiceIcons() {
        serviceIds = new ArrayList<Integer>();
        String activity_service = storesDetails.getActivity_servcie();
        // Null or empty text becomes "[]" so that the bracket stripping below still has two
        // characters to cut.
        if (TextUtils.isEmpty(activity_service)) {
            activity_service = "[]";
        }
        Log.v("zyl", "activity_service:" + activity_service);
        // Expects the List.toString form that submitStore sends, e.g. "[1, 6, 21]": cutting the
        // brackets and dropping spaces gives "1,6,21", and the split yields 1, 6 and 21. A
        // non-numeric entry makes Integer.valueOf throw, which, when called from the details
        // reply, lands in the catch of onExecuteSuccess and skips the rest of refreshUI.
        activity_service = activity_service.substring(1,activity_service.length() - 1).replaceAll(" ", "");

        if (!TextUtils.isEmpty(activity_service)) {
            String[] serviceStrings = activity_service.split(",");
            for(int i = 0; i < serviceStrings.length; i++) {
                // Duplicates are skipped and only the twelve ids that have an icon are kept; for
                // "[1, 1, 4, 21]" the list ends as [1, 21].
                if(!serviceIds.contains(Integer.valueOf(serviceStrings[i]))){
                    int id = Integer.valueOf(serviceStrings[i]);
                    if(id == 1 ||id == 2 || id == 3 ||id == 6 ||id == 8 ||id == 14 ||id == 16
                            ||id == 20 ||id == 21 ||id == 26 ||id == 27 ||id == 28){
                        serviceIds.add(Integer.valueOf(serviceStrings[i]));
                    }
                }
            }
        }


        if (serviceIds.contains(1)) {
            wifiIcon.setBackgroundResource(R.drawable.wifi_bigiconorg);
            wifiText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(2)) {
            wcIcon.setBackgroundResource(R.drawable.wc_bigiconorg);
            wcText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(3)) {
            hotWaterIcon.setBackgroundResource(R.drawable.hot2_bigiconorg);
            hotWaterText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(4)) {
        }
        if (serviceIds.contains(5)) {
        }
        if (serviceIds.contains(6)) {
            batteryIcon.setBackgroundResource(R.drawable.dian_bigiconorg);
            batteryText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(7)) {
        }
        if (serviceIds.contains(8)) {
            expressIcon.setBackgroundResource(R.drawable.ex_bigiconorg);
            expressText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(9)) {
        }
        if (serviceIds.contains(10)) {
        }
        if (serviceIds.contains(11)) {
        }
        if (serviceIds.contains(12)) {
        }
        if (serviceIds.contains(13)) {
        }
        if (serviceIds.contains(14)) {
            lockIcon.setBackgroundResource(R.drawable.suo_bigiconorg);
            lockText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(15)) {
        }
        if (serviceIds.contains(16)) {
            dredgeIcon.setBackgroundResource(R.drawable.tong_bigiconorg);
            dredgeText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(17)) {
        }
        if (serviceIds.contains(18)) {
        }
        if (serviceIds.contains(19)) {
        }
        if (serviceIds.contains(20)) {
            maintainIcon.setBackgroundResource(R.drawable.wx_bigiconorg);
            maintainText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(21)) {
            toolsIcon.setBackgroundResource(R.drawable.tool_bigiconorg);
            toolsText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(22)) {
        }
        if (serviceIds.contains(23)) {
        }
        if (serviceIds.contains(24)) {
        }
        if (serviceIds.contains(25)) {
        }
        if (serviceIds.contains(26)) {
            returnIcon.setBackgroundResource(R.drawable.pic_return_red);
            returnText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(27)) {
            insuranceIcon.setBackgroundResource(R.drawable.pic_baoxian_red);
            insuranceText.setTextColor(resources.getColor(R.color.service_text_color));
        }
        if (serviceIds.contains(28)) {
            otherIcon.setBackgroundResource(R.drawable.pic_other_red);
            otherText.setTextColor(resources.getColor(R.color.service_text_color));
        }

    }

    /**
     * Restores capturedImageName first, since a camera result can be delivered to a recreated
     * activity. The layout, initViews and loadData then run in that order, because loadData writes
     * into views that initViews looks up; the EventBus subscription follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            capturedImageName = savedInstanceState.getString("capturedImageName", capturedImageName);
        setContentView(R.layout.stores);

        // Keeps the keyboard closed on entry even though the screen holds an editor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ExitApplication.getInstance().addActivity(this);
        Log.v("zyl", "经度：" + StoreInfoLoader.latitude);
        Log.v("zyl", "纬度：" + StoreInfoLoader.longitude);

        initViews();
        loadData();
        EventBus.getDefault().register(this);

        // These helpers are used by the type 3 branch of onExecuteSuccess and by refreshUI when
        // they save the head picture.
        if (dbHelper == null) {
            dbHelper = new DBHelper_hy(this);
            recordBean = new recordBean_hy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a cancelable spinner, then sends one update request (type 1) with the street-view,
     * head and four room doc ids, the description, the coordinates and serviceIds.toString().
     * Success posts handler code 4, which closes the screen; doc ids not yet set go out as empty
     * strings.
     */
    private void submitStore() {
        uploading = true;

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("提交中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();

        // Room pictures go as an array of four objects in slot order, such as
        // [{"path_id":"a"},{"path_id":""},...]; the type 2 reply is read back in the same shape,
        // by position.
        JSONArray thumbnailPaths = new JSONArray();
        try {
            JSONObject ob1 = new JSONObject();
            JSONObject ob2 = new JSONObject();
            JSONObject ob3 = new JSONObject();
            JSONObject ob4 = new JSONObject();

            ob1.put("path_id", room1DocId);
            ob2.put("path_id", room2DocId);
            ob3.put("path_id", room3DocId);
            ob4.put("path_id", room4DocId);

            thumbnailPaths.put(ob1);
            thumbnailPaths.put(ob2);
            thumbnailPaths.put(ob3);
            thumbnailPaths.put(ob4);
            storePresenter.updateStoreInfo(1, StoreInfoLoader.address, neighborDocId, headDocId, thumbnailPaths, aboutEdit.getText().toString(), longitudeText, latitudeText, serviceIds.toString());
        } catch (Exception e) {

        }

        // StoreInfoLoader is updated right after the request is sent, not on success, so the new
        // address and description stay cached for the next showStoreInfo even if the update fails.
        StoreInfoLoader.address = siteText.getText().toString();
        StoreInfoLoader.storeDesc = aboutEdit.getText().toString();


    }

    /**
     * Undoes what onCreate and initViews registered: the location listener is removed and the
     * service stopped, and the EventBus subscription is dropped, so no callback reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (locationService != null) {
            locationService.unregisterListener(locationListener);
            locationService.stop();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Saves the camera file name so onCreate can restore it if the activity is recreated while the
     * camera app is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturedImageName", capturedImageName);
    }

    /**
     * Handles three request codes in turn. A picked or captured image is sent to the crop screen
     * and the method then returns at the crop check; only a crop result goes on to load the
     * cropped file, record the target slot and start the upload (type 4).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri uri = null;
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                uri = data.getData();
                if (uri != null) {
                    // The head picture (slot 0) is cropped with 5, 5 and every other slot with 2,
                    // 1; the camera branch below makes the same choice.
                    if (picSourceType == 0) {
                        com.yalantis.ucrop.UCropStarter.start(uri, this, 5, 5);
                    } else {
                        com.yalantis.ucrop.UCropStarter.start(uri, this, 2, 1);
                    }
                }
            }

        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            Log.d("lxp", "=========");
            // The camera wrote to the file named when the intent was built in getPic, so
            // capturedImageName must still hold that name here.
            File file = new File(AppConstants.SCREENSHOT_DIR, capturedImageName);
            uri = Uri.fromFile(file);

            if (uri != null) {
                // compressImageFile runs on the captured file before cropping; a gallery image
                // goes to the crop screen without this step.
                BitmapUtils.compressImageFile(uri);
                if (picSourceType == 0) {
                    com.yalantis.ucrop.UCropStarter.start(uri, this, 5, 5);
                } else {
                    com.yalantis.ucrop.UCropStarter.start(uri, this, 2, 1);
                }
            }
        }
        // Anything other than a successful crop stops here: a crop error shows a toast first,
        // while a cancelled crop and the pick and capture results return silently.
        if (requestCode != com.yalantis.ucrop.UCrop.REQUEST_CROP || resultCode != RESULT_OK) {

            if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {

                Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }

        if (data != null) {
            Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(data);
            // The cropped file is loaded into bitmapBean, which the upload-success handler reads
            // later; pendingPicIndex is fixed now from picSourceType, so tapping another slot
            // alone does not move this result.
            bitmapBean = BitmapUtils.loadCompressedBitmapBean(resultUri.getPath(), this);
            pendingPicIndex = picSourceType;
            // The upload starts only when getIsBm is non-null; otherwise nothing is sent and no
            // message appears.
            if (bitmapBean.getIsBm() != null) {
                storePresenter.uploadImage(4, bitmapBean.getIsBm());
            }
        }
    }

    /**
     * App-op numbers passed to checkOpNoThrow through isAllowed; checkLocationPermision passes
     * only the coarse one.
     */
    public static final int OP_COARSE_LOCATION = 0;
    public static final int OP_FINE_LOCATION = 1;
    private static final String LOG_TAG_PERMISSION = "xgp";
    private static final String SCHEME_PACKAGE = "package:";
    /**
     * Static and also saved in onSaveInstanceState, so the name chosen in getPic is still there
     * when the camera result is delivered.
     */
    private static String capturedImageName = "";

    /**
     * Sets picSourceType for each picture target before opening the chooser: 0 the store-name row
     * (head), 1 street view, 2 to 5 rooms one to four. These numbers must match the branches in
     * onExecuteSuccess type 4 and in the upload-success handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.public_ll_right:
                showDialog();
                break;
            case R.id.rl_stores_name:
                picSourceType = 0;
                getPic();
                break;
            case R.id.rl_zhezhao2:
                // The map is shown at once, but it is centred only when the first fix reaches
                // locationListener.
                if (checkLocationPermision()) {

                    mapView.setVisibility(View.VISIBLE);
                    locationService.start();
                } else {
                    showPermissionDialog();
                }
                break;
            case R.id.vista:
                picSourceType = 1;
                getPic();
                break;
            case R.id.iv_room_one:
                picSourceType = 2;
                getPic();
                break;
            case R.id.iv_room_two:
                picSourceType = 3;
                getPic();
                break;
            case R.id.iv_room_three:
                picSourceType = 4;
                getPic();
                break;
            case R.id.iv_room_four:
                picSourceType = 5;
                getPic();
                break;
            default:
                break;
        }
    }

    public boolean checkLocationPermision() {
        return isAllowed(this, OP_COARSE_LOCATION);
    }

    /**
     * Below KitKat it returns true without checking. Otherwise it calls
     * AppOpsManager.checkOpNoThrow(op, uid, package) by reflection and returns true only for
     * MODE_ALLOWED; any reflection failure is logged and counts as not allowed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isAllowed(Context ctx, int op) {
        Log.d(LOG_TAG_PERMISSION, "api level: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        AppOpsManager aom = null;
        Log.d(LOG_TAG_PERMISSION, "op is " + op);
        String pkgName = ctx.getApplicationContext().getPackageName();
        // Outside an incoming binder call this returns the app's own uid, which is then checked
        // together with the package name.
        int uid = Binder.getCallingUid();
        aom = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        Class[] paramsType = new Class[3];
        paramsType[0] = Integer.TYPE;
        paramsType[1] = Integer.TYPE;
        paramsType[2] = String.class;
        try {
            // checkOpNoThrow is called through reflection
            Method m = aom.getClass().getDeclaredMethod("checkOpNoThrow", paramsType);
            Object[] param = new Object[3];
            param[0] = op;
            param[1] = uid;
            param[2] = pkgName;
            Object result = m.invoke(aom, param);
            Log.d(LOG_TAG_PERMISSION, "invoke checkOpNoThrow: " + result);

            if (result instanceof Integer && ((Integer) result) == AppOpsManager.MODE_ALLOWED) {
                Log.d(LOG_TAG_PERMISSION, "allowed");
                return true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_PERMISSION, "invoke error: " + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens this app's page in system settings: from API 9 through the
     * APPLICATION_DETAILS_SETTINGS action with a package URI, below that through the
     * InstalledAppDetails activity with the package name as an extra.
     */
    private void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    private AlertDialog permissionDialog;
    private RelativeLayout storesNameLayout;
    private TextView returnText;
    private ImageView returnIcon;
    private TextView insuranceText;
    private ImageView insuranceIcon;
    private TextView otherText;
    private ImageView otherIcon;
    private TextView lockText;
    private ImageView lockIcon;
    private TextView toolsText;
    private ImageView toolsIcon;
    private TextView hotWaterText;
    private ImageView hotWaterIcon;
    private TextView batteryText;
    private ImageView batteryIcon;
    private TextView wcText;
    private ImageView wcIcon;
    private TextView wifiText;
    private ImageView wifiIcon;
    private TextView maintainText;
    private ImageView maintainIcon;
    private TextView dredgeText;
    private ImageView dredgeIcon;
    private TextView expressText;
    private ImageView expressIcon;
    private LinearLayout rightMenuLayout;

    /**
     * Builds the dialog once and reuses it on later calls. Every way out stops the location
     * service: OK also finishes this screen and opens the app's settings page, Cancel only closes
     * it, and a back-press cancel only stops location. Errors while building or showing it are
     * printed and swallowed.
     */
    private void showPermissionDialog() {
        try {
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(this).create();
                View v = View.inflate(this, R.layout.dialog_check_permision, null);
                TextView tvOK = (TextView) v.findViewById(R.id.tv_ok);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (locationService != null) {
                            locationService.stop();
                        }
                        permissionDialog.dismiss();
                        // finish is called before the settings page opens, so this screen is
                        // closed rather than left waiting behind it.
                        finish();
                        openAppDetailSettings(StoresActivity.this);
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (locationService != null) {
                            locationService.stop();
                        }
                        permissionDialog.dismiss();
                    }
                });
                permissionDialog.setView(v);
                permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (locationService != null) {
                            locationService.stop();
                        }
                    }
                });

            }

            permissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores null fixes and server errors. A latitude printing as "4.9E-324" leads to the
     * permission prompt; any other fix replaces the coordinate text that submitStore sends and
     * recentres the map on it.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                Log.v("zyl", "setbaidumapjxdu:" + location.getLatitude());
                Log.v("zyl", "setbaidumapjxdu:" + location.getLongitude());
                // The test compares text, so it matches only the exact string Java prints for
                // Double.MIN_VALUE.
                if ("4.9E-324".equals(location.getLatitude() + "")) {
                    showPermissionDialog();
                } else {
                    latitudeText = location.getLatitude() + "";
                    longitudeText = location.getLongitude() + "";

                    showLocationOnMap(location.getLatitude(), location.getLongitude());
                }
            }
        }
    };

    /**
     * Network-failure callback from ApiClient; it also closes any open submit spinner so the
     * screen can be used again.
     */
    @Override
    public void onAfinalFail() {
        ToastUtils.showToast(this, "请检查本地网络！");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Slot chosen by the last tap (0 head, 1 street view, 2 to 5 rooms); copied into
     * pendingPicIndex when a crop result arrives.
     */
    private int picSourceType = 0;
    private int pendingPicIndex = 0;
    /**
     * Doc ids come from uploads or from the details reply; submitStore sends them as they are, so
     * an empty string means no picture for that slot.
     */
    private String headDocId = "";
    private String neighborDocId = "";
    private String room1DocId = "";
    private String room2DocId = "";
    private String room3DocId = "";
    private String room4DocId = "";
    /**
     * Four room slots created in initViews; filled by the details reply and read by refreshUI.
     */
    private List<StoresPicBean> storesPics = new ArrayList<StoresPicBean>();
    /**
     * Selected service ids: toggled by the icons, rebuilt by applyServiceIcons, and sent by
     * submitStore in List.toString form.
     */
    private List<Integer> serviceIds = new ArrayList<Integer>();
    /**
     * Branches on the request type given to ApiClient: 1 update done, 2 store details, 3 doc path
     * of a new head picture, 4 upload done. Branches that parse JSON catch their own errors, so a
     * malformed reply only cuts that branch short.
     */
    @Override
    public void onExecuteSuccess(int type, String entity, String msg) {
        if (type == 1) {// 更新信息

            messageHandler.sendEmptyMessage(4);
        } else if (type == 2) {
            try {
                JSONObject obj = new JSONObject(entity);

                // The reply holds "detail" with the store fields and "doc_url", a map from doc id
                // to picture URL; picture paths in the details are doc ids, so each URL is looked
                // up in that map.
                JSONObject detailsObj = obj.getJSONObject("detail");
                storesDetails = new Gson().fromJson(detailsObj.toString(), StoresDetailsBean.class);
                JSONObject picUrlObject = obj.getJSONObject("doc_url");


                Map<String, String> map = CommonUtils.parseJsonToMap(picUrlObject.toString());
                storesDetails.setHead_pic_url(map.get(storesDetails.getHead_pic_path()));
                storesDetails.setNeighbor_pic_url(map.get(storesDetails.getNeighbor_pic_path()));
                Log.v("zyl", "用户头像：" + storesDetails.getHead_pic_url());
                Log.v("zyl", "街景：" + storesDetails.getNeighbor_pic_url());
                Log.v("zyl", "内景：" + storesDetails.getStores_thumbnail_path());

                if (!TextUtils.isEmpty(storesDetails.getStores_thumbnail_path())) {
                    // stores_thumbnail_path is itself JSON text, an array of {"path_id": ...}
                    // objects in slot order as submitStore sends them; entry i fills storesPics
                    // slot i, so i has to stay below the four slots made in initViews.
                    JSONArray thumbnails = new JSONArray(storesDetails.getStores_thumbnail_path());
                    Log.v("zyl", "jsonArray.size:" + thumbnails.length());

                    for (int i = 0; i < thumbnails.length(); i++) {
                        StoresPicBean storesPicBean = storesPics.get(i);
                        if (storesPicBean != null) {
                            JSONObject object = thumbnails.getJSONObject(i);
                            String path_id = object.getString("path_id");
                            // A path id missing from doc_url gives a null URL, and refreshUI then
                            // skips that slot.
                            String path_url = map.get(path_id);
                            Log.v("zyl", "path_url：" + path_url);
                            Log.v("zyl", "path_id：" + path_id);
                            storesPicBean.setUrl(path_url);
                            storesPicBean.setDocId(path_id);
                        }

                    }
                }

                // refreshUI runs only when the whole parse succeeded; any exception above skips it
                // and leaves the cached values on screen.
                refreshUI();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 3) {
            // Answers the queryDocPath call made after a head upload: the first element's doc_path
            // becomes the head picture of the local member record for the saved im_user_id. An
            // empty array, empty path or missing user id ends the branch without saving.
            String doc_path;
            String im_user_id;
            try {
                JSONArray array = new JSONArray(entity);
                if (array.length() < 1) {
                    return;
                }
                doc_path = array.getJSONObject(0).getString("doc_path");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StoresActivity.this);
                im_user_id = preferences.getString("im_user_id", "");

                if (TextUtils.isEmpty(doc_path)) {
                    return;
                }

                if (TextUtils.isEmpty(im_user_id)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                String platform_user_id = "";
                String nick_name = "";
                String avatar_url = "";
                String user_flag = "0";
                // The other member fields are written as empty strings with user_flag "0"; a
                // failure while saving is swallowed.
                recordBean.saveMember(dbHelper, platform_user_id, im_user_id, nick_name, avatar_url, doc_path, user_flag);
            } catch (Exception e) {

            }

        } else if (type == 4) {
            // The new doc_id goes into the field for pendingPicIndex, and a new head picture also
            // triggers the type 3 path lookup. The success message is posted only while the
            // activity is not finishing, so a late reply does not redraw a closing screen.
            try {
                JSONObject obj = new JSONObject(entity);
                String docId = obj.getString("doc_id");
                Log.v("zyl", "上传图片成功：" + docId);
                if (pendingPicIndex == 0) {
                    headDocId = docId;
                    storePresenter.queryDocPath(3, headDocId);
                } else if (pendingPicIndex == 1) {
                    neighborDocId = docId;
                } else if (pendingPicIndex == 2) {
                    room1DocId = docId;
                } else if (pendingPicIndex == 3) {
                    room2DocId =  docId;
                } else if (pendingPicIndex == 4) {
                    room3DocId = docId;
                } else if (pendingPicIndex == 5) {
                    room4DocId = docId;
                }

                if (!isFinishing())
                    messageHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Draws storesDetails after a details reply: service icons first, then the head, street-view
     * and room pictures. Room slots that have a URL also copy their doc id into the room fields,
     * so a submit without new uploads sends the existing pictures back unchanged.
     */
    public void refreshUI() {

        applyServiceIcons();

        String headImageUrl = storesDetails.getHead_pic_url();
        // With no head URL the text "null" is passed on, so displayImage still runs and its
        // failure callback can set the default head background.
        if (TextUtils.isEmpty(headImageUrl)) {
            headImageUrl = "null";
        } else {
            // A non-empty head URL is saved to the local member record for the stored im_user_id;
            // the type 3 branch does the same with a doc path after an upload.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StoresActivity.this);
            String im_user_id = preferences.getString("im_user_id", "");
            if (!TextUtils.isEmpty(im_user_id)) {
                try {
                    String platform_user_id = "";
                    String nick_name = "";
                    String avatar_url = "";
                    String user_flag = "0";
                    recordBean.saveMember(dbHelper, platform_user_id, im_user_id, nick_name, avatar_url, headImageUrl, user_flag);
                } catch (Exception e) {

                }
            }
        }
        ImageLoader.getInstance().displayImage(headImageUrl, headImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                headImage.setBackgroundResource(R.drawable.pic_icon_default_diandong_head);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.i("mylog", "ff");
            }
        });


        // The street-view picture is requested only when a URL exists, and becomes visible only
        // once it has loaded.
        if (!TextUtils.isEmpty(storesDetails.getNeighbor_pic_url())) {
            ImageLoader.getInstance().displayImage(storesDetails.getNeighbor_pic_url(), neighborImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    neighborImage.setVisibility(View.VISIBLE);
                    neighborMaskLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        if (!TextUtils.isEmpty(storesPics.get(0).getUrl())) {
            room1DocId = storesPics.get(0).getDocId();
            ImageLoader.getInstance().displayImage(storesPics.get(0).getUrl(), roomOneImage);
        }

        if (!TextUtils.isEmpty(storesPics.get(1).getUrl())) {
            room2DocId = storesPics.get(1).getDocId();
            ImageLoader.getInstance().displayImage(storesPics.get(1).getUrl(), roomTwoImage);
        }

        if (!TextUtils.isEmpty(storesPics.get(2).getUrl())) {
            room3DocId = storesPics.get(2).getDocId();
            ImageLoader.getInstance().displayImage(storesPics.get(2).getUrl(), roomThreeImage);
        }

        if (!TextUtils.isEmpty(storesPics.get(3).getUrl())) {
            room4DocId = storesPics.get(3).getDocId();
            ImageLoader.getInstance().displayImage(storesPics.get(3).getUrl(), roomFourImage);
        }

    }

    /**
     * 二维码dialog
     */
    public void showDialog() {
        // Builds a new untitled dialog each time, centred on a transparent, dimmed background,
        // showing the store name and a QR code of MainActivity.member_id drawn at size 400.
        // Tapping the code or the close image dismisses it; the dialog is kept in the field that
        // getPic also checks.
        dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        win.setBackgroundDrawableResource(R.color.transparent);
        win.setGravity(Gravity.CENTER);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View root = View.inflate(this, R.layout.dialog_stores_erweima, null);
        TextView stores_name = (TextView) root.findViewById(R.id.dia_stores_name);
        stores_name.setText(StoreInfoLoader.storesName);

        ImageView dig_ewm = (ImageView) root.findViewById(R.id.dig_ewm);
        try {
            // If encoding throws WriterException the dialog still opens, only without a code image
            // set.
            dig_ewm.setImageBitmap(QrCodeEncoder.createQrBitmap(MainActivity.member_id, 400));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        ImageView dig_occlude = (ImageView) root.findViewById(R.id.occlude);
        dig_occlude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dig_ewm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.show();

    }

    /**
     * Centres the map on the point at zoom 16 and turns off zoom and scroll gestures, so the map
     * acts as a fixed preview. clear removes the earlier marker before the new one is added, so
     * repeated fixes never stack markers.
     */
    private void showLocationOnMap(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(16).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.getUiSettings().setZoomGesturesEnabled(false);
        baiduMap.getUiSettings().setScrollGesturesEnabled(false);
        baiduMap.clear();

        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions options = new MarkerOptions().position(latLng).icon(markerIcon);
        baiduMap.addOverlay(options);
    }

    /**
     * Closes the spinner and shows the message from the server's reply, unlike onAfinalFail, which
     * shows a fixed network text.
     */
    @Override
    public void onExecuteFail(int type, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ToastUtils.showToast(this, msg);


    }

    /**
     * Offers gallery or camera for the slot already set in picSourceType. The camera path needs
     * mounted external storage: the file is named with the current time in milliseconds plus
     * ".png" inside SCREENSHOT_DIR, which is created when missing, and the camera is told to write
     * there. Without storage, or with no camera app (ActivityNotFoundException), nothing happens.
     */
    public void getPic() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("请选择图片来源")
                    .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, REQUEST_PICK_IMAGE);

                            } else if (which == 1) {
                                // 判断存储卡是否可用，存储照片文件
                                if (Environment.getExternalStorageState()
                                        .equals(Environment.MEDIA_MOUNTED)) {
                                    try {
                                        capturedImageName = "";
                                        capturedImageName = String.valueOf(new Date().getTime()) + ".png";
                                        File dir = AppConstants.SCREENSHOT_DIR;
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Uri uri = Uri.fromFile(new File(dir, capturedImageName));
                                        intent.putExtra("orientation", 0);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            }
                        }
                    }).show();
        }
    }

    // Reloads the store details when the services were changed elsewhere
    public void onEvent(ServiceUpdateBean bean) {
        // EventBus calls this for each posted ServiceUpdateBean while registered; type 1 asks for
        // the details again (type 2), which re-runs refreshUI and applyServiceIcons.
        if (bean.type == 1) {// 更新信息

            storePresenter.getStoreDetail(2);

        }
    }

    /**
     * Set in onActivityResult from the cropped file; the upload sends its getIsBm value and the
     * success handler draws its bitmap.
     */
    private BitmapBean bitmapBean;


    /**
     * Posts a bitmap to the storage upload endpoint on a worker thread as multipart form data with
     * the app token. On an rsp_code of "succ" it stores data.doc_id in the field chosen by
     * picKind, using the same slot numbers as picSourceType. Results reach the views only through
     * messageHandler, and only while the activity is not finishing.
     */
    private class UploadThread extends Thread {
        Bitmap pictureBitmap;
        int picKind;

        public UploadThread(Bitmap bitmap, int kind) {
            this.pictureBitmap = bitmap;
            // pendingBitmap is set on the thread that constructs this object, before run starts.
            pendingBitmap = bitmap;
            this.picKind = kind;
        }

        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole bitmap is encoded in memory as PNG at quality 100 and sent from that byte
            // array, so memory use grows with the picture size.
            pictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream in = new ByteArrayInputStream(baos.toByteArray());
            DefaultHttpClient client = new DefaultHttpClient();
            try {

                HttpPost httpPost = new HttpPost(StoreInfoLoader.serverUrl + "/ops-storage/storage/upload");
                MultipartEntity multipartEntity = new MultipartEntity();
                multipartEntity.addTextPart("app_token", MainActivity.app_token);
                multipartEntity.addTextPart("category", "oss_community");
                multipartEntity.addTextPart("subffix", "jpg");
                multipartEntity.addFilePart("up_load_file", "pic.jpg", in);
                httpPost.setEntity(multipartEntity);

                HttpResponse response = client.execute(httpPost);
                StatusLine status = response.getStatusLine();
                status.toString();

                String result = EntityUtils.toString(response.getEntity());

                JSONObject entity = new JSONObject(result);
                // Any rsp_code other than "succ" posts the failure message; network or JSON errors
                // land in the outer catch and post the same message.
                if (entity.getString("rsp_code").equals("succ")) {
                    JSONObject object = entity.getJSONObject("data");
                    String doc_id = object.getString("doc_id");
                    Log.v("zyl", "上传图片成功：" + doc_id);

                    try {
                        if (picKind == 0) {
                            headDocId = doc_id;
                            // A new head doc id triggers the type 3 path lookup, as the type 4
                            // branch of onExecuteSuccess does.
                            storePresenter.queryDocPath(3, headDocId);
                        } else if (picKind == 1) {
                            neighborDocId = doc_id;
                        } else if (picKind == 2) {
                            room1DocId = doc_id;
                        } else if (picKind == 3) {
                            room2DocId = doc_id;
                        } else if (picKind == 4) {
                            room3DocId = doc_id;
                        } else if (picKind == 5) {
                            room4DocId = doc_id;
                        }

                        if (!isFinishing())
                            messageHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                    } catch (Exception e) {

                    }

                } else {
                    if (!isFinishing())
                        messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    Log.v("zyl", "上传图片失败");
                }

                in.close();
                baos.close();
            } catch (Exception e) {
                if (!isFinishing())
                    messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                e.printStackTrace();
            }
        }
    }

}
