/*
 * Runs a camera-to-RTMP live broadcast screen. On creation it loads native media libraries, builds
 * time-limited signed push and play URLs, takes a streamer from h.a(), and wires the surface,
 * touch and streamer listeners to it. Preview starts once the SurfaceView's surface exists and
 * camera and microphone permissions are granted; when the streamer calls the listener's b(),
 * pushUrl is passed to the streamer and a live-room creation request (code 1) carrying playUrl
 * goes to the server. The reply's room id is saved under "live_room_id" and used to attach a chat
 * fragment, and every exit path sends a "closeRoom" command plus a close request (code 2). The
 * streaming, startingLive and pushPaused flags are shared between lifecycle callbacks and the
 * listener so that a room is created once and later pushes only resume.
 */
package com.store.app.imlife.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.c.f;
import com.a.a.c.h;
import com.a.a.c.l;
import com.a.a.c.m;
import com.a.a.c.n;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.duanqu.qupai.logger.DataStatistics;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.HyUserDao;
import com.hyphenate.easeui.model.recordBean_hy;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.LiveBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.hyphenate.EaseChatFragment_Live;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveCameraActivity extends EaseBaseActivity implements View.OnClickListener, RequestCallback {

    /**
     * Tag used by most streamer-related log lines; other logs use their own tags.
     */
    private static final String LOG_TAG = "DQLiveLiveDemo";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Both must be granted before startPreview hands the camera parameters to the streamer; the
     * array order is also the order of the runtime request.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private SurfaceView surfaceView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so null means there is nothing to
     * preview onto; onResume checks it before reusing the parameters.
     */
    private Surface surface;

    private f liveStreamer;

    /**
     * Empty until onCreate fills it with the signed URL; listener b() passes it to the streamer
     * both for the first push and for a resumed push.
     */
    private String pushUrl = "";
    /**
     * Evaluated when the activity object is constructed, so it holds whatever
     * MainActivity.member_id contains at that moment; onCreate appends the auth_key parameter
     * after its existing query.
     */
    private String pushUrlBase = "rtmp://video-center.alivecdn.com/diandong/android" + MainActivity.member_id + "?vhost=stream.live.example";
    private String playUrl = "";

    /**
     * String option names mapped to Integer values; "camera-facing" is also read back with an int
     * cast in startPreview and rewritten by the camera button, so it must stay an Integer.
     */
    private Map<String, Object> cameraParams = new HashMap<>();

    /**
     * Becomes true only after the first push call returns without throwing; the camera and beauty
     * buttons refuse to act while it is false.
     */
    private boolean streaming = false;

    private ApiClient liveRoomApi;
    private ProgressDialog progressDialog;

    /**
     * Last size reported by surfaceChanged; zero until then, which makes onSingleTapUp skip taps
     * instead of dividing by zero.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    private DataStatistics statistics = new DataStatistics(1000);

    private final int retryDelayMs = 100;

    /**
     * Created on the thread constructing the activity, so retries posted by startPreview run
     * there; onDestroy removes every pending one.
     */
    private final Handler retryHandler = new Handler();

    /**
     * Set directly below API 23, otherwise by checkPermissions or the permission result;
     * startPreview polls it.
     */
    private boolean permissionsGranted = false;

    /**
     * Starts false while startPreview has already called b(1) for camera-facing 1, so the first
     * beauty tap takes the c(1) branch.
     */
    private boolean beautyEnabled = false;

    private DBHelper_hy dbHelper = null;
    private recordBean_hy recordBean = null;

    /**
     * Empty until the create-room reply arrives; close paths use it to address both the chat-room
     * command and the close request.
     */
    private String roomId;
    private EaseChatFragment_Live chatFragment;

    private TextView tvCamera;
    private TextView tvBeauty;
    private TextView tvReturn;
    private ImageView ivUserHead;

    /**
     * Used only for the "live_room_id" key: written with the room id on creation, reset to an
     * empty string in onDestroy.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The native libraries are loaded here, before ApplicationGlue.initialize and h.a() run
        // further down.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("qupai-media-thirdparty");
        System.loadLibrary("qupai-media-jni");

        ApplicationGlue.initialize(this);

        liveRoomApi = new ApiClient(this);

        setContentView(R.layout.activity_live_camera);

        // From API 23 camera and microphone are runtime permissions; earlier versions grant them
        // at install, so the flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            permissionsGranted = true;
        }

        // Must run before initViews, which reads the current user's avatar through dbHelper and
        // recordBean.
        if (dbHelper == null) {
            dbHelper = new DBHelper_hy(this);
            recordBean = new recordBean_hy();
        }

        //推流地址鉴权
        long expireTime = (System.currentTimeMillis() / 1000) + 3600;
        // Expiry is epoch seconds one hour ahead; e.g. a clock of 1400 s gives 5000. The signed
        // fields are the path, the expiry, uid 0 and a literal 0, joined with "-" and followed by
        // the key.
        long uid = 0L;
        String appName = "/diandong/android";
        String streamName = MainActivity.member_id;
        String filename = appName + streamName;

        // This joined string is only hashed; just its MD5 hex reaches the URL, as the last part of
        // auth_key.
        pushUrl = filename + "-" + expireTime + "-" + uid + "-" + 0 + "-YOUR_AUTH_KEY";
        String token = md5Hex(pushUrl);
        // Appended with "&" because pushUrlBase already has a query; with expiry 5000 and hash h
        // the result ends in "&auth_key=5000-0-0-h".
        pushUrl = pushUrlBase + "&auth_key=" + (expireTime + "-" + uid + "-" + 0 + "-" + token);

        // The play URL is signed separately from a second clock read, and its hashed path includes
        // the ".flv" suffix that the play path carries.
        long playTime = (System.currentTimeMillis() / 1000) + 3600;
        String playFilename = "/diandong/android" + MainActivity.member_id + ".flv";
        String playToken = md5Hex(playFilename + "-" + playTime + "-" + uid + "-" + 0 + "-YOUR_AUTH_KEY");

        // The path in this URL is the same string that was hashed into playToken, and auth_key
        // follows the same expiry-uid-0-hash layout as the push URL.
        playUrl = "http://" + "stream.live.example" + "/diandong/android" + MainActivity.member_id + ".flv?auth_key=" + (playTime + "-" + uid + "-" + 0 + "-" + playToken);
        //推流地址鉴权end

        Log.i("mylogplay", playUrl);

        // Runs after dbHelper and recordBean exist, since the avatar lookup needs them.
        initViews();
        this.surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        // surfaceCreated starts the preview, surfaceChanged records the size and surfaceDestroyed
        // releases it.
        this.surfaceView.getHolder().addCallback(this.surfaceCallback);
        // The touch listener feeds both detectors assigned on the next two lines.
        this.surfaceView.setOnTouchListener(this.touchListener);
        this.gestureDetector = new GestureDetector(this.surfaceView.getContext(), this.gestureListener);
        this.scaleGestureDetector = new ScaleGestureDetector(this.surfaceView.getContext(), this.scaleListener);

        // Every later streamer call goes to this one object; the three listeners are attached
        // right after and are already non-null because fields initialize at construction.
        this.liveStreamer = h.a();
        liveStreamer.a(this);

        statistics.start();

        liveStreamer.a(liveListener);
        liveStreamer.a(networkListener);
        liveStreamer.a(streamErrorListener);
        //声明设置
        int max_video_bitrate = 800 * 1000;
        // These values are only stored in cameraParams here; the bitrate above works out to 800 *
        // 1000 = 800 000.
        int max_zoom_level = 3;
        int output_resolution = 2;
        int display_rotation = 90;
        int camera_facing = 1;
        int exposure_compensation = -1;

        // Stored as autoboxed Integers, which the int cast in startPreview relies on.
        this.cameraParams.put("camera-facing", camera_facing);
        this.cameraParams.put("max-zoom-level", max_zoom_level);
        this.cameraParams.put("output-resolution", output_resolution);
        this.cameraParams.put("max-video-bitrate", max_video_bitrate);
        this.cameraParams.put("display-rotation", display_rotation);
        this.cameraParams.put("exposure-compensation", exposure_compensation);

        // Lets onEvent(LiveBean) receive posted events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The editor is fetched once and reused by onExecuteSuccess and onDestroy.
        preferences = PreferenceManager.getDefaultSharedPreferences(LiveCameraActivity.this);
        preferencesEditor = preferences.edit();
    }

    /**
     * If either permission is missing, both are requested and permissionsGranted stays false until
     * onRequestPermissionsResult decides.
     */
    private void checkPermissions() {
        boolean isAllGranted = true;

        for (String permission : PERMISSIONS) {
            // Any single missing permission clears the flag, and once false it cannot turn true
            // again in this loop.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 判断是否have all permission
                isAllGranted = isAllGranted && false;
            }
        }

        if (isAllGranted) {
            this.permissionsGranted = true;
        } else {
            // 动态权限申请
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Binds the three buttons to onClick and loads the current chat user's avatar into the header
     * image.
     */
    private void initViews() {
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvCamera.setOnClickListener(this);
        tvBeauty = (TextView) findViewById(R.id.tv_beauty);
        tvBeauty.setOnClickListener(this);
        tvReturn = (TextView) findViewById(R.id.tv_return);
        tvReturn.setOnClickListener(this);
        ivUserHead = (ImageView) findViewById(R.id.iv_userhead);
        // Looks up the current chat-client user in the local database; when none is found headimg
        // stays empty.
        HyUserDao user = recordBean.findMember_other(dbHelper, EMClient.getInstance().getCurrentUser());
        String headimg = "";
        if (user != null) {
            headimg = user.getFaceimg();
        }
        // An empty avatar becomes the text "null", so the loader always gets a non-empty string;
        // the default avatar drawable covers loading, failure and stub cases.
        String url = TextUtils.isEmpty(headimg) ? "null" : headimg;
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ease_default_avatar)
                .showImageOnFail(R.drawable.ease_default_avatar)
                .showStubImage(R.drawable.ease_default_avatar)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, ivUserHead, options);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // After a pause the surface may still exist because surfaceDestroyed was not called, so
        // the parameters are re-applied to it; otherwise surfaceCreated starts the preview later.
        if (this.surface != null) {
            this.liveStreamer.a(this.cameraParams, this.surface);
        }

    }

    @Override
    protected void onPause() {

        MobclickAgent.onPause(this);

        // Only an active push calls b() and sets pushPaused; that flag makes listener b() push the
        // same URL again instead of creating another room.
        if (this.streaming) {
            this.liveStreamer.b();
            this.pushPaused = true;
        }

        // Called on every pause, streaming or not.
        this.liveStreamer.c();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("mylog", "onDestroy");
        EventBus.getDefault().unregister(this);

        this.statistics.stop();
        // Pending retries are dropped so none runs startPreview after d() is called below.
        this.retryHandler.removeCallbacksAndMessages(null);
        this.liveStreamer.d();

        // Undoes the room id written in onExecuteSuccess.
        if (preferencesEditor != null) {
            preferencesEditor.putString("live_room_id", "").apply();
        }

    }

    /**
     * Polls every 100 ms until permissionsGranted is true, then gives the streamer the parameters,
     * the current surface and the view's measured size. If permission is never granted, retries
     * continue until onDestroy clears the handler.
     */
    private void startPreview(final SurfaceHolder holder) {

        if (!this.permissionsGranted) {
            // 权限未授予时延迟重试
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPreview(holder);
                }
            }, 100);
        } else {
            this.liveStreamer.a(this.cameraParams, this.surface);
            this.liveStreamer.a(this.surfaceView.getMeasuredWidth(), this.surfaceView.getMeasuredHeight());

            // Unboxes the stored Integer; only the value 1 also calls b(1).
            if (((int) this.cameraParams.get("camera-facing")) == 1) {
                //前置摄像头，启动美颜。
                this.liveStreamer.b(1);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag starts true and is cleared by a denied camera or microphone entry;
        // startPreview's polling picks up whichever value is left.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionErrorTip = false;
        String tip = "";
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {

                permissionsGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Reset for each denied entry, so a denied permission other than these two
                        // shows no toast and leaves the flag unchanged.
                        permissionErrorTip = false;

                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            tip = "没有权限使用摄像头，请开启摄像头权限";
                            permissionErrorTip = true;
                        }

                        if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            tip = "没有权限使用录音，请开启录音权限";
                            permissionErrorTip = true;
                        }

                        if (permissionErrorTip) {
                            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                            this.permissionsGranted = false;
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    //----------------------------------------------------

    @Override
    public void onBackPressed() {
        // The superclass call runs first; then, only if a room was created, the chat room is told
        // to close and close request 2 is sent.
        super.onBackPressed();
        if (!TextUtils.isEmpty(roomId)) {
            setHXCMD(false, "");
            liveRoomApi.closeLiveRoom(2, LocationApplication.im_user_id, roomId);
        }
    }

    /**
     * Builds a CMD message with action "closeRoom", addresses it to roomId as a chat room and
     * sends it through the client's chat manager; isCMD appears only in the log line.
     */
    public void setHXCMD(boolean isCMD, String message) {
        EMMessage cmdmessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        Log.i("mylog", "直播透传" + isCMD);
        cmdmessage.setTo(roomId);
        cmdmessage.setChatType(EMMessage.ChatType.ChatRoom);
        EMCmdMessageBody cmdbody = new EMCmdMessageBody("closeRoom");
        cmdmessage.addBody(cmdbody);
        EMClient.getInstance().chatManager().sendMessage(cmdmessage);
    }

    @Override
    public void onAfinalFail() {
        dismissProgress();
        Toast.makeText(LiveCameraActivity.this, "请检查本地网络！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExecuteSuccess(int requestCode, String result, String url) {
        // Code 1 is the create-room request sent from listener b(); code 2 is a close request,
        // whose reply is only logged.
        if (requestCode == 1) {
            try {
                dismissProgress();
                Toast.makeText(LiveCameraActivity.this, "开始直播！", Toast.LENGTH_SHORT).show();
                // The reply must be JSON with an "id" key; otherwise a JSONException goes to the
                // catch below.
                JSONObject jsonObject = new JSONObject(result);
                roomId = jsonObject.getString("id");
                Log.i("mylog", "id " + roomId);
                if (preferencesEditor != null) {
                    preferencesEditor.putString("live_room_id", roomId).apply();
                }

                // The chat fragment is added only if the activity is not finishing;
                // commitAllowingStateLoss lets the transaction run even after state was saved.
                if (!isFinishing()) {
                    chatFragment = new EaseChatFragment_Live();
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", roomId);
                    chatFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                // A room is closed only if roomId was assigned before the failure; a reply without
                // "id" leaves it empty, so nothing is closed.
                if (!TextUtils.isEmpty(roomId)) {
                    liveRoomApi.closeLiveRoom(2, LocationApplication.im_user_id, roomId);
                }
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            Log.i("mylog", "退出直播请求 " + result);
        }
    }

    @Override
    public void onExecuteFail(int requestCode, String msg) {
        // Code 1 failures dismiss the spinner shown by listener b(); code 2 failures only toast.
        if (requestCode == 1) {
            Log.i("mylog", msg);
            dismissProgress();
            Toast.makeText(LiveCameraActivity.this, "创建直播失败！(" + msg + ")", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 2) {
            Log.i("mylog", "222eeeee " + msg);
            Toast.makeText(LiveCameraActivity.this, "关闭直播失败！(" + msg + ")", Toast.LENGTH_SHORT).show();
        }
    }

    //----------------------------------------------------

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap coordinates are normalized by the last surface size; e.g. a tap at (540, 960) on
            // 1080x1920 gives (0.5, 0.5), the same point listener a() and b() pass.
            if (LiveCameraActivity.this.previewWidth > 0 && LiveCameraActivity.this.previewHeight > 0) {
                float x = e.getX() / (float) LiveCameraActivity.this.previewWidth;
                float y = e.getY() / (float) LiveCameraActivity.this.previewHeight;
                LiveCameraActivity.this.liveStreamer.a(x, y);
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    //----------------------------------------------------

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both detectors see every event; returning true consumes it so the view keeps
            // receiving the rest of the gesture.
            LiveCameraActivity.this.gestureDetector.onTouchEvent(event);
            LiveCameraActivity.this.scaleGestureDetector.onTouchEvent(event);
            return true;
        }
    };

    //----------------------------------------------------

    private ScaleGestureDetector scaleGestureDetector;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(LOG_TAG, "scale" + detector.getScaleFactor());
            // getScaleFactor is relative to the previous event, not cumulative; e.g. 1.05 means 5%
            // larger than the last callback.
            LiveCameraActivity.this.liveStreamer.a(detector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is required for onScale to be delivered for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    //----------------------------------------------------

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface is stored before startPreview reads it from the field rather than from
            // holder.
            holder.setKeepScreenOn(true);
            LiveCameraActivity.this.surface = holder.getSurface();
            LiveCameraActivity.this.startPreview(holder);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // The size goes to the streamer before it is stored; if that call throws
                // NullPointerException, previewWidth and previewHeight keep their old values.
                LiveCameraActivity.this.liveStreamer.a(width, height);
                LiveCameraActivity.this.previewWidth = width;
                LiveCameraActivity.this.previewHeight = height;
            } catch (NullPointerException exception) {
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared first so onResume will not re-apply the parameters to a released surface.
            LiveCameraActivity.this.surface = null;
            LiveCameraActivity.this.liveStreamer.b();
            LiveCameraActivity.this.liveStreamer.c();
        }
    };

    //----------------------------------------------------

    private boolean startingLive = false;

    /**
     * Set only by onPause while streaming and consumed once by listener b(); startingLive, set on
     * the first attempt, keeps room creation from ever running twice, even after a failed push.
     */
    private boolean pushPaused = false;

    private n liveListener = new n() {
        @Override
        public void a() {
            // Passes the centre point in the same 0..1 coordinates that taps use.
            LiveCameraActivity.this.liveStreamer.a(0.5f, 0.5f);

        }

        @Override
        public void a(int error) {

        }

        @Override
        public void b() {
            // The first call tries the push and creates the room; later calls re-push only if
            // onPause set pushPaused, and otherwise do nothing but the centre call at the end.
            if (!LiveCameraActivity.this.streaming && !startingLive) {
                startingLive = true;
                LiveCameraActivity.this.showProgress("", "直播创建中");
                Log.i(LOG_TAG, "Start live stream startRecord!");
                try {
                    Log.i("mylog", "url " + pushUrl);
                    LiveCameraActivity.this.liveStreamer.a(pushUrl);
                    LiveCameraActivity.this.streaming = true;
                } catch (Exception e) {
                    Toast.makeText(LiveCameraActivity.this, "创建直播失败！", Toast.LENGTH_SHORT).show();
                }

                // The server room is requested only after the push call succeeded; its reply
                // arrives in onExecuteSuccess with code 1.
                if (streaming) {
                    Log.v("devlog", "pushUrl:" + pushUrl);
                    Log.v("devlog", "playUrl:" + playUrl);
                    liveRoomApi.createLiveRoom(1, StoreInfoLoader.storesName + "直播间", "null", playUrl, StoreInfoLoader.storesName + "直播间", "null", LocationApplication.im_user_id);
                }
            } else if (pushPaused) {
                pushPaused = false;
                try {
                    LiveCameraActivity.this.liveStreamer.a(pushUrl);
                } catch (Exception e) {
                    Toast.makeText(LiveCameraActivity.this, "创建直播失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after either branch, including when neither applied.
            LiveCameraActivity.this.liveStreamer.a(0.5f, 0.5f);
        }

        @Override
        public void c() {

        }

        @Override
        public void d() {

        }

        @Override
        public void e() {
            // Only logs; no state changes.
            Log.d(LOG_TAG, "selected illegal output resolution");

        }
    };

    //----------------------------------------------------

    private m networkListener = new m() {
        @Override
        public void a() {
            Log.d("network_status", "==== on network busy ====");
            // Shown at the top of the screen with its message text centred.
            Toast busyTip = Toast.makeText(LiveCameraActivity.this, "当前网络状态极差，已无法正常流畅直播，确认要继续直播吗？", Toast.LENGTH_SHORT);
            busyTip.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            TextView tvMessage = (TextView) busyTip.getView().findViewById(android.R.id.message);
            tvMessage.setGravity(Gravity.CENTER);
            busyTip.show();
        }

        @Override
        public void b() {

            Toast freeTip = Toast.makeText(LiveCameraActivity.this, "network free", Toast.LENGTH_SHORT);
            freeTip.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            TextView tvMessage = (TextView) freeTip.getView().findViewById(android.R.id.message);
            tvMessage.setGravity(Gravity.CENTER);
            freeTip.show();
            Log.d("network_status", "===== on network free ====");
        }

        @Override
        public void a(int events) {

            // Only events 1, 2 and 4 are recognized; 4 also calls b() on the streamer, and
            // anything else is ignored.
            switch (events) {
                case 1:
                    Log.i(LOG_TAG, "Start live stream connection!");
                    break;
                case 2:
                    Log.i(LOG_TAG, "Live stream connection is established!");
                    break;
                case 4:
                    Log.i(LOG_TAG, "Live stream connection is closed!");
                    LiveCameraActivity.this.liveStreamer.b();
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean c() {
            //长时间重连超时，提示直播不适合，并关闭推流。
            Log.d(LOG_TAG, "Reconnect timeout, not adapt to living");
            // Shows a toast, calls b() on the streamer and returns false.
            Toast.makeText(LiveCameraActivity.this, "长时间重连失败，已不适合直播，请退出", Toast.LENGTH_SHORT).show();
            LiveCameraActivity.this.liveStreamer.b();
            return false;
        }
    };

    //----------------------------------------------------

    private l streamErrorListener = new l() {
        @Override
        public void a(int errorCode) {
            // The listed codes are only logged; any other code is ignored without logging.
            switch (errorCode) {
                case -101:
                case -104:
                case -110:
                case -22:
                case -12:
                case -5:
                case -32:
                    Log.i(LOG_TAG, "Live stream connection error-->" + errorCode);
                    break;
                default:
                    break;
            }

        }
    };

    //----------------------------------------------------

    /** 获取md5编码
     * @param str 编码内容
     * @return 返回字符
     */
    private static String md5Hex(String str) {

        // Each digest byte becomes two lowercase hex digits, high nibble first, so the 16-byte MD5
        // gives 32 characters.
        final char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        String s = "";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            mDigest.update(str.getBytes());

            byte[] bytes = mDigest.digest();
            int j = bytes.length;
            char[] chars = new char[j * 2];
            int k = 0;
            for (byte b : bytes) {
                // Masking after the shift drops sign extension: byte 0xA3 (-93) shifts to
                // 0x0FFFFFFA, masks to 0xA and gives 'a', then the low nibble gives '3'.
                chars[k++] = hex[b >>> 4 & 0xf];
                chars[k++] = hex[b & 0xf];
            }
            s = new String(chars);
        } catch (NoSuchAlgorithmException e) {
        }
        // Returns "" if MD5 is unavailable, since that exception is caught above.
        return s;
    }

    /**
     * EventBus delivers posted LiveBean objects here; type 1 closes the room and finishes even
     * when roomId is still empty, and other types are ignored.
     */
    public void onEvent(LiveBean liveBean) {
        if (liveBean.type == 1) {
            setHXCMD(false, "");
            liveRoomApi.closeLiveRoom(2, LocationApplication.im_user_id, roomId);
            Toast.makeText(this, "创建直播失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    protected void showProgress(String title, String message) {
        // Reuses the dialog only if it was built for this activity; the title is set only when
        // non-empty, so a reused dialog keeps an earlier title.
        if (progressDialog == null || !progressDialog.getContext().equals(this)) {
            progressDialog = new ProgressDialog(this);

        }

        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so the back key can dismiss the spinner before the server replies.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    protected void dismissProgress() {
        // Any exception thrown by dismiss is caught and ignored.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    //-----------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                // The int returned by a() is stored as "camera-facing" when streaming, so onResume
                // reuses it; a value of 1 gets b(1) just as in startPreview.
                int cameraFacing = this.liveStreamer.a();
                if (streaming) {
                    if (cameraFacing == 1) {
                        liveStreamer.b(1);
                    }
                    cameraParams.put("camera-facing", cameraFacing);
                } else {
                    Toast.makeText(this, "摄像头开启中，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_beauty:
                if (streaming) {
                    // beautyEnabled is checked before it is flipped: false calls c(1), true calls
                    // b(1).
                    if (beautyEnabled) {
                        //开启美颜功能
                        Log.i("mylog", "美颜on");
                        liveStreamer.b(1);
                        Toast.makeText(this, "开启美颜功能！", Toast.LENGTH_SHORT).show();
                    } else {
                        //关闭美颜功能
                        Log.i("mylog", "美颜off");
                        liveStreamer.c(1);
                        Toast.makeText(this, "关闭美颜功能！", Toast.LENGTH_SHORT).show();
                    }
                    beautyEnabled = !beautyEnabled;
                } else {
                    Toast.makeText(this, "摄像头开启中，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_return:
                // The room is closed only if one was created, but the activity finishes either
                // way.
                if (!TextUtils.isEmpty(roomId)) {
                    setHXCMD(false, "");
                    liveRoomApi.closeLiveRoom(2, LocationApplication.im_user_id, roomId);
                }
                finish();
                break;
            default:
                break;
        }
    }
}
