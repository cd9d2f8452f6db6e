/*
 * Shows a preview of the current store: it builds the page's views, sends five requests through
 * ApiClient, and fills the views as each result reaches onExecuteSuccess, which branches on the
 * request code. Codes 1 and 3 both refill the shared goods list and picture map behind the
 * featured-goods grid. Code 2 fills the category tabs, code 4 fills the address, services, banner
 * slider and delivery info from the store detail, and code 5 sets the counts in the three menu
 * titles. Tapping a category tab requests goods again, using code 1 for the leading recommended
 * tab and code 3 for every other name. onCreate calls initViews before initData, so views and
 * adapters exist before any request is sent.
 */
package com.store.app.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.FeatureGoodsAdapter;
import com.store.app.adapter.GoodsTypeAdapter;
import com.store.app.adapter.StoreServicesAdapter;
import com.store.app.bean.ConvientStoreDetailInfo;
import com.store.app.bean.GsonParser;
import com.store.app.bean.StoreDetailServiceBean;
import com.store.app.bean.StorePreviewFeatureGoodBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.widget.ImageSliderItem;
import com.store.app.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览
 * 
 */
public class StorePreviewActivity extends BaseActivity implements RequestCallback {
	
	private ApiClient presenter;
	private TextView titleView; // 头部标题
	// 精选
	private MyGridView goodsGrid;//商品列表
	/**
	 * Shared with goodsAdapter; the code 1 and code 3 handlers clear and refill this same list
	 * instead of assigning a new one, so the adapter's notify picks up the new rows.
	 */
	private List<StorePreviewFeatureGoodBean.ListBean> goodsList; // 商品
	private FeatureGoodsAdapter goodsAdapter;
	private String baseUrl;
	// 商品类型
	private LinearLayout typeLayout;
	private MyGridView typeGrid;
	private LinearLayout emptyLayout;
	private GoodsTypeAdapter typeAdapter;
	// 图片路径及ID
	private HashMap<String,String> picUrlMap = new HashMap<String,String>(); // 图片 path_id,url
	/**
	 * Tab labels in display order: the recommended entry added in initData sits at index 0, then
	 * the category names from the code 2 response, then the all entry appended last.
	 */
	private List<String> typeNames = new ArrayList<>();//商品分类
	/**
	 * Position of the tapped tab in typeNames; starts at 0, the recommended entry.
	 */
	private int selectedType = 0;
	// 头部地址
	private TextView addressText;//地址
	private TextView locationText;//地址简介
	// 商家服务
	private StoreServicesAdapter serviceAdapter;//商家服务Adapter
	private RecyclerView serviceRecycler;//商家服务list
	// 广告图轮播
	private SliderLayout sliderLayout;
	private String activityPic = "";//活动图片信息
	/**
	 * Backing list of serviceAdapter; parseServices appends to it and never clears it.
	 */
	private List<StoreDetailServiceBean> services = new ArrayList<>();//商家服务list
	// 商家信息
	private LinearLayout infoLayout;
	private TextView deliveryText;//配送
    private TextView businessHoursText;//营业时间
    private TextView minAmountText;//起送条件
    /**
     * Maps picture path ids from the store detail's doc_url object to image URLs for the slider;
     * it is filled with putAll and never cleared, so a later detail response adds to the earlier
     * entries.
     */
    private HashMap<String,String> docUrls = new HashMap<String,String>(); // 图片 path,url
    private TextView titlePerShop;
    private TextView titleCoupon;
    private TextView titleActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_storepreview);
		// Views and adapters are created first because initData starts requests whose handlers
		// write into them.
		initViews();
		initData();
		initListeners();
	}
	
	private void initViews() {
		titleView = (TextView)findViewById(R.id.tvTitle);
    	// 精选grid
    	goodsGrid = (MyGridView) findViewById(R.id.gd_choiceness);
    	goodsGrid.setFocusable(false);
		goodsList = new ArrayList<>();
		//精选商品,初始化空map
		goodsAdapter = new FeatureGoodsAdapter(goodsList, this,picUrlMap);
		goodsGrid.setAdapter(goodsAdapter);
		// 商铺内商品类型
		typeLayout = (LinearLayout) findViewById(R.id.lin_choiceness_type);
        typeGrid = (MyGridView) findViewById(R.id.gd_choiceness_type);
		emptyLayout = (LinearLayout) findViewById(R.id.gd_notext);
		typeAdapter = new GoodsTypeAdapter(this,typeNames);
		typeGrid.setAdapter(typeAdapter);
        // 地址
        addressText = (TextView) findViewById(R.id.item_txt_add);
        locationText = (TextView) findViewById(R.id.item_txt_location);
        // 商铺服务列表
		//装载服务,横向排列
		serviceRecycler = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		serviceRecycler.setLayoutManager(linearLayoutManager);
		serviceRecycler.setItemAnimator(new DefaultItemAnimator());
		serviceRecycler.addItemDecoration(new SpaceItemDecoration(8));
		serviceAdapter = new StoreServicesAdapter(services,this);
		serviceRecycler.setAdapter(serviceAdapter);
		// 广告轮播
		sliderLayout = (SliderLayout) findViewById(R.id.imageslider);
		// Pages move with the parallax shift defined in ParallaxPageTransformer.
		sliderLayout.setPagerTransformer(true, new ParallaxPageTransformer());
		sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		sliderLayout.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
		sliderLayout.getPagerIndicator().setDefaultIndicatorColor(Color.WHITE, 0xffaaaaaa);
		sliderLayout.setDuration(4000);//改变动画速度
		// 商家信息
		infoLayout = (LinearLayout) findViewById(R.id.lin_uptosendshipping);
		deliveryText = (TextView) findViewById(R.id.tv_peisong);
        businessHoursText = (TextView) findViewById(R.id.tv_yinyedate);
        minAmountText = (TextView) findViewById(R.id.tv_qisong);
        // 头部菜单title
		titlePerShop = (TextView) findViewById(R.id.title_pershop);
		titleCoupon = (TextView) findViewById(R.id.title_youhuiquan);
		titleActivity = (TextView) findViewById(R.id.title_activity);
	}
	
	private void initData() {
		titleView.setText("预览");
		baseUrl = StoreInfoLoader.memberId;
		presenter = new ApiClient(this);
    	// Request codes are 4 for store detail, 2 for categories, 1 for featured goods and 5 for
    	// activity counts; each number selects the matching branch in onExecuteSuccess.
    	presenter.loadStoreDetail(4);//获取店铺详情
		// 基本信息部分
		// 精选
		typeNames.add("推荐");
		presenter.loadGoodsTypes(2);//获取商品分类
		presenter.loadFeaturedGoods(1);//获取商品列表
		// 菜单title部分
		presenter.loadActivityCounts(5);//获取拼购的商品、优惠券、抽奖活动
	}
	
	private void initListeners() {
		//返回上一页
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//选择商品类型
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				selectedType = position;
				typeAdapter.setSelectedIndex(selectedType);
				typeAdapter.notifyDataSetChanged();
				// The tab name decides the request. Index 0 holds the recommended label and
				// reloads featured goods with code 1. Any other name, including the trailing all
				// entry, is sent with code 3, and its result fills the same grid.
				String name = typeNames.get(selectedType);
				if("推荐".equals(name)) {
					presenter.loadFeaturedGoods(1);//获取商品列表
				} else {
					presenter.loadGoodsByType(3,name); //查看某一个类型的商品
				}
			}

		});
	}
	
	@Override
	public void onExecuteSuccess(int what, String results,String erroString) {
    	// Codes 1 and 3 are handled the same way: the bean's list replaces goodsList, its doc_url
    	// map replaces picUrlMap, and then the grid redraws.
    	if (what==1) {
    		StorePreviewFeatureGoodBean bean = new Gson().fromJson(results, StorePreviewFeatureGoodBean.class);
    		goodsList.clear();
			picUrlMap.clear();
			//list	array	商品列表
			goodsList.addAll(bean.getList());
			//doc_url	Key-value格式图片文件列表
			picUrlMap.putAll(bean.getDoc_url());
			goodsAdapter.notifyDataSetChanged();
		} else if (what == 2) {//获取商品分类,
			Gson gson = new Gson();
			// The response body is read as a flat string-to-string object; only the values are
			// kept as tab names, in the map's iteration order.
			Map<String, String> map = gson.fromJson(results, new TypeToken<Map<String, String>>() {}.getType());
			// With no categories, the type tabs keep the visibility set in the layout, and the
			// empty placeholder replaces the goods grid.
			if (map!=null && map.size() > 0) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					typeNames.add(entry.getValue());
				}
				typeNames.add("全部");
				typeLayout.setVisibility(LinearLayout.VISIBLE);
				typeAdapter.notifyDataSetChanged();
			} else {
                emptyLayout.setVisibility(LinearLayout.VISIBLE); // 空列表
                goodsGrid.setVisibility(LinearLayout.GONE);
			}
		} else if (what == 3) {//是指定查看某一组商品
			StorePreviewFeatureGoodBean bean = new Gson().fromJson(results, StorePreviewFeatureGoodBean.class);
			//先清空
			goodsList.clear();
			picUrlMap.clear();
			//list	array	商品列表
			goodsList.addAll(bean.getList());
			//doc_url	Key-value格式图片文件列表
			picUrlMap.putAll(bean.getDoc_url());
			goodsAdapter.notifyDataSetChanged();
		} else if (what == 4) {//店铺详情
			try {
				// The store detail is a JSON object: its detail field holds the store record and
				// its optional doc_url field maps picture path ids to URLs. Nothing is shown if
				// detail is missing.
				JSONObject jsonObject = new JSONObject(results);
				if (jsonObject.has("detail")) {
					String data = jsonObject.getString("detail");
					//取到店铺详情数据
					TypeToken<ConvientStoreDetailInfo> typeToken = new TypeToken<ConvientStoreDetailInfo>() {};
					storeInfo = GsonParser.getInstance().fromJson(data, typeToken);
					addressText.setText(storeInfo.getAddress());//地址
					locationText.setText(storeInfo.desc1);//地址简介
					// 服务商服务
					String activity_servcie = storeInfo.getActivity_servcie();
					// An empty string or the literal [] means no services, so the horizontal list
					// is hidden instead of parsed.
					if (!TextUtils.isEmpty(activity_servcie) && !activity_servcie.equals("[]")) {
						parseServices(activity_servcie);//有商家服务则展示
					} else {
						serviceRecycler.setVisibility(View.GONE);
					}
					// 轮播图
					String neighbor_pic_path = storeInfo.getNeighbor_pic_path();
					Map<String, String> doc_url = null;
					if (jsonObject.has("doc_url")) {
						String docUrlStr = jsonObject.getString("doc_url");
						TypeToken<HashMap<String, String>> mapTypeToken = new TypeToken<HashMap<String, String>>() {};
						doc_url = GsonParser.getInstance().fromJson(docUrlStr, mapTypeToken);
					}
					// Slider pictures are added only when doc_url is present. pathIds holds the
					// neighbour picture first, then each thumbnail path_id in array order.
					if (doc_url != null) { // 添加服务商邻居图
						docUrls.putAll(doc_url);
						//取出包含的图片pathId
						List<String> pathIds = new ArrayList<>();
						if (!TextUtils.isEmpty(neighbor_pic_path)) {
							pathIds.add(neighbor_pic_path);
						}
						String stores_thumbnail_path = storeInfo.getStores_thumbnail_path();//店铺缩略图片
						if (!TextUtils.isEmpty(stores_thumbnail_path)) {
							// A malformed thumbnail array is printed and skipped, and the path ids
							// already collected are kept, so the slider can still show the
							// neighbour picture.
							try {
								JSONArray jsonArray = new JSONArray(stores_thumbnail_path);
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject obj = jsonArray.getJSONObject(j);
									String pathId = obj.getString("path_id");
									Log.i("mylog", "aa "+pathId);
									if(!TextUtils.isEmpty(pathId)) {
										Log.i("mylog", "cc "+pathId);
										pathIds.add(pathId);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// 图片轮播
						for(int i=0;i<pathIds.size();i++) {
							Log.i("mylog", "bb "+pathIds.size());
			        		ImageSliderItem sliderItem = new ImageSliderItem(this);
			        		sliderItem.image(docUrls.get(pathIds.get(i)))
							          .error(R.drawable.default_picture_l)
			        		  		  .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop);
			        		sliderItem.bundle(new Bundle());
			        		sliderItem.getBundle().putString("extra",docUrls.get(pathIds.get(i)));
			        		sliderLayout.addSlider(sliderItem);
						}
					}
					// 活动图片
					activityPic = storeInfo.getActivity_pic_info();
					// 商家信息（配送、营业时间、起送）
					String opening_time = storeInfo.getOpening_time();//营业时间
					String deliveriedScope = storeInfo.getDeliveried_scope(); // 配送距离
			        String overAmount = storeInfo.getOver_amount(); // 满额配送
					// The info row is shown when any of the three fields differs from its empty
					// value. For example, an empty opening time with scope "0" and amount "0.00"
					// keeps it hidden. A null scope does not equal "0", so it shows the row with
					// 0米 and the default hours 00:00-24:00.
					if(!TextUtils.isEmpty(opening_time) || !"0".equals(deliveriedScope) || !"0.00".equals(overAmount)){
						infoLayout.setVisibility(View.VISIBLE);
				        deliveriedScope = TextUtils.isEmpty(deliveriedScope)? "0" : deliveriedScope;
				        deliveryText.setText(deliveriedScope + "米");
				        opening_time = TextUtils.isEmpty(opening_time) ? "00:00-24:00" : opening_time;
				        businessHoursText.setText(opening_time);
				        minAmountText.setText(overAmount + "元");
					}
				}
			} catch (JSONException e1) {
				// JSON errors are printed. Any other exception in this branch, such as a
				// non-numeric service id thrown out of parseServices, is dropped silently, and the
				// views keep whatever was set before it.
				e1.printStackTrace();
			} catch (Exception ex) {
			}
  	    } else if (what == 5) {//获取拼购的商品、优惠券、抽奖活动,头部菜单title数量
			try {
				JSONObject jsonObject = new JSONObject(results);
				// Each title shows its count in parentheses; a group_booking_count of 3 gives 团购预售
				// (3). A missing key makes getString throw, so that title and any after it keep
				// their layout text.
				titlePerShop.setText("团购预售 ("+jsonObject.getString("group_booking_count") + ")");//group_booking_count	拼购数量
				titleCoupon.setText("优惠活动 ("+jsonObject.getString("coupon_count") + ")");//coupon_count	优惠券数量
				titleActivity.setText("一元抽奖 ("+jsonObject.getString("ld_activity_count") + ")");//ld_activity_count	抽奖活动数量
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onExecuteFail(int what, String error) {
		// Failures are only logged; the views keep whatever earlier responses put there.
		Log.i("mylog", error + "bb");
	}
	
	@Override
	public void onAfinalFail() {

	}
	
	// 轮播图
	public class ParallaxPageTransformer extends com.daimajia.slider.library.Transformers.BaseTransformer {
		@Override
		protected void onTransform(View view, float position) {
			// Pages at or right of centre (position >= 0) are shifted back by half their offset,
			// so they move at half speed; width 400 at position 0.5 gives translationX -100. Pages
			// with a negative position, leaving to the left, are not shifted.
			com.nineoldandroids.view.ViewHelper.setTranslationX(view, (position < 0) ? 0 : view.getWidth() * -position / 2);
		}
	}
	//获取服务商的服务
	private void parseServices(String str) {
		// str is a bracketed, comma-separated list of 1-based service numbers. For example, "[1,
		// 5]" yields "1" and " 5", which after trim pick entries 0 and 4 of both the name array
		// and the icon array.
		if(!TextUtils.isEmpty(str)) {
			// 去掉首尾括号后按逗号拆分服务编号
			String serviceIdList = str.substring(1,str.length()-1);
			String[] serviceIds = serviceIdList.split(",");
			List<String> strlist = new ArrayList<>();
			for(int i=0 ;i<serviceIds.length ;i++) {
				strlist.add(serviceIds[i]);
			}
			if(strlist.size()>0) {
				String[] serviceNames = getResources().getStringArray(R.array.baifu_services);
				// serviceIcons is indexed in step with the baifu_services names, so both must keep
				// the same order, and both must be long enough for every service number received.
				Integer[] serviceIcons = { R.drawable.free_wifi_select, R.drawable.free_toilet_select,
										   R.drawable.free_hot_water_select, R.drawable.food_heating_select,
										   R.drawable.free_air_select, R.drawable.convenience_charge_select,
										   R.drawable.convenience_breakfast_select,
										   R.drawable.express_send_and_receive_select,
										   R.drawable.bill_payment_select,
										   R.drawable.fresh_milk_reservation_select,
										   R.drawable.flowers_reservation_select,
										   R.drawable.cake_booking_select,
										   R.drawable.public_welfare_recovery_box_select,
										   R.drawable.convenient_lock_select,
										   R.drawable.convenient_moving_select,
										   R.drawable.rush_pipe_select,
										   R.drawable.dry_cleaning_collection_select,
										   R.drawable.home_service_select,
										   R.drawable.mobile_payment_select,
										   R.drawable.home_appliance_recycling_select,
										   R.drawable.dads_toolbox_select,
										   R.drawable.swing_car_select,
										   R.drawable.the_annual_illegal_select,
										   R.drawable.mobile_phone_recycling_select,
										   R.drawable.broadband_installation_select,
										   R.drawable.handrecycling, R.drawable.insuranceagent,
										   R.drawable.other};

				List<StoreDetailServiceBean> serviceList = new ArrayList<StoreDetailServiceBean>();
				if(strlist != null && strlist.size() != 0){
			            int i = 0;
			            for(i = 0; i < strlist.size(); i ++){
		            		// 服务编号从1开始
		            		if (TextUtils.isEmpty(strlist.get(i).trim())) {
		            			continue;
		            		}
		            		int serviceIndex = (Integer.parseInt(strlist.get(i).trim()) - 1);
		            		serviceList.add(createService(serviceNames[serviceIndex], serviceIcons[serviceIndex]));
			            }
					}
				// Results are appended to services, so a second store-detail response would add
				// its services after the first set.
				services.addAll(serviceList);
				// If every entry was blank, the list stays empty and is hidden.
				if (services!=null && services.size()>0) {
					serviceAdapter.notifyDataSetChanged();
				} else {
					serviceRecycler.setVisibility(View.GONE);
				}
			}
		} else {
			serviceRecycler.setVisibility(View.GONE);
		}
	}
	//组装商家服务
    private StoreDetailServiceBean createService(String name, int resId) {
    	StoreDetailServiceBean service = new StoreDetailServiceBean();
    	service.setName(name);
		service.setResId(resId);
    	return service;
    }
    //商家服务间隔
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int space;
		public SpaceItemDecoration(int space) {
			this.space = space;
		}
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			
		}
	}
	/**
	 * Store record parsed from the detail field in the code 4 branch; it stays null until that
	 * response is handled.
	 */
	ConvientStoreDetailInfo storeInfo;

}
