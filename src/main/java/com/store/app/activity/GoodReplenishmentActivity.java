/*
 * Records a restock for one item. The screen is filled from extras sent by the detail screen, and
 * the user enters a purchase price, a quantity, an expiry date and a supplier. onCreate creates
 * the ApiClient, then initViews binds the views, wires the back, cancel, save and date handlers
 * and builds the gallery; only after that does fillFromIntent copy the extras and parse the
 * picture list into the gallery. Save checks the two required fields and sends request 1. On
 * success an EventBus event is posted and the screen closes; on failure the server message is
 * shown.
 */
package com.store.app.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.PicAdapter;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.EventBusBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.widget.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 商品补货页面
 */
public class GoodReplenishmentActivity extends BaseActivity implements RequestCallback{
	private TextView titleText; //标题
	private ImageView backButton; //返回按钮
	private TextView zbmText; //助记码
	private TextView barcodeText; //条形码
	private TextView goodsNameText; //商品名称
	private TextView priceText; //售价
	private TextView priceSpecText; //售价规格
	private EditText purchasePriceEdit; //进货价
	private TextView purchasePriceSpecText; //进货价规格
	private EditText numberEdit; //数量
	private TextView unitText; //数量的单位
	private TextView expirationDateText; //到期日期
	private TextView durabilityText; //保质期
	private EditText jxsEdit; //进销商
	private TextView pcmText; //排出码
	private TextView warehouseText; //存储位
	private RecyclerView picList; //图片列表
	private TextView cancelButton; //取消按钮
	private TextView saveButton; //保存按钮
	
	private PicAdapter picAdapter;
	/**
	 * Created in initRecyclerView, which initViews calls, so it exists before fillFromIntent fills
	 * it.
	 */
	private List<BitmapBean> bitmapList;
	private ApiClient goodsApi;
	/**
	 * Read from the "stores_goods_id" extra and sent with the replenish request; null if that
	 * extra is absent.
	 */
	private String storeGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_replenishment);
		goodsApi = new ApiClient(this);
		// initViews must run before fillFromIntent, because the views and the gallery list that
		// fillFromIntent writes are created there; in the reverse order the first setText would
		// throw a NullPointerException.
		initViews(); //初始化控件
		fillFromIntent(); //数据填充
	}
	
	/**
	 * 数据填充
	 */
	private void fillFromIntent() {
		String zbm = getIntent().getStringExtra("zbm"); //助记码
		String barcode = getIntent().getStringExtra("barcode"); //条形码
		String goodsName = getIntent().getStringExtra("goods_name"); //商品名称
		String price = getIntent().getStringExtra("price"); //售价
		String priceSpecifications = getIntent().getStringExtra("price_specifications"); //售价规格
		String purchasepriceSpecifications = getIntent().getStringExtra("purchase_price_specifications"); //进货规格
		String unit = getIntent().getStringExtra("unit"); //单位
		String bzq = getIntent().getStringExtra("bzq"); //保质期
		String pcm = getIntent().getStringExtra("pcm"); //排出码
		String clw = getIntent().getStringExtra("clw"); //存储位
		storeGoodsId = getIntent().getStringExtra("stores_goods_id"); //商品id
		String picPath = getIntent().getStringExtra("pic_detail_info_url"); //图片url
		
		// Each view is set only when its extra is non-empty, so missing or empty values keep the
		// layout's text; the empty pcm sent by the detail screen leaves that view unchanged.
		if (!TextUtils.isEmpty(zbm)) {
			zbmText.setText(zbm);
		}
		if (!TextUtils.isEmpty(barcode)) {
			barcodeText.setText(barcode);
		}
		if (!TextUtils.isEmpty(goodsName)) {
			goodsNameText.setText(goodsName);
		}
		if (!TextUtils.isEmpty(price)) {
			priceText.setText(price);
		}
		if (!TextUtils.isEmpty(priceSpecifications)) {
			priceSpecText.setText(priceSpecifications);
		}
		if (!TextUtils.isEmpty(purchasepriceSpecifications)) {
			purchasePriceSpecText.setText(purchasepriceSpecifications);
		}
		if (!TextUtils.isEmpty(unit)) {
			unitText.setText(unit);
		}
		if (!TextUtils.isEmpty(bzq)) {
			durabilityText.setText(bzq);
		}
		if (!TextUtils.isEmpty(pcm)) {
			pcmText.setText(pcm);
		}
		if (!TextUtils.isEmpty(clw)) {
			warehouseText.setText(clw);
		}
		try {
			// The picture extra is a JSON array of objects keyed by "path". A missing or
			// unparsable extra, or any entry without "path", lands in the catch and skips the
			// adapter refresh; entries added before the failure stay in the list.
			JSONArray jsonArray = new JSONArray(picPath);
			bitmapList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				BitmapBean bitmapBean = new BitmapBean();
				bitmapBean.setDoc_path(jsonArray.getJSONObject(i).getString("path"));
				bitmapList.add(bitmapBean);
			}
			picAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("\u5355\u54c1\u8865\u8d27");
		zbmText = (TextView) findViewById(R.id.tv_zbm); //助记码
		barcodeText = (TextView) findViewById(R.id.tv_barcode); //条形码
		goodsNameText = (TextView) findViewById(R.id.tv_goods_name); //商品名称
		priceText = (TextView) findViewById(R.id.tv_price); //售价
		priceSpecText = (TextView) findViewById(R.id.tv_price_specifications); //售价规格
		purchasePriceEdit = (EditText) findViewById(R.id.et_purchase_price); //进货价
		purchasePriceSpecText = (TextView) findViewById(R.id.tv_purchase_price_specifications); //进货价规格
		numberEdit = (EditText) findViewById(R.id.et_number); //数量
		unitText = (TextView) findViewById(R.id.tv_unit); //数量的单位
		expirationDateText = (TextView) findViewById(R.id.tv_expiration_date); //到期日期
		durabilityText = (TextView) findViewById(R.id.tv_bzq); //保质期
		jxsEdit = (EditText) findViewById(R.id.et_jxs); //进销商
		pcmText = (TextView) findViewById(R.id.tv_pcm); //排出码
		warehouseText = (TextView) findViewById(R.id.tv_clw); //存储位
		cancelButton = (TextView) findViewById(R.id.tv_cancel); //取消按钮
		saveButton = (TextView) findViewById(R.id.tv_save); //保存按钮
		
		//到期日期 点击事件
		expirationDateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The expiry date can only be set through this picker; until a date is chosen, the
				// view keeps its layout text.
				showDatePicker(); //显示日期选择器
			}
		});
		//取消按钮 点击事件
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//保存按钮 点击事件
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//提交单品补货
				submitReplenish();
			}
		});
		// picList must be found before initRecyclerView, which configures it.
		picList = (RecyclerView) findViewById(R.id.rv_show_goods_pic);
		initRecyclerView();
	}
	
	/**
	 * 初始化 RecyclerView
	 */
	private void initRecyclerView() {
		bitmapList = new ArrayList<BitmapBean>();
		picList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
		picList.addItemDecoration(new DividerItemDecoration(this,
				1, 10, -1));
		picAdapter = new PicAdapter(this, bitmapList);
		picList.setAdapter(picAdapter);
	}
	
	/**
	 * 到期日期 时间选择器
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Starts from the current moment and replaces only year, month and day. The month is
            // zero-based in both the picker and Calendar, so choosing March arrives as 2 and is
            // stored as 2. CommonUtils.formatDate decides the text shown.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            expirationDateText.setText(CommonUtils.formatDate(calendar));
        }
    };
	
    /**
     * 提交单品补货
     */
    private void submitReplenish() {
		// Price and quantity are required and trimmed, and a blank one shows a toast and sends
		// nothing. Neither is checked for being numeric, and both are sent as strings.
		String purchasePriceStr = purchasePriceEdit.getText().toString().trim(); //进货价
		if (TextUtils.isEmpty(purchasePriceStr)) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u8fdb\u4ef7!", Toast.LENGTH_SHORT).show();
			return;
		}
		String numberStr = numberEdit.getText().toString().trim(); //数量
		if (TextUtils.isEmpty(numberStr)) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u6570\u91cf!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The expiry date and supplier are optional: with no date picked, whatever text the view
		// holds is sent, and the supplier may be empty.
		String expiration_date = expirationDateText.getText().toString().trim(); //到期日期
		String jingxiaoshang = jxsEdit.getText().toString().trim(); //进销商
		
		/**
		 * 提交补货
		 */
		showProgressDialog("", "\u6b63\u5728\u8865\u8d27...");
		// Request code 1 is what onExecuteSuccess checks; the dialog shown above is closed by
		// whichever callback answers.
		goodsApi.replenishGoods(1,numberStr,purchasePriceStr,expiration_date,jingxiaoshang,storeGoodsId);
	}

	@Override
	public void onAfinalFail() {
		// A network-level failure closes the dialog and shows a fixed toast; the screen stays open
		// with the entered values, so saving can be tried again.
		dismissProgressDialog();
		showToast("\u8bf7\u68c0\u67e5\u672c\u5730\u7f51\u7edc\uff01");
	}

	@Override
	public void onExecuteSuccess(int requestCode, String obj, String errMsg) {
		dismissProgressDialog();
		if (requestCode == 1) { //补货成功
			showToast("\u8865\u8d27\u6210\u529f\uff01");
			// 发送补货成功事件
			EventBus.getDefault().post(new EventBusBean(229));
			finish();
		}
	}

	@Override
	public void onExecuteFail(int requestCode, String errMsg) {
		// Leaves the screen open with the user's entries, so only the server message needs acting
		// on.
		dismissProgressDialog();
		showToast(errMsg);
	}
	

	/**显示 日期选择器*/
	private void showDatePicker(){
		// Opens on today's date in the default locale; each opening starts from today again, not
		// from a date chosen earlier.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog =new DatePickerDialog(this,dateListener,
				year,monthOfYear,dayOfMonth);
		datePickerDialog.show();
	}
}
