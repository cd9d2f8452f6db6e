/*
 * Shows the detail of one group-buy activity, identified by the "activity_id" intent extra.
 * initViews reads that id, creates the ApiClient with this activity as its RequestCallback, and
 * gives peopleList to the participant adapter. loadData then sends two requests tagged 1 and 2.
 * onExecuteSuccess splits the responses by tag: tag 1 fills the header fields and the product
 * image, and tag 2 appends participant rows to peopleList and refreshes the list. initViews must
 * run before loadData, because loadData uses presenter and activityId, which are set there.
 */
package com.store.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.HPTOpenDetailAdapter;
import com.store.app.bean.HPTOpenDetailBean;
import com.store.app.bean.HPTOpenDetailPeopleBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.TradeNoUtils;
import com.store.app.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @关联功能： 拼团详情
 */
public class HPTOpenDetailActivity extends BaseActivity implements RequestCallback {
    
    /**
     * Created in initViews with this activity as both context and callback, so its responses come
     * back through onExecuteSuccess with the ajax id given at request time.
     */
    private ApiClient presenter;
    private TextView titleText;
    private ScrollView scrollView;

    /**
     * Read from the "activity_id" extra, which is null when the extra is absent, and passed
     * unchanged to both requests.
     */
    private String activityId;

    private TextView orderNumberText;
    private TextView statusText;
    private TextView goodNameText;
    private ImageView goodImage;
    private TextView groupPriceText;
    private TextView openTimeText;
    private TextView openPeopleText;
    private TextView endTimeText;
    private TextView peopleNumText;
    private MyListView peopleListView;

    /**
     * Given to peopleAdapter in initViews; the tag 2 response appends to it before notifying the
     * adapter.
     */
    private List<HPTOpenDetailPeopleBean.ListBean> peopleList = new ArrayList<HPTOpenDetailPeopleBean.ListBean>();
    private HPTOpenDetailAdapter peopleAdapter;

    /**
     * Memory-cached, with the default picture shown while loading, on failure and for an empty
     * URI; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s)
    .showImageOnFail(R.drawable.default_picture_s).showStubImage(R.drawable.default_picture_s)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpt_open_detail);
        // initViews has to come first, since loadData dereferences presenter and activityId that
        // it assigns.
        initViews();
        loadData();
        bindListeners();
    }

    private void loadData() {
        // The two requests are independent; each response is matched to its tag in
        // onExecuteSuccess.
        presenter.loadOpenDetail(1, activityId);
        presenter.loadOpenDetailPeople(2, activityId);
    }

    private void initViews() {
        presenter = new ApiClient(this, this);
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("详情");
        activityId = this.getIntent().getStringExtra("activity_id");
        
        orderNumberText = (TextView)findViewById(R.id.txt_order_number);
        statusText = (TextView)findViewById(R.id.txt_statue);
        goodNameText = (TextView)findViewById(R.id.t_good_name);
        goodImage = (ImageView)findViewById(R.id.img_good);
        groupPriceText = (TextView)findViewById(R.id.txt_chengtuan_price);
        openTimeText = (TextView)findViewById(R.id.txt_open_time);
        endTimeText = (TextView)findViewById(R.id.txt_end_time);
        openPeopleText = (TextView)findViewById(R.id.txt_open_people);
        peopleNumText = (TextView)findViewById(R.id.txt_pe_num);
        peopleListView = (MyListView)findViewById(R.id.myLV);
        peopleAdapter = new HPTOpenDetailAdapter(this,peopleList);
        peopleListView.setAdapter(peopleAdapter);
        
        scrollView = (ScrollView)findViewById(R.id.mScrollView);
        // Offsets the scroll view 20 pixels down from its top.
        scrollView.smoothScrollTo(0, 20);

    }

    private void bindListeners() {
        this.findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int ajaxId, String result, String msg) {
        if(ajaxId == 1){
            HPTOpenDetailBean data = new Gson().fromJson(result,
                    HPTOpenDetailBean.class);
            // Gson returns null for an empty result string, in which case no field is touched.
            if (data != null) {

                orderNumberText.setText("活动编号  " + data.getDetail().getActivity_no());
                statusText.setText(TradeNoUtils.getStatusText(data.getDetail().getStatus()));
                goodNameText.setText(data.getDetail().getTitle());
                // goods_json_data is itself a JSON string whose "path_id" value is a key into the
                // doc_url map, e.g. {"path_id":"p1"} displays map.get("p1").
                String iamgejson = data.getDetail().getGoods_json_data();
                HashMap<String, String> map = data.getDoc_url();
                
                if(!TextUtils.isEmpty(iamgejson)){
                        // Any parse error or missing "path_id" is swallowed, so goodImage is left
                        // as it was and the remaining fields are still filled.
                        try {
                        JSONObject jsonObject = new JSONObject(iamgejson);
                        String key = jsonObject.getString("path_id");
                        String imageurl =map.get(key);
                        ImageLoader.getInstance().displayImage(imageurl, goodImage, imageOptions);
                        } catch (Exception e) {
                        }
                        
                }
                groupPriceText.setText("¥"+data.getDetail().getLadder_price());
                openTimeText.setText(data.getDetail().getCreated_date());
                openPeopleText.setText(data.getDetail().getMember_info());
                endTimeText.setText(data.getDetail().getExpiried_date());
                peopleNumText.setText(data.getDetail().getMin_num());
            }
        }else if(ajaxId == 2){
            // Rows are appended without clearing, so each tag 2 response adds to the rows already
            // shown.
            HPTOpenDetailPeopleBean data = new Gson().fromJson(result,
                    HPTOpenDetailPeopleBean.class);
            peopleList.addAll(data.getList());
            peopleAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onExecuteFail(int ajaxId, String result) {

    }
}
