/*
 * Shows a group's members on a Baidu map around the user's own position. onCreate sets up the map,
 * a one-shot location client and a reverse geocoder. The location callback then centres the map,
 * marks the user and asks the server for nearby group members, using the group id from the intent.
 * The success callback parses the members into nearbyUsers and inflates an avatar view for each
 * one into overlayViews under the same index. After a delay it turns each view into a marker whose
 * extra info holds that index. Tapping a member marker shows the nickname and starts a reverse
 * geocode whose address arrives in onGetReverseGeoCodeResult; tapping the map hides the bubble.
 */
package com.store.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeidaActivity extends BaseActivity implements
		BDLocationListener, OnGetGeoCoderResultListener,
		RequestCallback {

	private MapView mapView;
	private BaiduMap baiduMap;
	private LocationClient locationClient;
	private MyLocationConfiguration.LocationMode locationMode;
	/**
	 * Any marker tap shows this bubble and a plain map tap hides it; its two texts come from
	 * nearbyUsers and the reverse geocoder.
	 */
	private LinearLayout mapInfoLayout;//点击气泡的布局
	private TextView mapNameView,mapAddressView;//气泡控件上就2个，1个名字，一个地址
	private BitmapDescriptor locationIcon ;
	private ApiClient apiClient;
	/**
	 * Read from the "groupid" intent extra and passed unchanged to the nearby-members request; it
	 * is null when the extra is absent.
	 */
	private String groupId;// 群组id
	/**
	 * Stays null until the first accepted fix in onReceiveLocation.
	 */
	private LatLng currentLatLng = null;// 我的位置
	/**
	 * Replaced as a whole only when a response yields at least one member with coordinates; marker
	 * extras and overlayViews keys both index into this list.
	 */
	private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
	private ImageView retreatButton;
	private GeoCoder geoCoder = null;
	private double longitude;// 经度
	private double latitude;// 纬度
	/**
	 * Keyed by the member's position in the parsed list, not by any server id; a position with no
	 * entry gets no marker in the delayed pass.
	 */
	private Map<Integer, View> overlayViews = new HashMap<Integer, View>();
	/**
	 * Main-thread handler used only for the delayed marker pass; onDestroy drops its pending work.
	 */
	private Handler handler = new Handler();
	/**
	 * The default avatar shows while loading and on failure, and RGB_565 uses two bytes per pixel
	 * instead of four for ARGB_8888.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.showImageOnLoading(R.drawable.ease_default_avatar).showImageOnFail(R.drawable.ease_default_avatar)
			.showStubImage(R.drawable.ease_default_avatar).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leida);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ExitApplication.getInstance().addActivity(this);
		// initViews must run before bindBackButton, because it assigns the retreatButton that
		// bindBackButton uses.
		initViews();
		bindBackButton();
	}

	private void bindBackButton() {
		retreatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		groupId = getIntent().getStringExtra("groupid");
		apiClient = new ApiClient(this);
		// 定位图标
		locationIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.local);
		retreatButton = (ImageView) findViewById(R.id.retreat);
		mapView = (MapView) findViewById(R.id.map);
		mapInfoLayout = (LinearLayout) findViewById(R.id.map_lin);
		mapNameView = (TextView) findViewById(R.id.map_name);
		mapAddressView = (TextView) findViewById(R.id.map_add);
		baiduMap = mapView.getMap();
		// 设置地图类型为普通地图
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// NORMAL draws the position dot without making the map follow it, and the null marker
		// keeps the SDK's default dot icon.
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		MyLocationConfiguration config = new MyLocationConfiguration(
				locationMode, true, null);
		baiduMap.setMyLocationConfigeration(config);
		baiduMap.setMyLocationEnabled(true);

		// The activity is its own listener, so each fix arrives in onReceiveLocation.
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(false);// 是否打开gps

		// bd09ll is Baidu's coordinate system, the same one the map draws in, so fixes are plotted
		// without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型

		// A scan span of 0 asks for a single fix, so onReceiveLocation, and with it the
		// nearby-members request, runs once rather than periodically.
		option.setScanSpan(0);

		option.setIsNeedAddress(true);

		locationClient.setLocOption(option);

		locationClient.start();// 开始定位

		// One geocoder serves every marker tap; its replies come back to this activity through
		// onGetReverseGeoCodeResult.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		//设置地图上的点击事件	
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() { 
		    // Returning false reports POI taps as not handled here.
		    public boolean onMapPoiClick(MapPoi poi) { 
		      return false; 
		    } 
		    public void onMapClick(LatLng point) { 
		    	//隐藏掉气泡
		    	mapNameView.setText("");
				mapAddressView.setText("");
				mapInfoLayout.setVisibility(View.GONE);
		    } 
		  }); 
		//地图上标注的点击事件
		
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {				
				// The bubble is shown even for the user's own marker, which carries no extra info,
				// so it keeps whatever texts it already holds.
				mapInfoLayout.setVisibility(View.VISIBLE);
				Bundle bundle = marker.getExtraInfo();
				if(bundle != null){
					// position is the index into nearbyUsers stored by the delayed marker pass,
					// e.g. 2 for the third member.
					int position = bundle.getInt("position");
					mapNameView.setText(nearbyUsers.get(position).getNickname());
					// Coordinates are stored as strings and parsed back here; a parse failure is
					// swallowed and leaves the address text unchanged.
					try {
						String lat = nearbyUsers.get(position).getLatitude();
						String lon = nearbyUsers.get(position).getLongitude();
						Double d_lat = Double.parseDouble(lat);
						Double d_lon = Double.parseDouble(lon);
						LatLng mLatLng = new LatLng(d_lat,d_lon);
						// The address arrives asynchronously, so the nickname appears before it.
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
					} catch (Exception e) {
					}
				}
				// Returning false reports the tap as not consumed.
				return false;
			}
		});
		
	}
	/**
	 * 地图暂停刷新 
	 */
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}
	/**
	 * 地图恢复刷新
	 */
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * One group member parsed from the nearby-members response. Coordinates are kept as decimal
	 * strings built by appending "" to a double, so they are parsed again wherever a LatLng is
	 * needed.
	 */
	class NearbyUser {
		private String headPicPath;
		private String imUserId;
		private String latitude;
		private String longitude;
		private String memberId;
		private String memberTypeKey;
		private String nickname;
		private String tag;
		public String getHeadPicPath() {
			return headPicPath;
		}
		public void setHeadPicPath(String headPicPath) {
			this.headPicPath = headPicPath;
		}
		public String getImUserId() {
			return imUserId;
		}
		public void setImUserId(String imUserId) {
			this.imUserId = imUserId;
		}
		public String getLatitude() {
			return latitude;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public String getLongitude() {
			return longitude;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public String getMemberId() {
			return memberId;
		}
		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}
		public String getMemberTypeKey() {
			return memberTypeKey;
		}
		public void setMemberTypeKey(String memberTypeKey) {
			this.memberTypeKey = memberTypeKey;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getTag() {
			return tag;
		}
		public void setTag(String tag) {
			this.tag = tag;
		}
		
	}

	@Override
	protected void onDestroy() {
		try {
			// Any exception from recycling the icon is ignored so the rest of the teardown still
			// runs.
			locationIcon.recycle();
		} catch (Exception e) {
		}
		
		// Removes the pending delayed marker pass so it cannot add overlays to a map that is being
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		baiduMap.clear();
		mapView.onDestroy();
		// Stopping the client ends location callbacks before the activity goes away.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		
		super.onDestroy();
		
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Every location type except TypeServerError is accepted and its coordinates are used.
		if (location != null
				&& location.getLocType() != BDLocation.TypeServerError) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			currentLatLng = new LatLng(latitude, longitude);
			// 移动视角
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					currentLatLng, 16.0f);
			baiduMap.animateMapStatus(u);
			// 将我的位置标注出来
			MarkerOptions options = new MarkerOptions().position(
					currentLatLng).icon(locationIcon);
			// The own-position marker has no extra info, which is how the marker tap handler tells
			// it apart from member markers. The members request that follows uses request id 1.
			baiduMap.addOverlay(options);
			// 请求群成员的位置
			apiClient.getNearbyGroupMembers(1, groupId);
		}
	}
	
	@Override
	public void onAfinalFail() {
		
	}

	@Override
	public void onExecuteSuccess(int requestId, String b_jsonstr, String msg) {
		// A null body is ignored. A missing head_pic_path, im_user_id, member_id, member_type_key
		// or nickname makes getString throw to the outer catch, which drops the whole response.
		if (b_jsonstr != null) {
			try {
				List<NearbyUser> list_all_nearby_users = new ArrayList<NearbyUser>();
				JSONArray jsona_nearby_uses = new JSONArray(b_jsonstr);
				for (int i = 0; i < jsona_nearby_uses.length(); i++) {			
					JSONObject j_nearby_user = jsona_nearby_uses.getJSONObject(i);
					NearbyUser nearbyUser = new NearbyUser();
					nearbyUser.setHeadPicPath(j_nearby_user.getString("head_pic_path"));
					nearbyUser.setImUserId(j_nearby_user.getString("im_user_id"));
					// Only coordinates get a per-member catch: a member whose latitude or
					// longitude is missing or not numeric is skipped, e.g. 31.23 is stored as
					// "31.23".
					try {
						//以下可能报错 引发json异常
						Double lat = j_nearby_user.getDouble("latitude");
						Double lon = j_nearby_user.getDouble("longitude");
						nearbyUser.setLatitude(lat + "");
						nearbyUser.setLongitude(lon + "");
					} catch (Exception e) {
						// 没有坐标的成员跳过
						continue;
					}
					nearbyUser.setMemberId(j_nearby_user.getString("member_id"));
					nearbyUser.setMemberTypeKey(j_nearby_user.getString("member_type_key"));
					nearbyUser.setNickname(j_nearby_user.getString("nickname"));	
					list_all_nearby_users.add(nearbyUser);
				}
				// An empty result keeps the previous nearbyUsers and adds no markers.
				if (list_all_nearby_users.size() > 0) {
					nearbyUsers = list_all_nearby_users;
					for (int i = 0; i < list_all_nearby_users.size(); i++) {
						NearbyUser nearbyUser = list_all_nearby_users.get(i);
						String sLat = nearbyUser.getLatitude();
						String slon = nearbyUser.getLongitude();
						Double lat = 0.00 ;
						Double lon = 0.00 ;
						// The strings were built from doubles just above, so the empty check and
						// parse succeed for each kept member.
						if ( ! TextUtils.isEmpty(sLat) && ! TextUtils.isEmpty(slon)) {							
						try {
							lat = Double.parseDouble(sLat);
							lon = Double.parseDouble(slon);
						} catch (Exception e) {
							continue;
						}

						// Inflated with no parent because the view is only ever drawn into a
						// marker bitmap, never attached to the screen.
						View view  = LayoutInflater.from(this).inflate(R.layout.view_leida_overlay, null);
						ImageView imageView = (ImageView) view.findViewById(R.id.iv_leida_userhead);
						String headPath = nearbyUser.getHeadPicPath();
						if (!TextUtils.isEmpty(headPath)) {
							// Without a path the ImageView is left as inflated.
							ImageLoader.getInstance().displayImage(headPath,imageView,imageOptions);
						}	
						// Stored under the same index i that the member has in nearbyUsers, so the
						// delayed pass can pair them.
						overlayViews.put(i, view);
					 }
					}
					// 延迟添加标注，等待头像加载
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Runs 3000 ms later on the main thread.
							// BitmapDescriptorFactory.fromView snapshots each view at that moment,
							// so an avatar still loading by then stays as the placeholder in its
							// marker.
							for (int i = 0; i < nearbyUsers.size(); i++) {
								NearbyUser nearbyUser = nearbyUsers.get(i);
								String sLat = nearbyUser.getLatitude();
								String slon = nearbyUser.getLongitude();
								Double lat = 0.00 ;
								Double lon = 0.00 ;
								if ( ! TextUtils.isEmpty(sLat) && ! TextUtils.isEmpty(slon)) {
									try {
										lat = Double.parseDouble(sLat);
										lon = Double.parseDouble(slon);
									} catch (Exception e) {
										continue;
									}
									LatLng latlong_nearby_user = new LatLng(lat,lon);
									// A null view means that index was skipped during inflation,
									// so no marker is drawn for it.
									View overlayViewTemp =  overlayViews.get(i);
									if (overlayViewTemp != null) {		
									BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(overlayViewTemp);							
									Bundle bundle = new Bundle();
									// This index is what the marker click handler reads back to
									// find the member in nearbyUsers.
									bundle.putInt("position", i);
									MarkerOptions options = new MarkerOptions().position(latlong_nearby_user).icon(bitmapDescriptor).extraInfo(bundle);
									baiduMap.addOverlay(options);
									}
								}
							}
						}
					}, 3000);
	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}		
	}

	@Override
	public void onExecuteFail(int errno, String msg) {
		
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Only a non-empty address replaces the text, so an empty lookup leaves the current text
		// showing.
		if (!TextUtils.isEmpty(result.getAddress())) {
			mapAddressView.setText(result.getAddress());
		}
	}


}
