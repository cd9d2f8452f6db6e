/*
 * Shows one goods item fetched from the server and lets the user start a group presale for it with
 * a price, a quantity and a deadline. onCreate reads goods_id from the intent, then initData
 * builds an ApiClient and requests the item detail with request code 2. The reply to that request
 * is parsed in onExecuteSuccess into bookedBean and the views. The plus and minus buttons and
 * post() do nothing while bookedBean is null, so they only act once that reply has been parsed.
 * post() validates the inputs and sends request code 1; its success opens TheSingleOrderActivity
 * and closes this screen, and failures arrive in onExecuteFail or onAfinalFail, which dismiss the
 * progress dialog.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.BookedBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.widget.DateTimeButton;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoPingCreateActivity extends BaseActivity implements RequestCallback {

	private TextView tvTitle;// 标题
	private TextView post;// 提交
	private DateTimeButton dateBtn;// 时间弹框

	private TextView tvAdd;// 购买数量加号
	private TextView tvMin;// 购买数量减号
	private EditText etNum;// 购买数量

	private ImageView ivImg;// 预售商品

	private TextView tvName;// 预售名称

	private TextView tvGuiGe;// 规格

	private TextView tvQidin;// 起订量

	private TextView tvShichangjia;// 市场价

	private TextView tvMoney;// 优惠价

	private TextView tvEditMoney;// 团购价

	private TextView tvDate;// 时间按钮

	/**
	 * Comes from the goods_id intent extra and is sent with the detail request; it stays null when
	 * the extra is absent.
	 */
	private String goodsId;
	/**
	 * Copies of the price, quantity and deadline inputs taken inside post(); only that method's
	 * checks read them.
	 */
	private String priceText, quantityText, deadlineText;

	private DisplayImageOptions displayOptions = null;
	private ApiClient presenter;
	/**
	 * Item detail parsed from the request code 2 reply. It stays null until that reply parses, and
	 * the plus, minus and submit handlers check it before doing anything.
	 */
	private BookedBean bookedBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_huoping_creat);
		// Must be read before initData, because initData sends it in the detail request.
		goodsId = getIntent().getStringExtra("goods_id");
		initViews();
		initData();
		initListeners();

	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvName = (TextView) findViewById(R.id.huoping_tv_name);
		ivImg = (ImageView) findViewById(R.id.huoping_img);
		tvGuiGe = (TextView) findViewById(R.id.huoping_tv_guige);
		tvQidin = (TextView) findViewById(R.id.huoping_tv_qiding);
		tvShichangjia = (TextView) findViewById(R.id.huoping_tv_shichangjia);
		tvMoney = (TextView) findViewById(R.id.huoping_tv_money);
		tvEditMoney = findViewById(R.id.huoping_edit_money);
		tvAdd = (TextView) findViewById(R.id.huoping_relat3_add);
		etNum = (EditText) findViewById(R.id.huoping_relat3_num);
		tvMin = (TextView) findViewById(R.id.huoping_relat3_min);
		tvDate = (TextView) findViewById(R.id.huoping_relat4_date);
		dateBtn = (DateTimeButton) findViewById(R.id.huoping_creat_date_btn);
		post = (TextView) findViewById(R.id.huoping_tv_post);
	}

	private void initData() {
		tvTitle.setText("发起预售");
		presenter = new ApiClient(this);

		// Memory-cached options that show the default picture while loading and on failure;
		// onExecuteSuccess uses them to display the item image.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s).showImageOnFail(R.drawable.default_picture_s).showStubImage(R.drawable.default_picture_s)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Request code 2 routes the reply to the item-detail branch of onExecuteSuccess, which
		// shows no progress dialog. The area id is read from the static StoreInfoLoader field at
		// this moment.
		presenter.getPsGoodsDetail(2, goodsId, StoreInfoLoader.areaId);

	}

	private void initListeners() {
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HuoPingCreateActivity.this.finish();
			}
		});

		dateBtn.setonDateListener(new DateTimeButton.OnDateListener() {

			@Override
			public void onDateSet(Calendar calendar) {

				String s_date = CommonUtils.formatDateTime(calendar);
				Log.v("zyl", "s_date:" + s_date);
				// Only a non-empty formatted result replaces the date text and turns it black.
				// post() later parses this text with the pattern yyyy-MM-dd HH:mm:ss.
				if (!TextUtils.isEmpty(s_date)) {
					tvDate.setText(s_date);
					tvDate.setTextColor(getResources().getColor(R.color.text_color_black));
				}

			}
		});

		post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HuoPingCreateActivity.this.post();

			}
		});

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookedBean != null) {
                    // An empty quantity box counts as 0 here. Tapping plus stops at sale_qty,
                    // but a typed value is not capped by this handler.
                    String numText = etNum.getText().toString();
                    int num = TextUtils.isEmpty(numText) ? 0 : Integer.parseInt(numText);
                    // Example: with sale_qty "10", a box showing 9 becomes 10, and a further tap
                    // leaves it at 10.
                    if (num < Integer.parseInt(bookedBean.getSale_qty())) num++;
                    etNum.setText(num + "");
                }
            }
        });
		//减号监听
		tvMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookedBean != null) {
                    String numText = etNum.getText().toString();
                    int num = TextUtils.isEmpty(numText) ? 0 : Integer.parseInt(numText);
                    String min_buy_qty = bookedBean.getMin_buy_qty();
                    // The lower bound is min_buy_qty, or 1 when that is empty or below 1. Example:
                    // min_buy_qty "5" lets 6 drop to 5 but leaves 5 unchanged, and min_buy_qty "0"
                    // stops at 1.
                    if (num > (TextUtils.isEmpty(min_buy_qty) || Integer.parseInt(min_buy_qty)<1?1:Integer.parseInt(min_buy_qty)) ){
                        num--;
                        etNum.setText(num + "");
                    }
                }
            }
        });


	}

    //提交
	public void post() {

        // Checks run in a fixed order: price, then quantity, then deadline. The first failing
        // check shows a toast and returns, so no progress dialog appears and no request is sent.
        if (bookedBean!=null){
            priceText = tvEditMoney.getText().toString().trim();
            if (TextUtils.isEmpty(priceText)){
                Toast.makeText(this,"请输入团购价！",Toast.LENGTH_SHORT).show();
                return;
            }else {
                // The formatted price is the value used in the market and discount price
                // comparisons below.
                priceText = NumberUtils.formatDecimal(priceText);
                String market_price = bookedBean.getMarket_price();
                String discount_price = bookedBean.getDiscount_price();
                if (TextUtils.isEmpty(market_price)){
                    Toast.makeText(this,"提交失败！",Toast.LENGTH_SHORT).show();
                    return;
                }else if (TextUtils.isEmpty(discount_price)){
                    Toast.makeText(this,"提交失败！",Toast.LENGTH_SHORT).show();
                    return;
                }else if (NumberUtils.isGreater(priceText,market_price)){
                    Toast.makeText(this,"请输入小于建议零售价的团购价！",Toast.LENGTH_SHORT).show();
                    return;
                }else if (NumberUtils.isGreater(discount_price,priceText)){
                    Toast.makeText(this,"请输入大于优惠价的团购价！",Toast.LENGTH_SHORT).show();
                    return;
                }
                quantityText = etNum.getText().toString().trim();
                if (TextUtils.isEmpty(quantityText)){
                    Toast.makeText(this,"请输入成团数量！",Toast.LENGTH_SHORT).show();
                    return;
                }else if (!NumberUtils.isGreaterOrEqual(quantityText,bookedBean.getMin_buy_qty())) {
                    Toast.makeText(this,"成团数量必须大于起订量！",Toast.LENGTH_SHORT).show();
                    return;
                }else if (NumberUtils.isGreater(quantityText,bookedBean.getSale_qty())){
                    Toast.makeText(this,"成团数量必须小于库存！",Toast.LENGTH_SHORT).show();
                    return;
                }
                deadlineText = tvDate.getText().toString();
                // This literal text is handled the same as empty text, meaning that no deadline
                // was picked.
                if (TextUtils.isEmpty(deadlineText)||deadlineText.equals("选择截止时间")){
                    Toast.makeText(this,"请输入截止时间！",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    try {
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = df.parse(deadlineText);
                        Date currentDate = new Date();
                        // Counts whole minutes from now until the deadline, truncated by integer
                        // division. Accepted values run from 60 to 2879. A deadline 90 minutes
                        // ahead passes; 59 minutes ahead, any past time (negative) and exactly 48
                        // hours ahead (2880) are rejected.
                        long miniutes = (date.getTime() - currentDate.getTime()) / 60000;
                        if (miniutes >= 48*60){
                            Toast.makeText(this,"请输入小于48小时的截止时间！",Toast.LENGTH_SHORT).show();
                            return;
                        }else if (miniutes < 60){
                            Toast.makeText(this,"截止时间需大于一小时！",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (Exception e){}
                }
                // Request code 1 routes the reply to the submit branch of onExecuteSuccess. The
                // dialog shown here is dismissed there or in either failure callback.
                showProgressDialog("发起预售","提交中……");
                presenter.initiateGroup(1,etNum.getText().toString(), tvDate.getText().toString(), tvEditMoney.getText().toString(), bookedBean);

            }

        }
	}

	@Override
	public void onAfinalFail() {
		dismissProgressDialog();

	}

	@Override
	public void onExecuteSuccess(int what, String result, String message) {
		Log.v("mylog", "onExecuteSuccess:" + result);

		if (what == 1) {
			dismissProgressDialog();

            // Opens the order screen with showFragmentIndex "3". The finish() call that follows
            // removes this form from the back stack.
            Intent intent = new Intent(HuoPingCreateActivity.this, TheSingleOrderActivity.class);
            intent.putExtra("showFragmentIndex", "3");
            startActivity(intent);
			finish();

		} else if (what == 2) {// 预售货品信息
			// The item-detail branch shows no progress dialog, so it has nothing to dismiss.
			Gson gson = new Gson();
			Type type = new TypeToken<BookedBean>() {
			}.getType();
			try {
				// Only the first entry of "list" is used. An empty list throws here, the exception
				// is caught, and bookedBean stays null, so the buttons stay inactive.
				JSONObject object = new JSONObject(result);
				String docUrl = object.getString("doc_url"); // 图片信息
				JSONArray jsonArray = object.getJSONArray("list");
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String jsonObject_str = jsonObject.toString();
				bookedBean = gson.fromJson(jsonObject_str, type);
				bookedBean.setPic_info_url(docUrl);
				tvName.setText(bookedBean.getTitle());
                tvGuiGe.setText("规格:" + bookedBean.getSpecification());
                tvQidin.setText("起订量:" + bookedBean.getMin_buy_qty());
				tvShichangjia.setText("建议零售价:" + bookedBean.getMarket_price());
				tvMoney.setText("¥" + bookedBean.getDiscount_price());
				// The quantity box starts at min_buy_qty, the lowest value the minus button and
				// post() accept.
				etNum.setText(bookedBean.getMin_buy_qty());
                String image = "";
                // With pic_info present, the first entry's path_id is looked up in the map parsed
                // from doc_url. Any exception in that lookup is printed and leaves image empty.
                if (!TextUtils.isEmpty(bookedBean.getPic_info())){
                    try {
                        JSONArray jsonArray1 = new JSONArray(bookedBean.getPic_info());
                        String id = jsonArray1.getJSONObject(0).getString("path_id");
                        image = CommonUtils.parseJsonToMap(bookedBean.getPic_info_url()).get(id);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    // Without pic_info, the first value of the doc_url map is used, provided
                    // doc_url is neither empty nor the literal {}; otherwise image stays empty.
                    if (!TextUtils.isEmpty(bookedBean.getPic_info_url())&&!"{}".equals(bookedBean.getPic_info_url())){
                        image = CommonUtils.parseJsonToMap(bookedBean.getPic_info_url()).values().iterator().next();
                    }
                }
                ImageLoader.getInstance().displayImage(image, ivImg, displayOptions);

			} catch (JSONException e) {

				e.printStackTrace();

			}
		}

	}

	@Override
	public void onExecuteFail(int what, String errorMsg) {
		Log.v("mylog", "onExecuteFail:" + errorMsg);
		dismissProgressDialog();
		// Shows the error text from the callback as it was passed in, after closing the progress
		// dialog.
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();

	}

}
