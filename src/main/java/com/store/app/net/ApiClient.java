/*
 * Builds and sends signed form requests to the store back end's open API for a merchant app. Most
 * public methods fill an afinal AjaxParams with a token, usually a "service" name and a JSON
 * string under "params", then add a "sign" digest and pass everything to HttpRequester, which
 * reports results to the RequestCallback under the caller's requestCode. Login state and store
 * identity are read from static fields on MainActivity and StoreInfoLoader, so login must have
 * filled them before most calls work. Requests carrying user_token are signed by sign(), which
 * mixes in the user security code; requests carrying app_token use signStore() with
 * MainActivity.security_code. Because the digest covers params.toString(), "sign" has to be the
 * last field put before send.
 */
package com.store.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.bean.BookedBean;
import com.store.app.bean.ShoppingInfo;
import com.store.app.bean.SpecificationsBean;
import com.store.app.bean.WypGoodsBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.DateUtils;
import com.store.app.utils.DeviceUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.utils.http.Md5Utils;

import java.io.InputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method returns nothing and reports only through the callback; when a method finds
 * nothing to send it returns without calling HttpRequester, so a caller waiting on that
 * requestCode gets no response at all.
 */
public class ApiClient {
	/**
	 * The one listener for every response from this client; it is handed to HttpRequester in both
	 * constructors, so results are told apart only by requestCode.
	 */
	private RequestCallback callback;
	/**
	 * Created per client in each constructor; all sending goes through its requestData or upload,
	 * and it carries the callback set at construction.
	 */
	private HttpRequester httpClient;
	/**
	 * Kept for HttpRequester, for reading default SharedPreferences in sign, loadAppToken and
	 * uploadImage, and for the toasts in giveCoupons.
	 */
	private Context context;
	private int mode;

	/**
	 * 请-求以及处理
	 * 
	 * @param context
	 */
	public ApiClient(Context context) {
		this.context = context;
		Log.v("", "NetRequest onCreate");
		// The context doubles as the callback, so this constructor only works with a context that
		// implements RequestCallback; any other context fails here with a ClassCastException
		// before a request can be made.
		this.callback = (RequestCallback) context;
		httpClient = new HttpRequester(context);
		// Binding the listener at construction ties every later response of this client to that
		// callback for its whole life.
		httpClient.setListener(callback);
	}

	/**
	 * 请-求以及处理
	 * 
	 * @param callback
	 * @param context
	 */
	public ApiClient(RequestCallback callback, Context context) {
		// Lets a separate object such as a fragment receive results while the context is used only
		// for preferences, toasts and HttpRequester.
		this.context = context;
		this.callback = callback;
		httpClient = new HttpRequester(context);
		httpClient.setListener(callback);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 获取最新版本号
	 * 
	 * @param requestCode
	 */
	public void checkVersion(int requestCode) {
		// Carries no token and no sign, only the fixed package name, so it can run before any
		// login or security code is known.
		final AjaxParams params = new AjaxParams();
		params.put("package_name", "com.store.app");
		send("/openapi/version/latest", requestCode, params);
	}

	/**
	 * 发送请求
	 * 
	 * @param urlString
	 * @param requestCode
	 * @param showLoading
	 * @param params
	 */
	public void sendRequest(String urlString, int requestCode, boolean showLoading, AjaxParams params) {
		// The only entry point that lets a caller choose showLoading; every request builder in
		// this class goes through send instead.
		httpClient.requestData(urlString, requestCode, showLoading, params);
	}

	/**
	 * 
	 * @param urlString
	 * @param requestCode
	 * @param params
	 */
	public void send(String urlString, int requestCode, AjaxParams params) {
		// showLoading is fixed to false, so none of the request builders below asks HttpRequester
		// for its loading indicator.
		httpClient.requestData(urlString, requestCode, false, params);
	}

	/**
	 * 上传
	 * 
	 * @param requestCode
	 * @param params
	 */
	public void upload(int requestCode, AjaxParams params) {
		// Takes no path, unlike requestData; uploadImage is the only caller in this class and sets
		// the form fields the upload needs.
		httpClient.upload(requestCode, params);
	}

	public void submitFeedback(int requestCode, String fileName, String mobile, String problem) {
		// Unlike the service-style methods, feedback is sent as flat form fields with no "service"
		// or "params" JSON.
		final AjaxParams params = new AjaxParams();
		params.put("attchment", fileName);
		params.put("category", "bindbank");
		params.put("contact", mobile);
		params.put("data_source", "");
		params.put("desc1", problem);
		params.put("user_token", MainActivity.user_token);
		// Computed after the other six fields so the digest covers all of them; a field added
		// after this line would not be signed.
		params.put("sign", sign(params));
		send("/openapi/user/feedback", requestCode, params);
	}

	public void loadAppToken() {
		// Preferences are read only when the static token is empty, so a token already held in
		// memory wins over the stored one; if nothing is stored either, app_token stays empty.
		if (TextUtils.isEmpty(MainActivity.app_token)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			MainActivity.app_token = sp.getString("app_token", "");
		}
	}

	public void getContactList(int requestCode, String saleAssistantId) {
		final AjaxParams params = new AjaxParams();
		// Authenticates with the app token instead of the user token, which is why this request is
		// signed with signStore below.
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", saleAssistantId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// org.json's put removes a key whose value is null, so a null saleAssistantId leaves the
		// object as {} and the request is skipped without any callback.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "member.storesRelConsumerList");
			params.put("sign", signStore(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 外部账户列表查找
	 * 
	 * @param requestCode
	 * @param memberId
	 * @param memberTypeKey
	 */
	public void queryAccounts(int requestCode, String memberId, String memberTypeKey) {
		// Same shape as most requests here: user_token, a JSON "params" string, the service name,
		// then the sign over all of them.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", memberId);
			paramsObj.put("member_type_key", memberTypeKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent when memberId or memberTypeKey is non-null; only when both are null does the object
		// stay {} and the call get dropped.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "memberExternalAccount.app.memberExternalAccountListFind");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 创建外部账户
	 * 
	 * @param requestCode
	 * @param userId
	 * @param mobile
	 * @param memberTypeKey
	 * @param memberId
	 * @param accountTypeKey
	 * @param accountNo
	 */
	public void createExternalAccount(int requestCode, String userId, String mobile, String memberTypeKey,
			String memberId, String accountTypeKey, String accountNo) {
		// Builds one create request from six caller-supplied fields; any of them that is null is
		// left out of the JSON rather than sent as null.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
		
			paramsObj.put("user_id", userId);
			paramsObj.put("mobile", mobile);
			paramsObj.put("member_type_key", memberTypeKey);
			paramsObj.put("member_id", memberId);
			paramsObj.put("account_type_key", accountTypeKey);
			paramsObj.put("account_no", accountNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The guard skips the request only if every one of the six inputs was null.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "memberExternalAccount.app.memberExternalAccountCreate");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 编辑外部账户
	 * 
	 * @param requestCode
	 * @param accountId
	 * @param accountTypeKey
	 * @param accountNo
	 * @param userId
	 * @param mobile
	 * @param memberId
	 * @param memberTypeKey
	 */
	public void editExternalAccount(int requestCode, String accountId, String accountTypeKey, String accountNo,
			String userId, String mobile, String memberId, String memberTypeKey) {
		// Edit uses the same field names as create plus account_id, which identifies the account
		// being changed.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("account_id", accountId);
			paramsObj.put("account_type_key", accountTypeKey);
			paramsObj.put("account_no", accountNo);
			paramsObj.put("user_id", userId);
			paramsObj.put("mobile", mobile);
			paramsObj.put("member_id", memberId);
			paramsObj.put("member_type_key", memberTypeKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Skipped only when all seven inputs are null; a partial set is sent as is.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "memberExternalAccount.app.memberExternalAccountEdit");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 订单商品明细查找
	 * 
	 * @param requestCode
	 * @param orderId
	 */
	public void getOrderDetails(int requestCode, String orderId) {
		// A null orderId leaves the JSON empty, so no request is made and the callback never fires
		// for this requestCode.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_id", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.wypOrderItemForStoresFind");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 批量发放优惠券
	 * 
	 * @param requestCode
	 *            service goods.batchHandoutCoupon
	 * 
	 *            itemId 商品ID memberId商家ID
	 */
	public void distributeCoupon(int requestCode, String itemId, String memberId) {
		// Coupon distribution goes to the goods endpoint with both ids in one params object.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("item_id", itemId);
			paramsObj.put("member_id", memberId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Either id alone is enough to pass this guard; both null means no request.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.batchHandoutCoupon");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}


	/**
	 * 商品详情数据查找
	 * 
	 * @param requestCode
	 * @param goodsId
	 */
	public void request(int requestCode, String goodsId) {
		// Looks up one goods record by goodsId through goods.wypGoodsDetailFind on the goods
		// endpoint.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("goods_id", goodsId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.wypGoodsDetailFind");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 销售者优惠列表查找
	 * 
	 * @param requestCode
	 * @param supplierId
	 */
	public void queryPromotion(int requestCode, String supplierId) {
		// Promotions are keyed by supplier_id; a null supplierId means nothing is sent.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("supplier_id", supplierId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "member.supplierListPromotionFind");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 商家获取已被申请售货员分页列表
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSize
	 */
	public void getSaleAssistantAppliedPage(int requestCode, String pageNo, String pageSize) {
		// stores_id is taken from MainActivity.member_id, so the list is always for the store that
		// is logged in, whatever the caller passes.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject pageJson = new JSONObject();
		try {
			// "" + pageNo turns a null page number into the text null instead of dropping the key,
			// so page_no is always present.
			pageJson.put("page_no", "" + pageNo);
			pageJson.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the params object decides whether to send; the page object is attached whenever the
		// request goes out.
		if (!paramsObj.toString().equals("{}")) {
			params.put("page", pageJson.toString());
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.stores.saleAssistantAppliedForStoresListPageFind");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 商家获取已被申请售货员列表
	 * 
	 * @param requestCode
	 */
	public void getGuideList(int requestCode) {
		// Uses the same service as getSaleAssistantAppliedPage but sends no "page" field at all.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.stores.saleAssistantAppliedForStoresListPageFind");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 商家获取已被提供售货员分页列表
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSize
	 */
	public void getGuideAgreeList(int requestCode, String pageNo, String pageSize) {
		// Built exactly like getSaleAssistantAppliedPage; only the service name differs.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject pageJson = new JSONObject();
		try {
			pageJson.put("page_no", "" + pageNo);
			pageJson.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("page", pageJson.toString());
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.stores.saleAssistantApprovedForStoresListPageFind");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 售货员被审批通过<br>
	 * 用户被通知其已经成为商家售货员
	 * 
	 * @param requestCode
	 * @param customerId
	 * @param mobile
	 * @param storesId
	 * @param storesName
	 */
	public void agreeGuide(int requestCode, String customerId, String mobile, String storesId, String storesName) {
		// Sends the consumer and store fields that agreeGuide, inviteSaleAssistant, refuseGuide
		// and deleteGuide all share; the service name is what separates the four actions.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("consumer_id", customerId);
			paramsObj.put("consumer_mobile", mobile);
			paramsObj.put("stores_id", storesId);
			paramsObj.put("stores_name", storesName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any one non-null field is enough to send; the call is dropped only if all four inputs
		// are null.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.stores.saleAssistantApprove");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 售货员邀请<br>
	 * 商家通知用户其可以成为商家售货员
	 * 
	 * @param requestCode
	 * @param customerId
	 * @param mobile
	 * @param storesId
	 * @param storesName
	 */
	public void inviteSaleAssistant(int requestCode, String customerId, String mobile, String storesId, String storesName) {
		// Same four fields as agreeGuide, so a screen can switch between approving and inviting by
		// calling the other method with the same values.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("consumer_id", customerId);
			paramsObj.put("consumer_mobile", mobile);
			paramsObj.put("stores_id", storesId);
			paramsObj.put("stores_name", storesName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.stores.saleAssistantInvite");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 售货员被拒绝<br>
	 * 用户被通知其已经被商家拒绝<br>
	 * 审核不通过
	 * 
	 * @param requestCode
	 * @param customerId
	 * @param mobile
	 * @param storesId
	 * @param storesName
	 */
	public void refuseGuide(int requestCode, String customerId, String mobile, String storesId, String storesName) {
		// Identical payload to agreeGuide; only the service name marks this as a rejection.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("consumer_id", customerId);
			paramsObj.put("consumer_mobile", mobile);
			paramsObj.put("stores_id", storesId);
			paramsObj.put("stores_name", storesName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.stores.saleAssistantReject");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 售货员提前解约<br>
	 * 用户被通知其终止商家售货员<br>
	 * 商家提前解约
	 * 
	 * @param requestCode
	 * @param customerId
	 * @param mobile
	 * @param storesId
	 * @param storesName
	 */
	public void deleteGuide(int requestCode, String customerId, String mobile, String storesId,
			String storesName) {
		// Identical payload to agreeGuide; the service name marks this as the store cancelling the
		// assistant.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("consumer_id", customerId);
			paramsObj.put("consumer_mobile", mobile);
			paramsObj.put("stores_id", storesId);
			paramsObj.put("stores_name", storesName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.stores.saleAssistantForStoresCancel");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 售货员历史分页列表
	 * 
	 * @param requestCode
	 */
	public void loadShopperHistory(int requestCode, String pageNo, String pageSize) {
		// History is filtered by the current store's member id with a fixed member_type_key of
		// stores.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// member_type_key is a constant string, so the object always has at least one key and this
		// check passes.
		if (!paramsObj.toString().equals("{}")) {
			// A pageNo of "0" sends no "page" field at all; any other value, null included,
			// produces a page object.
			if (!"0".equals(pageNo)) {
				JSONObject pageJson = new JSONObject();
				try {
					pageJson.put("page_no", "" + pageNo);
					pageJson.put("page_size", pageSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("page", pageJson.toString());
			}
			params.put("params", paramsObj.toString());
			params.put("service", "saleAssistant.member.saleAssistantHistoryPageFind");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 兑券记录(商户）
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSize
	 */
	public void loadExchangeHistory(int requestCode, String pageNo, String pageSize) {
		// Voucher exchange history lives on the finance endpoint and is filtered by the current
		// store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			// The page object is built only after the params check here, unlike the earlier paged
			// methods, but the outcome is the same: page and params go out together.
			JSONObject pageJson = new JSONObject();
			try {
				pageJson.put("page_no", "" + pageNo);
				pageJson.put("page_size", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("page", pageJson.toString());
			params.put("params", paramsObj.toString());
			params.put("service", "voucher.stores.voucherExchangeLogPageFind");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 商家兑换实惠金
	 * 
	 * @param requestCode
	 * @param gold
	 * @param mobile
	 */
	public void exchangeGold(int requestCode, String gold, String mobile) {
		// Exchanges gold for the current store; member_id and member_type_key are fixed to the
		// logged-in store, and only gold and mobile come from the caller.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("mobile", mobile);
			paramsObj.put("gold", gold);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The constant member_type_key keeps the object non-empty, so the request is sent even
		// when gold or mobile is null.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.goldExchangeCash");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 申请供货
	 * 
	 * @param requestCode
	 * @param list
	 */
	public void createOrder(int requestCode, List<ShoppingInfo> list) {
		// Turns the shopping cart into one order request in which each ShoppingInfo becomes one
		// entry with its own goods, subtotal, delivery fee and total.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			// The ordering party is the current store: its id from MainActivity and its name,
			// contact and address from StoreInfoLoader.
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
			paramsObj.put("contact_person", StoreInfoLoader.contactPerson);
			paramsObj.put("contact_tel", StoreInfoLoader.contactTel);
			// Plain string concatenation, so a null areaDesc or address shows up as the text null
			// inside the delivery address.
			paramsObj.put("delivery_address", StoreInfoLoader.areaDesc
					+ StoreInfoLoader.address);

			// One entry per ShoppingInfo; each carries its own supplier and warehouse fields, set
			// at the end of the loop body.
			JSONArray orderList = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				ShoppingInfo shoppingInfo = list.get(i);

				JSONObject newPsOrderItem = new JSONObject();
				// The first booked goods' title labels the whole entry, so an empty booked list
				// throws here; the catch below then leaves order_list out of the request while the
				// store fields already set are still sent.
				newPsOrderItem.put("desc1", shoppingInfo.getBookedBeanList()
						.get(0).getTitle());
				// item_num counts booked lines, not units: two goods bought three times each give
				// 2, not 6.
				newPsOrderItem.put("item_num",
						shoppingInfo.getBookedBeanList().size());

				JSONArray psGoodsList = new JSONArray();// 商品订单

				// Running subtotal for this entry, kept as a decimal string and combined only
				// through NumberUtils.
				String sale_price = "";
				for (int j = 0; j < shoppingInfo.getBookedBeanList().size(); j++) {
					JSONObject newPsOrder = new JSONObject();
					// Each booked bean becomes one goods line inside this entry.
					WypGoodsBean wypGoodsBean = shoppingInfo
							.getBookedBeanList().get(j);

					newPsOrder.put("goods_id", wypGoodsBean.getGoods_id());
					newPsOrder.put("goods_title", wypGoodsBean.getTitle());
					// The stock id comes from the specification chosen by getChooseIndexSpeci, so
					// that index must lie within getSpecificationsBeanList or the whole order list
					// is abandoned as described above.
					newPsOrder.put(
							"goods_stock_id",
							wypGoodsBean
									.getSpecificationsBeanList()
									.get(wypGoodsBean.getChooseIndexSpeci())
									.getGoods_stock_id());
					newPsOrder.put(
							"",
							wypGoodsBean
									.getSpecificationsBeanList()
									.get(wypGoodsBean.getChooseIndexSpeci())
									.getSku());
					newPsOrder.put(
							"",
							wypGoodsBean
									.getSpecificationsBeanList()
									.get(wypGoodsBean.getChooseIndexSpeci())
									.getDesc1());

					// Both log lines print getDesc1 with the same label, one from the bean and one
					// from its chosen specification.
					Log.v("",
							"wypGoodsBean.getDesc1():"
									+ wypGoodsBean.getDesc1());
					Log.v("",
							"wypGoodsBean.getDesc1():"
									+ wypGoodsBean
											.getSpecificationsBeanList()
											.get(wypGoodsBean
													.getChooseIndexSpeci())
											.getDesc1());

					// discount_fee and sale_price both carry the same per-unit getLastMoney value.
					newPsOrder.put("discount_fee",
							wypGoodsBean.getLastMoney());
					newPsOrder.put("sale_price", wypGoodsBean.getLastMoney());
					newPsOrder.put("qty", "" + wypGoodsBean.getBuyCount());
					// Line total is quantity times unit price through NumberUtils.multiplyStrings;
					// a buy count of 3 at 2.50 gives 7.50.
					newPsOrder.put("total_fee", NumberUtils.multiplyStrings(""
							+ wypGoodsBean.getBuyCount(),
							wypGoodsBean.getLastMoney()));

					psGoodsList.put(newPsOrder);
					// The same line total is added into the entry subtotal, so after the loop
					// sale_price holds the sum of all line totals of this entry.
					sale_price = NumberUtils.addStrings(sale_price, 
							NumberUtils.multiplyStrings(""
									+ wypGoodsBean.getBuyCount(),
									wypGoodsBean.getLastMoney()));
				}

				// The goods list is stored as a JSON string inside the entry rather than as a
				// nested array, so the server receives JSON text nested inside JSON text.
				newPsOrderItem.put("wyp_goods_list", psGoodsList.toString());
				newPsOrderItem.put("", sale_price);
				newPsOrderItem.put("discount_fee", shoppingInfo.getDiscount_fee());

				// 未达到起送价时收取运费
				String delivery_fee = "";
				// Delivery is charged only while the subtotal is below getStarting_price: a
				// subtotal of 11.50 against a starting price of 20.00 takes the shipping fee,
				// while 25.00 leaves delivery_fee as it was initialised.
				if (!NumberUtils.isGreaterOrEqual(sale_price, shoppingInfo.getStarting_price())) {
					delivery_fee = shoppingInfo.getShipping_fee();
				}

				// Entry total is subtotal plus delivery fee minus discount; with subtotal 11.50,
				// shipping 3.00 and discount 1.00 it comes to 13.50.
				newPsOrderItem.put("total_fee",
						NumberUtils.subtractStrings(
								NumberUtils.addStrings(sale_price, delivery_fee),
								shoppingInfo.getDiscount_fee()));
				newPsOrderItem.put("delivery_fee", delivery_fee);
				// Supplier id and name come from the ShoppingInfo, so each entry is tied to the
				// supplier of its own goods.
				newPsOrderItem.put("supplier_id", shoppingInfo.getSupplierId());
				Log.v("", "supplier:" + shoppingInfo.getSupplierName());
				newPsOrderItem.put("supplier", shoppingInfo.getSupplierName());

				newPsOrderItem.put("warehouse_id",
						shoppingInfo.getWarehouse_id());
				newPsOrderItem.put("warehouse", shoppingInfo.getWarehouse());

				// Added only after every field of the entry is set, so an exception part-way
				// through never adds a half-built entry.
				orderList.put(newPsOrderItem);
			}
			// Like the goods lists, order_list is stored as a string, not an array.
			paramsObj.put("order_list", orderList.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.wypOrderCreate");
			params.put("sign", sign(params));
			// Sent to the opsorder endpoint and signed with the user code, as the request carries
			// user_token.
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 供货预支付数据查找
	 * 
	 * @param requestCode
	 */
	public void requestPayInfo(int requestCode, String orderId) {
		// Pre-payment data for one supply order; a null orderId means no request.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_id", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.wypOrderPayInfoFind");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 供货订单支付
	 * 
	 * @param requestCode
	 */
	public void pay(int requestCode, Map paramsObj, String payWay) {
		// Writes two keys into the caller's own map, so the caller sees them afterwards and a
		// reused map carries them into later calls.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		paramsObj.put("data_source", "");
		paramsObj.put("payment_way_key", payWay);
		// The raw map is turned into JSON by CommonUtils.mapToJson, and unlike most methods here
		// it is sent with no empty check.
		params.put("params", CommonUtils.mapToJson(paramsObj));
		params.put("service", "finance.wypOrderPay");
		params.put("sign", sign(params));
		send("/openapi/finance", requestCode, params);
	}

	/**
	 * voucherRewardByMobile 支付券
	 * 
	 * @param requestCode
	 * @param mobile
	 * @param gold
	 */
	public void giveCoupons(int requestCode, String mobile, String gold) {
		// Two preconditions are checked in order: a missing member id, then a missing app token;
		// either one stops the request and shows a toast instead, so no callback fires.
		if (TextUtils.isEmpty(MainActivity.member_id)) {
			ToastUtils.showToast(context, "");
		} else if (TextUtils.isEmpty(MainActivity.app_token)) {
			ToastUtils.showToast(context, "");
		} else {
			final AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("data_source", "");
				paramsObj.put("payment_way_key", "");
				paramsObj.put("detail", "");
				// "" + gold turns a null gold into the text null instead of dropping the amount.
				paramsObj.put("amount", "" + gold);
				// A new trade number is generated on every call, so a retry does not resend the
				// number of an earlier attempt.
				paramsObj.put("out_trade_no", TradeNoUtils.createTradeNo());
				paramsObj.put("buyer_mobile", mobile);
				// The seller is always the logged-in store; only the buyer's mobile and the amount
				// come from the caller.
				paramsObj.put("seller_id", MainActivity.member_id);
				// out_trade_body is a snapshot: toString here serialises only the fields put
				// above, so the body is a JSON string of them nested in the same object and never
				// contains itself.
				paramsObj.put("out_trade_body", paramsObj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!paramsObj.toString().equals("{}")) {
				params.put("params", paramsObj.toString());
				params.put("service", "finance.voucherRewardByMobile");
				params.put("sign", sign(params));
				send("/openapi/finance", requestCode, params);
			}
		}
	}
	

	/**
	 * 根据手机号验证帐号是否存在
	 * 
	 * @param requestCode
	 * @param appToken
	 * @param mobile
	 */
	public void validStoreExist(int requestCode, String appToken, String mobile) {
		// Uses the app token passed in, not MainActivity.app_token, so it can run before the
		// static token is set.
		AjaxParams params = new AjaxParams();
		params.put("app_token", appToken);
		params.put("mobile", mobile);
		params.put("sign", signStore(params));
		send("/openapi/user/valid_store_exist", requestCode, params);
	}

	/**
	 * 交易码校验
	 * 
	 * @param requestCode
	 * @param code
	 * 交易码
	 */
	public void getMemberByPayCode(int requestCode, String code) {
		// No empty check in this method: a null code leaves params as {} and the request is still
		// sent.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("security_code", code);
			
		} catch (JSONException e) {
		}
		// The order of puts does not matter to the digest, because sign sorts all pairs before
		// hashing.
		params.put("service", "trade.tradeCodeVerify");
		params.put("params", paramsObj.toString());
		params.put("sign", sign(params));
		send("/openapi/finance", requestCode, params);
	}

	/**
	 * 根据手机号获取用户信息
	 * 
	 * @param requestCode
	 * @param mobile
	 */
	public void queryConsumer(int requestCode, String mobile) {
		// The lookup always targets consumer accounts; because of that constant key the request is
		// sent even for a null mobile.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("mobile", mobile);
			paramsObj.put("member_type_key", "consumer");

		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("service", "member.memberInfoFindByMobile");
			params.put("params", paramsObj.toString());
			// Authenticated with app_token, so it is signed with the store code rather than the
			// user code.
			params.put("sign", signStore(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 根据手机号获取用户可兑换余额<br>
	 * 商家兑券--输入手机号之后触发
	 * 
	 * @param requestCode
	 * @param mobile
	 */
	public void queryVoucher(int requestCode, String mobile) {
		// Balance lookup by mobile alone, triggered after a mobile number is entered; a null
		// mobile means nothing is sent.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("mobile", mobile);// 手机号码

		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("service", "voucher.app.voucherBalanceFind");
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 商家兑券
	 * 
	 * @param requestCode
	 * @param buyerId<br>
	 *            会员id
	 * @param mobile<br>
	 *            手机号码
	 * @param voucher<br>
	 *            兑券数量
	 * @param smsCode<br>
	 *            短信验证码
	 */
	public void exchangeVoucher(int requestCode, String buyerId, String mobile, String voucher, String smsCode) {
		// The exchanging store is always the logged-in one, with its name from StoreInfoLoader;
		// the consumer side and the SMS code come from the caller.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("consumer_id", buyerId);
			paramsObj.put("mobile", mobile);
			paramsObj.put("voucher", voucher);
			paramsObj.put("sms_code", smsCode);
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("service", "voucher.app.voucherExchange");
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 根据商品条码查找商品详情<br>
	 * 收银模块
	 * 
	 * @param requestCode
	 * @param barcode<br>
	 *            商品条码
	 */
	public void findItemByBarcode(int requestCode, String barcode) {
		// Here the service is put before the JSON is built, but that changes nothing since the
		// digest sorts every field.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.itemFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("barcode", barcode);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 查找商家账户数据
	 * 
	 * @param requestCode
	 */
	public void getStoreFinanceDetail(int requestCode) {
		// Fetches the finance record of the logged-in store; if member_id is null nothing is sent.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "finance.storeDetailFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	public void createRechargeOrder(int requestCode, String mobileTo, String mobileArea, String memberName,
			String goodsId,String payWay) {
		// Mobile top-up paid by the store: mobileTo is the number being recharged and mobileArea
		// is sent as member_mobile.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "mobileRecharge.app.orderPay");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_mobile", mobileArea);
			paramsObj.put("member_name", memberName);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("mobile", mobileTo);
			paramsObj.put("goods_id", goodsId);
			paramsObj.put("payment_way_key", payWay);
		} catch (JSONException e) {
		}
		// member_type_key is a constant, so the request goes out even when every caller-supplied
		// value is null.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 商家现金流水报表
	 * 
	 * @param requestCode
	 * @param date
	 */
	public void loadDailySummary(int requestCode, String date) {
		// Does nothing unless both the user token and member id are set, so calling it before
		// login gives no callback.
		if (TextUtils.isEmpty(MainActivity.user_token) || TextUtils.isEmpty(MainActivity.member_id)) {
			// 不请求
		} else {
			final AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);

			JSONObject paramsObj = new JSONObject();
			try {
				// The date string is passed through unchanged; its format is whatever the caller
				// supplies.
				paramsObj.put("transaction_date", date);
				paramsObj.put("member_id", MainActivity.member_id);
			} catch (JSONException e) {
			}
			if (!paramsObj.toString().equals("{}")) {
				params.put("service", "finance.storeCashCount");
				params.put("params", paramsObj.toString());
				params.put("sign", sign(params));
				send("/openapi/finance", requestCode, params);
			}
		}
	}

	/**
	 * 收银商品分类信息查找
	 * 
	 * @param requestCode
	 */
	public void getCashierGoodsList(int requestCode) {
		// Cashier goods for the current store; there is no empty check, so the request is always
		// sent.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "storesGoods.stores.cashierGoodsListPageFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("is_show", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("params", paramsObj.toString());
		params.put("sign", sign(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 商家商品分页列表
	 * 
	 * @param requestCode
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            分页大小
	 * @param itemName
	 * @param is_discount
	 * @param is_sell
	 * @param is_show
	 * @param product_source
	 */
	public void queryGoodsList(int requestCode, String pageNo, String pageSize, String itemName, String is_discount,
			String is_sell, String is_show, String product_source) {
		// Product list paging for the current store, with each filter added only when the caller
		// supplies it.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "storesGoods.stores.goodsListPageFind");
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Page fields are always attached, before the params JSON is even built.
		params.put("page", pageObj.toString());

		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			// itemName is left out when null or empty, but the other four filters are left out
			// only when null, so an empty string for them is still sent as a filter value.
			if (!TextUtils.isEmpty(itemName)) {
				paramsObj.put("item_name", itemName);
			}
			if (null != is_discount) {
				paramsObj.put("is_discount", is_discount);
			}
			if (null != is_sell) {
				paramsObj.put("is_sell", is_sell);
			}
			if (null != is_show) {
				paramsObj.put("is_show", is_show);
			}
			if (null != product_source) {
				paramsObj.put("product_source", product_source);
			}
		} catch (JSONException e) {
		}
		// stores_id alone is enough to pass, so the request is sent whenever member_id is set,
		// even with no filters.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 获取银行列表
	 * 
	 * @param requestCode
	 * @param pageNo
	 */
	public void getBankList(int requestCode, String pageNo) {
		// Bank list paging with a fixed page size of 15 and no filter fields.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "finance.bankListPageFind");

		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());

		// A literal {} is sent as params and is covered by the digest like any other field.
		params.put("params", "{}");
		params.put("sign", sign(params));
		send("/openapi/finance", requestCode, params);
	}

	/**
	 * 商品分类列表查找
	 * 
	 * @param requestCode
	 */
	public void requestCategoryList(int requestCode) {
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.wypGoodsCategoryFind");
		// params is produced by Gson serialising a Java String, so it is a JSON string literal
		// rather than an object.
		Gson gson = new Gson();
		params.put("params", gson.toJson("").toString());
		params.put("sign", sign(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 
	 * 商品分组类型查找
	 * 
	 * @param requestCode
	 */
	public void setCategoryRequest(int requestCode) {
		// No input fields; it asks only for the group types, with a literal {} as params.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.itemStoreGroupTypeFind");
		params.put("params", "{}");
		params.put("sign", sign(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 商家商品编码查找
	 * 
	 * @param requestCode
	 */
	public void setCodeRequest(int requestCode) {
		// Same no-argument shape as setCategoryRequest, aimed at the store goods code service.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "storesGoods.stores.goodsCodeFind");
		params.put("params", "{}");
		params.put("sign", sign(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 商家商品规格单位查找
	 * 
	 * @param requestCode
	 */
	public void setUnitRequest(int requestCode) {
		// Same no-argument shape, returning the units used for goods specifications.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "storesGoods.stores.specificationUnitFind");
		params.put("params", "{}");
		params.put("sign", sign(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 商家商品详情查找<br>
	 * 获取商品详情, 查找ID, 含规格查找
	 * 
	 * @param requestCode
	 */
	public void requestGoodsDetail(int requestCode, String storesGoodsId) {
		// Detail lookup by store goods id, which per the existing note includes specifications.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "storesGoods.stores.goodsDetailFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_goods_id", storesGoodsId);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}
	
	/**
	 * 收银商品扫一扫
	 * 
	 * @param requestCode
	 */
	public void getCashierGoodsByBarcode(int requestCode, String code) {
		// Uses the same cashier list service as getCashierGoodsList, narrowed by a scanned
		// barcode.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "storesGoods.stores.cashierGoodsListPageFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("barcode", code);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}
	
	/**
	 * 
	 * @param requestCode
	 * @param accountNo 银行卡号
	 * @param cardholderName 持卡人姓名
	 * @param organizationCode 	银行代码
	 * @param publishingInstitutions 开户行机构
	 * @param remark 备注
	 * @param picFrontPath 银行卡（正面）
	 * @param picBackPath 银行卡（反面）
	 */
	public void applyCapitalAccount(int requestCode, String accountNo, String cardholderName, String organizationCode,
			String publishingInstitutions, String remark, String picFrontPath, String picBackPath) {
		// Account application for the current store, combining store contact data from
		// StoreInfoLoader with the card details passed in.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "finance.memberCapitalAccountApplicationCreate");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
			paramsObj.put("contact_tel", StoreInfoLoader.contactTel);
			paramsObj.put("contact_person", StoreInfoLoader.contactPerson);
			paramsObj.put("capital_account", accountNo);
			paramsObj.put("cardholder", cardholderName);
			paramsObj.put("organization_code", organizationCode);
			paramsObj.put("publishing_institutions", publishingInstitutions);
			paramsObj.put("remark",remark);
			paramsObj.put("capital_account_type_key", "");
			// Front and back image paths are packed into their own JSON object and stored as a
			// string inside params.
			JSONObject pic_infoObj = new JSONObject();
			pic_infoObj.put("front", picFrontPath);
			pic_infoObj.put("back", picBackPath);
			paramsObj.put("", pic_infoObj.toString());
		} catch (JSONException e) {
		}
		// The constant member_type_key keeps this check from ever blocking the send.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}
	
	/**
	 * 商家收银报表<br>
	 * 首页-->查看详情
	 * 
	 * @param requestCode
	 * @param date
	 *            日期，查询条件
	 */
	public void loadRecords(int requestCode, String date) {
		// Skipped without callback unless the user is logged in, like loadDailySummary.
		if (TextUtils.isEmpty(MainActivity.user_token) || TextUtils.isEmpty(MainActivity.member_id)) {
			// 不请求
		} else {
			final AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);
			JSONObject paramsObj = new JSONObject();
			try {
				// Filtered by created_date, where loadDailySummary filters by transaction_date.
				paramsObj.put("created_date", date);
				paramsObj.put("member_id", MainActivity.member_id);
			} catch (JSONException e) {
			}
			if (!paramsObj.toString().equals("{}")) {
				params.put("service", "finance.storesCashierFind");
				params.put("params", paramsObj.toString());
				params.put("sign", sign(params));
				send("/openapi/finance", requestCode, params);
			}
		}
	}

	/**
	 * 查找会员现金-余额、实惠金余额
	 * 
	 * @param requestCode
	 */
	public void loadBalance(int requestCode) {
		// Same login guard; returns the member's cash and gold balances.
		if (TextUtils.isEmpty(MainActivity.user_token) || TextUtils.isEmpty(MainActivity.member_id)) {
			// 不请求
		} else {
			final AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("member_id", MainActivity.member_id);
			} catch (JSONException e) {
			}
			if (!paramsObj.toString().equals("{}")) {
				params.put("params", paramsObj.toString());
				params.put("service", "finance.memberAssetFind");
				params.put("sign", sign(params));
				send("/openapi/finance", requestCode, params);
			}
		}
	}

	/**
	 * 提现
	 * 
	 * @param requestCode
	 * @param amount
	 *            提现金额
	 */
	public void applyWithdrawal(int requestCode, String amount) {
		// Withdrawal of the given amount for the current store, with a new trade number per call.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("amount", amount);// 金额
			// "" + member_id makes a null id the text null, so member_id is always present.
			paramsObj.put("member_id", "" + MainActivity.member_id);
			paramsObj.put("out_trade_no", "" + TradeNoUtils.createTradeNo());
			paramsObj.put("detail", "");
			// Snapshot of the fields above, nested as a JSON string, in the same way as
			// giveCoupons.
			paramsObj.put("out_trade_body", paramsObj.toString());

		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.balanceWithdraw");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 获取商户现金流水报表
	 * 
	 * @param requestCode
	 * @param pageNo
	 *            页码
	 */
	public void queryBalanceLog(int requestCode, String pageNo) {
		// Cash log paging with a fixed page size of 15 for the current store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("member_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("page", pageObj.toString());
			params.put("params", paramsObj.toString());
			params.put("service", "finance.memberCashLogPageFind");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 商家实惠金流水报表
	 * 
	 * @param requestCode
	 * @param pageNo
	 */
	public void getGoldLogList(int requestCode, String pageNo) {
		// Gold log paging; same shape as queryBalanceLog with a different service.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("member_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("page", pageObj.toString());
			params.put("params", paramsObj.toString());
			params.put("service", "finance.memberGoldLogPageFind");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 会员资金账号列表查找
	 * 
	 * @param requestCode
	 */
	public void queryBankCard(int requestCode) {
		// Lists the capital accounts registered by the current store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("member_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.memberCapitalAccountFind");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 查询商户可用现金余额详细数据
	 * 
	 * @param requestCode
	 */
	public void queryUsableBalance(int requestCode) {
		// Login-guarded like loadBalance, but once inside it sends with no check on the JSON.
		if (TextUtils.isEmpty(MainActivity.user_token) || TextUtils.isEmpty(MainActivity.member_id)) {
			// 不请求
		} else {
			final AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("member_id", MainActivity.member_id);
				paramsObj.put("member_type_key", "stores");
			} catch (JSONException e) {
			}
			params.put("params", paramsObj.toString());
			params.put("service", "finance.usableCashBalanceFind");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 商家--实惠消费者
	 * 
	 * @param requestCode
	 * @param saleAssistantId
	 */
	public void getMemberList(int requestCode, String saleAssistantId) {
		// Uses app_token and signStore, so it works without a user login but needs security_code
		// set.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		params.put("service", "member.storesRelConsumerAssetList");
		JSONObject paramsObj = new JSONObject();
		JSONObject paramsParent = new JSONObject();
		try {
			paramsObj.put("stores_id", saleAssistantId);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", signStore(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 交易码状态查找
	 * 
	 * @param requestCode
	 * @param transactionNo
	 *            交易流水号
	 */
	public void queryTransactionStatus(int requestCode, String transactionNo) {
		// Status lookup by transaction number on the finance endpoint.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("transaction_no", transactionNo);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "trade.transactionStatusFind");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 商家收银 针对在线用户<br>
	 * 
	 * @param requestCode
	 * @param orderNumber
	 *            ,订单流水号
	 * @param refererId
	 *            ,买家id
	 * @param shopId
	 *            ,商家id
	 * @param note
	 *            ,描述
	 * @param payment
	 *            ,支付方式
	 * @param total
	 *            金额合计
	 * @param reducePrice
	 *            ,折让金额
	 * @param discount
	 *            ,折扣金额
	 * @param fakePrice
	 *            返现
	 * @param bonusPrice
	 * @param paidPrice
	 * @param detailNo
	 * @param outTradeDetailNo
	 *            ,描述2
	 * @param scanPrepayCardNumber
	 */
	public void submitPayRecord(int requestCode, String orderNumber, String refererId, String shopId, String note,
			String payment, String total, String reducePrice, String discount, String fakePrice, String bonusPrice,
			String paidPrice, String detailNo, String outTradeDetailNo, String scanPrepayCardNumber) {
		// Records one cashier transaction; the caller's values are mapped one to one onto the
		// payment fields.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("detail", note);
			// orderNumber fills both out_trade_no and flow_no, so the two always match for this
			// request.
			paramsObj.put("out_trade_no", orderNumber);
			paramsObj.put("payment_way_key", payment);
			paramsObj.put("buyer_id", refererId);
			paramsObj.put("seller_id", shopId);
			paramsObj.put("amount", total);
			paramsObj.put("reduce_amount", reducePrice);
			paramsObj.put("discount_amount", discount);
			paramsObj.put("rebate_cash", fakePrice);
			paramsObj.put("reward_gold", bonusPrice);
			paramsObj.put("pay_amount", paidPrice);
			paramsObj.put("transaction_no", detailNo);
			paramsObj.put("flow_no", orderNumber);
			// card_no is added only for a scanned prepaid card; otherwise the key is absent.
			if (!TextUtils.isEmpty(scanPrepayCardNumber)) {
				paramsObj.put("card_no", scanPrepayCardNumber);
			}
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.storeCashierPromotion");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 商户详情
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void getStoreDetail(int requestCode) {
		// Everything sits inside the try, so a JSONException skips the send entirely and no
		// callback fires.
		final AjaxParams params = new AjaxParams();
		try {
			params.put("user_token", MainActivity.user_token);
			// /用户TOKEN
			JSONObject paramsObj = new JSONObject();

			paramsObj.put("stores_id", MainActivity.member_id);
			params.put("params", paramsObj.toString());// /参数
			params.put("service", "member.storeDetailFind");// /接口编号
			params.put("sign", sign(params));// 签名
			send("/openapi/member", requestCode, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消费预存卡扫描查找-预存卡收银
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void getFamilyCardInfo(int requestCode, String cardNumber) {
		// Same service and payload as scanPrepayCardNoCheck.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("card_no", cardNumber);
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.storesPrepayCardScan");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 注册店铺
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void requestPaymentCode(int requestCode) {
		// Only the app token and its sign are sent; there is no service or params field.
		AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		params.put("sign", signStore(params));
		send("/openapi/trade/reg", requestCode, params);
	}

	public String formatTimestamp(long timestamp) {
		// Takes seconds, not milliseconds, and formats in the device's default time zone and
		// locale.
		Date date = new Date(timestamp * 1000); // Convert seconds to milliseconds
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 预存卡支付（商家支付）
	 * 
	 * @param requestCode
	 * @param memberId
	 * @param cardNo
	 * @param amountStr
	 */
	public void prepayCardPay(int requestCode, String memberId, String cardNo, String amountStr) {
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			// Milliseconds are cut to whole seconds and formatTimestamp multiplies them back, so
			// the sub-second part is lost: 12345678 ms becomes 12345 s and is formatted as
			// 12345000 ms.
			long timestamp = Long.valueOf(System.currentTimeMillis()).longValue() / 1000;
			paramsObj.put("transaction_date", formatTimestamp(timestamp));
			paramsObj.put("detail", "");
			// "" + amountStr turns a null amount into the text null.
			paramsObj.put("amount", "" + amountStr);
			paramsObj.put("out_trade_no", TradeNoUtils.createTradeNo());
			paramsObj.put("payment_way_key", "");
			paramsObj.put("seller_id", memberId);
			paramsObj.put("card_no", cardNo);
			// Nested snapshot of the payment fields put above, as in the other pay requests.
			paramsObj.put("out_trade_body", paramsObj.toString());
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());// /参数
			params.put("service", "finance.prepayCardPay");// /接口编号
			params.put("sign", sign(params));// 签名
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 消费预存卡扫描查找-预存卡收银
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void scanPrepayCardNoCheck(int requestCode, String cardNumber) {
		// Checks a scanned prepaid card number; identical request to getFamilyCardInfo.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("card_no", cardNumber);
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());// /参数
			params.put("service", "finance.storesPrepayCardScan");// /接口编号
			params.put("sign", sign(params));// 签名
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 券、实惠金兑换支付
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void verifyPayCode(int requestCode, String detailNo, String security) {
		// Flat fields under app_token with signStore; the flow number and security code go
		// straight into the form.
		AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		params.put("flow_no", detailNo);
		params.put("security_code", security);
		params.put("sign", signStore(params));
		send("/openapi/trade/verify", requestCode, params);
	}

	/**
	 * 查找IM用户登录信息
	 * 
	 * @param requestCode
	 *            标记
	 * @param memberId
	 *            店铺ID
	 * @param typeKey
	 *            商户类型
	 * @param nickName
	 *            昵称
	 * @param imgString
	 *            头像路径
	 */
	public void getImUserId(int requestCode, String memberId, String typeKey, String nickName, String imgString) {
		// Fetches or registers the IM login for a member; nickname and avatar are added only when
		// non-empty.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", memberId);
			paramsObj.put("member_type_key", typeKey);
			if (!TextUtils.isEmpty(nickName)) {
				paramsObj.put("nickname", nickName);
			}
			if (!TextUtils.isEmpty(imgString)) {
				paramsObj.put("head_pic_path", imgString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent when memberId or typeKey is non-null, even if the optional profile fields are
		// missing.
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getIMUserLoginInfo");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查找聊天组对应的定位用户
	 * 
	 * @param requestCode
	 * @param roomId
	 */
	public void getNearbyGroupMembers(int requestCode, String roomId) {
		// Location users of one chat group; the group id is the only field.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_id", roomId);
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getChatGroupLocationUsers");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 聊天-添加群
	 * 
	 * @param requestCode
	 * @param groupName
	 *            群名称
	 * @param memo
	 *            群描述
	 * @param groupManagerId
	 *            群主ID
	 * @param member_info
	 */
	public void createGroup(int requestCode, String groupName, String memo, String groupManagerId,
			String member_info) {
		// Creates a group and its first members in one call; member_info is passed through as the
		// caller formatted it.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_name", groupName);
			paramsObj.put("desc", memo);
			paramsObj.put("created_by", groupManagerId);
			paramsObj.put("member_info", member_info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.createChatGroupWithMembers");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 将用户从聊天群中批量移除
	 * 
	 * @param requestCode
	 * @param roomId
	 * @param userNames
	 */
	public void removeGroupMembers(int requestCode, String roomId, String userNames) {
		// userNames is sent as im_user_ids in whatever joined form the caller built.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_id", roomId);
			paramsObj.put("im_user_ids", userNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.removeBatchUsersFromChatGroup");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 将聊天群用户批量添加
	 * 
	 * @param requestCode
	 * @param roomId
	 * @param newMembers
	 */
	public void addGroupMembers(int requestCode, String roomId, String newMembers) {
		// newMembers is sent as member_info, the same field createGroup uses.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_id", roomId);
			paramsObj.put("member_info", newMembers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.addBatchUsersToChatGroup");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查找用户的Im帐号信息
	 * 
	 * @param requestCode
	 * @param saleAssistantId
	 * @param typeKey
	 */
	public void getIMUserAccount(int requestCode, String saleAssistantId, String typeKey) {
		// Looks up the IM account for any member id and type, not just the current store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", saleAssistantId);
			paramsObj.put("member_type_key", typeKey);
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getIMUserAccount");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 修改用户信息
	 * 
	 * @param requestCode
	 * @param imId
	 */
	public void modifyIMUserInfo(int requestCode, String imId, String username, String nickName, String imgString,
			String location, String birthdayTime) {
		// Only non-empty profile fields are sent, so an empty value leaves that attribute
		// unchanged on the request side rather than clearing it.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("im_user_id", imId);
			if (!TextUtils.isEmpty(username)) {
				paramsObj.put("username", username);
			}
			if (!TextUtils.isEmpty(nickName)) {
				paramsObj.put("nickname", nickName);
			}
			if (!TextUtils.isEmpty(imgString)) {
				paramsObj.put("head_pic_path", imgString);
			}
			if (!TextUtils.isEmpty(location)) {
				paramsObj.put("", location);
			}
			if (!TextUtils.isEmpty(birthdayTime)) {
				paramsObj.put("birthday", birthdayTime);
			}
		} catch (Exception e) {

		}
		// No empty check here: with a null imId and no other fields the request still goes out
		// with {}.
		params.put("params", paramsObj.toString());
		params.put("service", "chat.modifyIMUserInfo");
		params.put("sign", sign(params));
		send("/openapi/community", requestCode, params);
	}

	/**
	 * 开启一个直播间
	 * 
	 * @param requestCode
	 * @param roonName
	 * @param imgPath
	 * @param url
	 * @param description
	 * @param category
	 * @param memberId
	 */
	public void createLiveRoom(int requestCode, String roonName, String imgPath, String url, String description, String category,
			String memberId) {
		// Every room attribute is optional and added only when non-empty.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(roonName)) {
				paramsObj.put("name", roonName);
			}
			if (!TextUtils.isEmpty(imgPath)) {
				paramsObj.put("cover", imgPath);
			}
			if (!TextUtils.isEmpty(url)) {
				paramsObj.put("url", url);
			}
			if (!TextUtils.isEmpty(description)) {
				paramsObj.put("desc", description);
			}
			if (!TextUtils.isEmpty(category)) {
				paramsObj.put("label", category);
			}
			if (!TextUtils.isEmpty(memberId)) {
				paramsObj.put("created_by", memberId);
			}
		} catch (Exception e) {

		}
		// Sent even when all inputs are empty, since there is no guard on the JSON.
		params.put("params", paramsObj.toString());
		params.put("service", "live.openOneLiveRoom");
		params.put("sign", sign(params));
		send("/openapi/community", requestCode, params);
	}

	/**
	 * 关闭直播
	 * 
	 * @param requestCode
	 * @param imId
	 * @param roomId
	 */
	public void closeLiveRoom(int requestCode, String imId, String roomId) {
		// Either id may be missing; the call is dropped only when both are empty.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(imId)) {
				paramsObj.put("im_user_id", imId);
			}
			if (!TextUtils.isEmpty(roomId)) {
				paramsObj.put("room_id", roomId);
			}
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "live.closeOneLiveRoom");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查询用户是否开播
	 * 
	 * @param requestCode
	 */
	public void queryUserLiveRoom(int requestCode, String imId) {
		// An empty imId leaves the object empty, so no request is made.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(imId)) {
				paramsObj.put("im_user_id", imId);
			}
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "live.queryUserLiveRoom");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查找用户详情
	 * 
	 * @param requestCode
	 * @param imId
	 */
	public void getUserInfo(int requestCode, String imId) {
		// IM user detail lookup by IM id alone.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("im_user_id", imId);
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getIMUserDetail");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 获取直播房间详细信息
	 * 
	 * @param requestCode
	 * @param roomId
	 */
	public void getLiveRoomDetails(int requestCode, String roomId) {
		// Room details by room id; nothing is sent if roomId is null.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("room_id", roomId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "live.getLiveRoomDetails");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 将用户加入直播房间
	 * 
	 * @param requestCode
	 * @param imId
	 * @param roomId
	 */
	public void joinLiveRoom(int requestCode, String imId, String roomId) {
		// Join and leave take the same two fields; only the service differs.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("room_id", roomId);
			paramsObj.put("im_user_id", imId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "live.addUserToLiveRoom");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 将用户移出直播房间
	 * 
	 * @param requestCode
	 * @param imId
	 * @param roomId
	 */
	public void removeUserFromLiveRoom(int requestCode, String imId, String roomId) {
		// Mirror of joinLiveRoom with the removal service.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("room_id", roomId);
			paramsObj.put("im_user_id", imId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "live.removeUserFromLiveRoom");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 获取直播房间的用户信息
	 * 
	 * @param requestCode
	 * @param roomId
	 */
	public void getLiveRoomUsers(int requestCode, String roomId) {
		// Lists users in a room; room id is the only field.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("room_id", roomId);
		} catch (Exception e) {

		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "live.getLiveRoomUsers");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 创建聊天群
	 * 
	 * @param requestCode
	 * @param name
	 * @param desc
	 * @param createdBy
	 */
	public void createChatGroup(int requestCode, String name, String desc, String createdBy) {
		// Group creation without members, unlike createGroup.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_name", name);
			paramsObj.put("desc", desc);
			paramsObj.put("created_by", createdBy);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.createGroup");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 聊天群删除
	 * 
	 * @param requestCode
	 * @param roomId
	 * @param userId
	 */
	public void dissolveGroup(int requestCode, String roomId, String userId) {
		// Deletion names both the group and the IM user asking for it.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_id", roomId);
			paramsObj.put("im_user_id", userId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.deleteChatGroup");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查询用户的聊天群组
	 * 
	 * @param requestCode
	 * @param imId
	 */
	public void getMyGroups(int requestCode, String imId) {
		// Lists the groups of one IM user.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("im_user_id", imId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getIMUserGroupList");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 主动加入聊天群
	 * 
	 * @param requestCode
	 * @param imId
	 * @param roomId
	 */
	public void addSingleUserToChatGroup(int requestCode, String imId, String roomId) {
		// Self-join of one user, unlike addGroupMembers, which adds several at once.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("im_user_id", imId);
			paramsObj.put("group_id", roomId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.addSingleUserToChatGroup");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查找聊天群对应的用户
	 * 
	 * @param requestCode
	 * @param roomId
	 */
	public void getGroupMembers(int requestCode, String roomId) {
		// Member list for a group; same payload as getGroupDetail and getNearbyGroupMembers.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_id", roomId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getChatGroupUsers");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查找供聊天群添加的商家/用户
	 * 
	 * @param requestCode
	 * @param roomId
	 */
	public void getAddableContacts(int requestCode, String roomId) {
		// Addable users are scoped to the current store through stores_id.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_id", roomId);
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getAddibleUsersForChatGroup");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * 查找聊天群的详细信息和聊天群对应的用户
	 * 
	 * @param requestCode
	 * @param roomId
	 */
	public void getGroupDetail(int requestCode, String roomId) {
		// Group details together with members, per the existing note.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("group_id", roomId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "chat.getChatGroupDetails");
			params.put("sign", sign(params));
			send("/openapi/community", requestCode, params);
		}
	}

	/**
	 * app登录
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void appLogin(int requestCode) {
		final AjaxParams params = new AjaxParams();
		// No token and no sign: the two AppConstants values are sent as app_id and private_key to
		// the app login endpoint.
		params.put("app_id", AppConstants.storesDirPath);
		params.put("private_key", AppConstants.imageDirPath);
		send("/openapi/app/login", requestCode, params);
	}

	/**
	 * 充值
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void createRechargeOrder(int requestCode, String payment, String amount) {
		// Balance recharge for the current store; same shape as applyWithdrawal with the recharge
		// service.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);// /用户TOKEN
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");// /数据来源
			paramsObj.put("payment_way_key", payment);// /支付方式
			paramsObj.put("detail", "");// /描述
			paramsObj.put("amount", amount);// /金额
			paramsObj.put("member_id", MainActivity.member_id);// /会员ID
			paramsObj.put("out_trade_no", TradeNoUtils.createTradeNo());// /流水号
			// Nested snapshot of the six fields above.
			paramsObj.put("out_trade_body", paramsObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());// /参数
			params.put("service", "finance.balanceRecharge");// /接口编号
			params.put("sign", sign(params));// 签名
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 激活预存卡
	 * 
	 * @param requestCode
	 * @param number
	 */
	public void activateFamilyCard(int requestCode, String number) {
		// An empty card number stops the request before any params are built.
		if (TextUtils.isEmpty(number)) {
			// 不请求
		} else {
			final AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);// 用户TOKEN
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("member_id", MainActivity.member_id);// 会员ID
				paramsObj.put("card_no", number);// 预存卡号
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!paramsObj.toString().equals("{}")) {
				params.put("params", paramsObj.toString());// 参数
				params.put("service", "finance.prepayCardActivate");// 接口编号
				params.put("sign", sign(params));// 签名
				send("/openapi/finance", requestCode, params);
			}
		}
	}

	/**
	 * 查找激活预存卡信息
	 * 
	 * @param requestCode
	 */
	public void queryFamilyCardStatus(int requestCode, String cardNumber) {
		// Same guard as activateFamilyCard; asks for the card's activation status.
		if (TextUtils.isEmpty(cardNumber)) {
			// 不请求
		} else {
			final AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);// 用户TOKEN
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("member_id", MainActivity.member_id);// 会员ID
				paramsObj.put("card_no", cardNumber);// 预存卡号
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!paramsObj.toString().equals("{}")) {
				params.put("params", paramsObj.toString());// 参数
				params.put("service", "finance.prepayCardStatusFind");// 接口编号
				params.put("sign", sign(params));// 签名
				send("/openapi/finance", requestCode, params);
			}
		}
	}

	/**
	 * 预存卡-消费者预存卡绑定
	 * 
	 * @param requestCode
	 * @param cardNnumberString
	 * @param buyer_id
	 * @param mobile
	 */
	public void bindMemberCard(int requestCode, String cardNnumberString, String buyer_id, String mobile) {
		// Binds a card to a consumer: member_id here is the buyer, not the store, and the card
		// number is also sent as remark.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", buyer_id);
			paramsObj.put("card_no", cardNnumberString);
			paramsObj.put("remark", cardNnumberString);
			paramsObj.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.consumerPrepayCardBind");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 验证短信验证码
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void checkVerifyCode(int requestCode, String mobile, String smsCode) {
		// Checks an SMS code against a mobile under the app token.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		params.put("mobile", mobile);
		params.put("sms_code", smsCode);
		params.put("sign", signStore(params));
		send("/openapi/notify/valid_sms_code", requestCode, params);
	}

	/**
	 * 验证是否登录
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void verifyUserToken(int requestCode) {
		// Only the user token and its sign are sent; the reply tells whether the session is still
		// valid.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/user/verify_user_token", requestCode, params);
	}

	/**
	 * 查找账号类型
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void validTypeByMobile(int requestCode, String phoneNumber) {
		// Asks which account type a mobile has, fixed to stores.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		params.put("member_type_key", "stores");
		params.put("mobile", phoneNumber);
		params.put("sign", signStore(params));
		send("/openapi/user/valid_type_by_mobile", requestCode, params);
	}

	/**
	 * app登录
	 * 
	 * @param requestCode
	 *            ：不同请求
	 */
	public void appLoginAlt(int requestCode) {
		// Identical request to appLogin.
		final AjaxParams params = new AjaxParams();
		params.put("app_id", AppConstants.storesDirPath);
		params.put("private_key", AppConstants.imageDirPath);
		send("/openapi/app/login", requestCode, params);
	}

	/**
	 * 图片预览
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void queryDocPath(int requestCode, String docIds) {
		// No sign is added: only the app token and the document ids go to the storage preview
		// path.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		params.put("doc_ids", docIds);
		send("/ops-storage/storage/preview", requestCode, params);
	}

	/**
	 * 入驻活动缴费
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void savePromotionSettings(int requestCode, JSONObject ratePriceObj, JSONObject veryJson, JSONObject discount) {
		// The three activity objects are sent as one JSON array string, in the order they are
		// passed.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "member.storeActivityPaymentEdit");
		JSONObject paramsObj = new JSONObject();

		JSONArray list = new JSONArray();
		try {
			list.put(ratePriceObj);
			list.put(veryJson);
			list.put(discount);
			paramsObj.put("store_activity", list.toString());
			params.put("params", paramsObj.toString());

		} catch (Exception e) {
		}
		// The sign and send sit outside the try, so the request is sent even if building params
		// failed, in which case it carries no params field.
		params.put("sign", sign(params));
		send("/openapi/member", requestCode, params);
	}

	/**
	 * 
	 * 编辑基本信息
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void editPosters(int requestCode, JSONArray imgUrlList) {
		// Updates only the poster images of the current store through the generic store edit
		// service.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "member.storeEdit");
		try {
			JSONObject paramsObj = new JSONObject();
			// A null imgUrlList throws here, which the catch swallows, so the request is still
			// sent without params.
			paramsObj.put("activity_pic_info", imgUrlList.toString());
			paramsObj.put("member_id", MainActivity.member_id);
			params.put("params", paramsObj.toString());
		} catch (Exception e) {

		}
		params.put("sign", sign(params));
		send("/openapi/member", requestCode, params);
	}

	/**
	 * 检查入住活动资料是否提交
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void loadPromotionSettings(int requestCode) {
		// Reads the activity payment settings saved by savePromotionSettings for the current
		// store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "member.storeActivityPaymentFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 登录
	 * 
	 * @param requestCode
	 *            请求，声明
	 */
	public void storeLogin(int requestCode, String usertoken, String mobile, String smsCode, String clientId) {
		final AjaxParams params = new AjaxParams();
		// The token is passed in rather than read from MainActivity, because login runs before the
		// static tokens are filled.
		params.put("app_token", usertoken);
		params.put("data_source", "store_assistant");
		params.put("device_model", "" + DeviceUtils.getDeviceModel());
		params.put("mobile", mobile);
		params.put("sms_code", smsCode);
		// The client id supplied by the caller is sent as request_info.
		params.put("request_info", clientId);
		params.put("sign", signStore(params));
		send("/openapi/store/login", requestCode, params);
	}

	/**
	 * 获取验证码
	 * 
	 * @param requestCode
	 *            请求，声明
	 * @param usertoken
	 *            应用TOKEN
	 * @param mobile
	 *            手机
	 */
	public void sendVerifyCode(int requestCode, String usertoken, String mobile) {
		// Asks the server to send an SMS code to the mobile; checkVerifyCode validates it later.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", usertoken);
		params.put("mobile", mobile);
		params.put("sign", signStore(params));
		send("/openapi/notify/send_sms_code", requestCode, params);
	}

	/**
	 * 查找用户解冻信息
	 * 
	 * @param requestCode
	 *            请求声明
	 * @param userId
	 *            用户id
	 */
	public void queryMemberInfo(int requestCode, String userId) {
		// Flat form fields with no service; the member type is fixed to consumer.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("member_id", userId);
		params.put("member_type_key", "consumer");
		params.put("sign", sign(params));
		send("/openapi/statistic/member/unfreeze_info", requestCode, params);
	}

	/**
	 * 根据引用Id获取会员注册推荐会员分页列表
	 * 
	 * @param requestCode
	 *            请求，声明
	 * @param pageNo
	 * @param pageSize
	 * @param refrenceTypeKey
	 * @param refrenceId
	 */
	public void getRegistDetails(int requestCode, String pageNo, String pageSize, String refrenceTypeKey,
			String refrenceId) {
		// Paged list of members registered through a given reference, under app_token and
		// signStore.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		params.put("service", "member.memberRegisterRecommendPageFind");
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Page is attached before the params check, so it goes out whenever params do.
		params.put("page", pageObj.toString());
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("reference_type_key", refrenceTypeKey);
			paramsObj.put("reference_id", refrenceId);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", signStore(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 创建商家用户关系
	 * 
	 * @param requestCode
	 *            请求，声明
	 * @param customerId
	 */
	public void notifyMember(int requestCode, String customerId) {
		// Links a consumer to the current store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "stores.app.storesMemberRelCreate");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("consumer_id", customerId);
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 获取商家券票据分页列表
	 * 
	 * @param requestCode
	 *            请求声明
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            每页显示数量
	 * @param memberId
	 *            会员id
	 */
	public void getCouponDetailList(int requestCode, String pageNo, String pageSize, String memberId) {
		// Voucher bills of one member for the current month so far.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "finance.storeVoucherBillPage");
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("business_type_key", "");
			paramsObj.put("member_id", memberId);
			// The range starts at the current month formatted with DateUtils.monthPattern plus -01
			// and ends at today formatted with datePattern.
			paramsObj.put("transaction_date_start", DateUtils.formatNow(DateUtils.monthPattern) + "-01");
			paramsObj.put("transaction_date_end", DateUtils.formatNow(DateUtils.datePattern));
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 解冻资金(针对消费用户)
	 * 
	 * @param requestCode
	 * @param buyerId
	 */
	public void thawMember(int requestCode, String buyerId) {
		// Unfreezes balance for one consumer on behalf of the current store, whose name comes from
		// StoreInfoLoader.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "finance.storesUnfreezeBalanceForConsumer");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
			paramsObj.put("consumer_id", buyerId);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 查询预存卡激活分页列表
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSize
	 * @param storeId
	 */
	public void getOpenCardDetailList(int requestCode, String pageNo, String pageSize, String storeId) {
		// Card activations of a store, limited to the current month by CommonUtils' first and last
		// day.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "finance.prepayCardActivatePageFind");
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", storeId);
			paramsObj.put("created_date_start", CommonUtils.getFirstDayOfMonth());
			paramsObj.put("created_date_end", CommonUtils.getLastDayOfMonth());
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 查询商家有交易的消费者分页列表接口
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSize
	 * @param storesId
	 */
	public void getTradeRecords(int requestCode, String pageNo, String pageSize, String storesId) {
		// Consumers who have traded with the given store, paged.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "finance.tradeConsumerListForStores");
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", storesId);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 创建优惠券
	 * 
	 * @param requestCode
	 * @param itemCategory
	 * @param itemName
	 * @param couponItemSpec
	 * @param couponPhoto
	 * @param originalPrice
	 * @param discountCoupon
	 * @param cashCoupon
	 * @param exchangeCoupon
	 * @param giveawayRate
	 * @param accountRate
	 * @param voucherItemPeriod
	 * @param voucherDevalue
	 * @param accountPrice
	 * @param expireTime
	 * @param eligibleDevalueOrder
	 */
	public void addCoupon(int requestCode, String itemCategory, String itemName, String couponItemSpec, String couponPhoto,
			String originalPrice, String discountCoupon, String cashCoupon, String exchangeCoupon,
			String giveawayRate, String accountRate, String voucherItemPeriod, String voucherDevalue,
			String accountPrice, String expireTime, String eligibleDevalueOrder) {
		// Coupon application; several caller values land on fields with other names, so check the
		// mapping below before changing a screen.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.couponIssueApply");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("category_id", itemCategory);
			paramsObj.put("title", itemName);
			paramsObj.put("desc1", couponItemSpec);
			paramsObj.put("", couponPhoto);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("member_id", MainActivity.member_id);
			// originalPrice fills cost, market and vip price alike.
			paramsObj.put("cost_price", originalPrice);
			paramsObj.put("market_price", originalPrice);
			paramsObj.put("vip_price", originalPrice);
			paramsObj.put("market_price_voucher", discountCoupon);
			paramsObj.put("market_price_gold", cashCoupon);
			paramsObj.put("market_price_bonus", exchangeCoupon);
			paramsObj.put("coupon_prop", giveawayRate);
			// From here the mapping changes names: accountRate becomes voucher_amount,
			// voucherItemPeriod settle_price, voucherDevalue limit_amount, accountPrice issued_num
			// and eligibleDevalueOrder per_limit.
			paramsObj.put("voucher_amount", accountRate);
			paramsObj.put("settle_price", voucherItemPeriod);
			paramsObj.put("limit_amount", voucherDevalue);
			paramsObj.put("issued_num", accountPrice);
			paramsObj.put("per_limit", eligibleDevalueOrder);
			paramsObj.put("expired_date", expireTime);
			paramsObj.put("is_refund_anytime", "");
			paramsObj.put("is_refund_expired", "");

			if (paramsObj.toString().equals("{}")) {
				return;
			}
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
		} catch (JSONException e) {
		}
		// The send sits outside the try, so if a JSONException interrupts the puts the request
		// still goes out with the fields set before it.
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 获取门店优惠券列表
	 * 
	 * @param requestCode
	 */
	public void loadCouponList(int requestCode) {
		// Coupons of the current store, with no paging.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.couponListFindForStores");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 门店查找优惠券详情
	 * 
	 * @param requestCode
	 * @param itemId
	 */
	public void getCouponDetail(int requestCode, String itemId) {
		// Detail of one coupon by item id.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.couponDetailForStoresFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("item_id", itemId);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 编辑店铺信息
	 * 
	 * @param requestCode
	 * @param menu
	 * @param quick_view_img
	 * @param stores_img
	 * @param gallery_view_img
	 * @param introduction
	 * @param longitude
	 * @param lantitude
	 * @param service
	 */
	public void updateStoreInfo(int requestCode, String menu, String quick_view_img, String stores_img, JSONArray gallery_view_img,
			String introduction, String longitude, String lantitude, String service) {
		// The store profile edit goes under the app token and signStore, while updateStoreSettings
		// uses the same service under the user token.
		final AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			// The menu argument is sent as the address field.
			paramsObj.put("address", menu);
			paramsObj.put("desc1", introduction);
			paramsObj.put("member_id", MainActivity.member_id);
			if (!TextUtils.isEmpty(longitude)) {
				// Coordinates whose text contains 4.9E-324 are left out of the request and not
				// stored in StoreInfoLoader.
				if (!longitude.contains("4.9E-324")) {
					paramsObj.put("longitude", longitude);
					// StoreInfoLoader is updated before the request is sent, so the local
					// coordinates change even if the server later rejects the edit.
					StoreInfoLoader.longitude = longitude;
				}
			}
			if (!TextUtils.isEmpty(lantitude)) {

				if (!lantitude.contains("4.9E-324")) {
					paramsObj.put("latitude", lantitude);
					StoreInfoLoader.latitude = lantitude;
				}
			}
			if (!TextUtils.isEmpty(quick_view_img))
				paramsObj.put("neighbor_pic_path", quick_view_img);
			if (!TextUtils.isEmpty(stores_img))
				paramsObj.put("head_pic_path", stores_img);
			if (!TextUtils.isEmpty(service))
				paramsObj.put("activity_servcie", service);
			// gallery_view_img must be non-null: its toString runs without a check and a
			// NullPointerException is not caught by the JSONException handler.
			paramsObj.put("stores_thumbnail_path", gallery_view_img.toString());

		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "member.storeEdit");
			params.put("sign", signStore(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * Business settings share the store edit service with updateStoreInfo but send only these
	 * three values.
	 */
	public void updateStoreSettings(int requestCode, String openTime, String deliveryRange, String priceRange) {
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			if (!TextUtils.isEmpty(openTime))
				paramsObj.put("opening_time", openTime);
			// An empty delivery range is sent as "0" and an empty minimum amount as "0.00", so
			// clearing a field resets it rather than leaving it out.
			if (!TextUtils.isEmpty(deliveryRange)) {
				paramsObj.put("deliveried_range", deliveryRange);
			} else {
				paramsObj.put("deliveried_range", "0");
			}
			if (!TextUtils.isEmpty(priceRange)) {
				paramsObj.put("over_amount", priceRange);
			} else {
				paramsObj.put("over_amount", "0.00");
			}

		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "member.storeEdit");
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 门店下线优惠券
	 * 
	 * @param requestCode
	 * @param itemId
	 * @param reason
	 */
	public void applyOffShelf(int requestCode, String itemId, String reason) {
		// Takes one coupon offline, with the reason sent as remark.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.sysitemItemOffShelf");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("item_id", itemId);
			paramsObj.put("remark", reason);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	public void getStoreSettings(int requestCode) {
		// Reads the business settings written by updateStoreSettings.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "stores.stores.storesBusinessInfoFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}

	}

	public void requestCouponCount(int requestCode) {
		// Total coupon count for the current store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.storesCouponTotal");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 发布活动
	 * 
	 * @param requestCode
	 * @param title
	 * @param endDate
	 * @param awardName
	 * @param awardNumber
	 * @param maxNumber
	 * @param image1
	 *            奖品图片1
	 */
	public void createOneYuanBuy(int requestCode, String title, String endDate, String awardName, String awardNumber,
			String maxNumber, String image1) {
		// Creates an activity with one award picture; the other four picture slots and the
		// description are sent blank.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.ldActivitiesCreate");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("title", title);
			paramsObj.put("desc1", "");
			paramsObj.put("end_date", endDate);
			paramsObj.put("award_name", awardName);
			paramsObj.put("award_value", awardNumber);
			paramsObj.put("person_num", maxNumber);
			paramsObj.put("award_pic_path1", image1);
			paramsObj.put("award_pic_path2", "");
			paramsObj.put("award_pic_path3", "");
			paramsObj.put("award_pic_path4", "");
			paramsObj.put("award_pic_path5", "");
			paramsObj.put("remark", "");
			// member_id is not the only key, as the title and other fields are always put, so this
			// return only matters when every value is null.
			if (paramsObj.toString().equals("{}")) {
				return;
			}
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
		} catch (JSONException e) {
		}
		// As in addCoupon, the send is outside the try and runs even after a JSONException.
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 商家月度动态查询
	 * 
	 * @param requestCode
	 */
	public void getMonthlyDynamic(int requestCode) {
		// Only the token and its sign; the statistics endpoint works out the store from the token.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/statistic/store/monthly_dynamic", requestCode, params);
	}

	/**
	 * 查找有效优惠券
	 * 
	 * @param requestCode
	 * @param code
	 */
	public void verifyCoupon(int requestCode, String code) {
		// Uses goods.couponValidate, while checkCoupon and queryCoupon use the FindForStores
		// service with the same fields.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.couponValidate");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("", code);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 验证券是否有效
	 * 
	 * @param requestCode
	 * @param code
	 */
	public void checkCoupon(int requestCode, String code) {
		// Same fields as verifyCoupon but the service only looks the coupon up.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.couponValidateFindForStores");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("", code);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 关联账号登录
	 * 
	 * @param requestCode
	 */
	public void requestCode(int requestCode) {
		// Only token and sign, to the mobile login registration path.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/base/mobile_login_reg", requestCode, params);
	}

	/**
	 * 获取版本信息
	 * 
	 * @param requestCode
	 * @param userToken
	 */
	public void requestHydConfig(int requestCode, String userToken) {
		// The token is passed in, so this can run with a token other than the static one.
		AjaxParams params = new AjaxParams();
		params.put("user_token", userToken);
		params.put("sign", sign(params));
		send("/openapi/hyd/get_version", requestCode, params);
	}

	/**
	 * 注销
	 * 
	 * @param requestCode
	 */
	public void logout(int requestCode) {
		// Only tells the server; the static tokens on MainActivity are left as they are by this
		// method.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/user/logout", requestCode, params);
	}

	/**
	 * 创建免费领取记录
	 */
	public void consumerFreeGetRecordCreate(int requestCode, String goodsCode, String goodsUrl, String number,
			String memberId, String cardString) {
		// No empty check: the free-get record is always sent, with the store name from
		// StoreInfoLoader.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);

		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("goods_code", goodsCode);
			paramsObj.put("goods_url", goodsUrl);
			paramsObj.put("amount", number);
			paramsObj.put("card_no", cardString);
			paramsObj.put("member_id", memberId);
			Log.v("", "requestFreeGet stores_name:" + StoreInfoLoader.storesName);
			paramsObj.put("stores_name", StoreInfoLoader.storesName);

		} catch (JSONException e) {
		}
		params.put("service", "order.consumerFreeGetRecordCreate");
		params.put("params", paramsObj.toString());

		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * 根据手机号码获取会员ID
	 * 
	 * @param requestCode
	 * @param mobile
	 */
	public void getMemberIdByMobile(int requestCode, String mobile) {
		// Flat fields with a fixed consumer type, as in queryMemberInfo.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("mobile", mobile);
		params.put("member_type_key", "consumer");
		params.put("sign", sign(params));
		send("/openapi/user/get_member_id_by_mobile", requestCode, params);
	}

	/**
	 * 活动下线接口
	 * 
	 * @param requestCode
	 * @param activityId
	 * @param reason
	 */
	public void cancelActivity(int requestCode, String activityId, String reason) {
		// Sent unconditionally, since there is no empty check on the JSON.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_id", activityId);
			paramsObj.put("remark", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("service", "goods.ldActivityCancel");
		params.put("params", paramsObj.toString());
		params.put("sign", sign(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 查找活动分页列表
	 * 
	 * @param requestCode
	 * @param type
	 * @param pageNo
	 */
	public void getLdActivityForStorePage(int requestCode, String type, int pageNo) {
		// Activities list with a fixed page size of 15; the type argument is sent as stores_id.
		final AjaxParams params = new AjaxParams();

		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.ldActivityForStorePageFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", type);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 领取活动分页列表接口
	 * 
	 * @param requestCode
	 * @param activityId
	 * @param pageNo
	 */
	public void getOneYuanBuyDetails(int requestCode, String activityId, int pageNo) {

		// Participation list for one activity with a fixed page size of 20.
		final AjaxParams params = new AjaxParams();
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "20");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		params.put("user_token", MainActivity.user_token);
		params.put("service", "goods.ldActivityProcessForStorePageFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_id", activityId);
		} catch (JSONException e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 验证兑换码接口
	 * 
	 * @param requestCode
	 * @param userId
	 * @param activityId
	 * @param consumerId
	 * @param drawCode
	 * @param activityType
	 * @param processId
	 */
	public void redeemConfirm(int requestCode, String userId, String activityId, String consumerId, String drawCode,
			String activityType, String processId) {
		// Confirms a redemption; userId is sent as the store id and drawCode as draw_code.
		Log.v("", "requestValidateCode");
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_id", activityId);
			paramsObj.put("consumer_id", consumerId);
			paramsObj.put("stores_id", userId);
			paramsObj.put("draw_code", drawCode);
			paramsObj.put("activity_type", activityType);
			paramsObj.put("process_id", processId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.ldActivityValidate");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 验证活动券和兑换码是否正确
	 * 
	 * @param requestCode
	 * @param activityType
	 * @param storeId
	 * @param activityId
	 * @param processId
	 * @param drawCode
	 */
	public void queryDrawCode(int requestCode, String activityType, String storeId, String activityId, String processId,
			String drawCode) {
		// Uses the same service as findLdActivityValidate but sends the code as luck_code rather
		// than draw_code.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_type", activityType);
			paramsObj.put("stores_id", storeId);
			paramsObj.put("activity_id", activityId);
			paramsObj.put("process_id", processId);
			paramsObj.put("luck_code", drawCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.ldActivityValidateFind");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 门店获取账号信息
	 * 
	 * @param requestCode
	 */
	public void getAssistantInfo(int requestCode) {
		// The whole build is inside the try, so a JSONException skips the send.
		try {
			final AjaxParams params = new AjaxParams();
			params.put("app_token", MainActivity.app_token);
			JSONObject paramsObj = new JSONObject();
			paramsObj.put("stores_id", MainActivity.member_id);
			if (!paramsObj.toString().equals("{}")) {
				params.put("params", paramsObj.toString());
				params.put("service", "member.storeAssistantFind");
				params.put("sign", signStore(params));
				send("/openapi/member", requestCode, params);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建售货员评价
	 * 
	 * @param requestCode
	 * @param assistantId
	 * @param phone
	 */
	public void evaluateService(int requestCode, String assistantId, String phone, String one, String two,
			String free, String four, String five) {
		// The five rating values are sent as criteria_val1 to criteria_val5 in argument order, and
		// the phone as evaluation_by.
		try {
			final AjaxParams params = new AjaxParams();
			params.put("app_token", MainActivity.app_token);
			JSONObject paramsObj = new JSONObject();
			paramsObj.put("assistant_id", assistantId);
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("evaluation_by", phone);
			paramsObj.put("criteria_val1", one);
			paramsObj.put("criteria_val2", two);
			paramsObj.put("criteria_val3", free);
			paramsObj.put("criteria_val4", four);
			paramsObj.put("criteria_val5", five);
			if (!paramsObj.toString().equals("{}")) {
				params.put("params", paramsObj.toString());
				params.put("service", "member.assistantEvaluationCreate");
				params.put("sign", signStore(params));
				send("/openapi/member", requestCode, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找商家的订单
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSizeString
	 */
	public void loadOrderList(int requestCode, String pageNo, String pageSizeString) {
		// Group buy orders of the current store, paged.
		AjaxParams params = new AjaxParams();
		Log.v("", "-------usertoken set:" + !TextUtils.isEmpty(MainActivity.user_token));
		params.put("user_token", MainActivity.user_token);
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "" + pageSizeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		// page_no is always a non-null string, so pageObj is never empty and this check always
		// passes.
		if (!pageObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.psGroupOrderForStoresListPageFind");
			// Re-puts the same user_token value already set at the top of the method.
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 
	 * @param requestCode
	 */
	public void loadPalmSupermarketStats(int requestCode) {
		// One of several statistics calls that send the store id with no guard and differ only in
		// service and endpoint.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "pcOrder.stores.pcOrderSellCountForStoresSale");
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * Same shape as loadPalmSupermarketStats with the device sales service.
	 */
	public void loadDeviceSalesStats(int requestCode) {
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "order.autoSellCountForStoresSale");
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * 商家售货总计
	 * 
	 * @param requestCode
	 */
	public void loadHptStats(int requestCode) {
		// Same statistics shape for the tsOrder totals.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "tsOrder.stores.tsOrderCountForStoresSale");
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * 商家销售商品数量
	 * 
	 * @param requestCode
	 */
	public void loadSellGoodsCount(int requestCode) {
		// Same shape, sent to the goods endpoint.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "storesGoods.stores.isSellGoodsCountForStoresSale");
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * 合作商品交易统计（商家）
	 * 
	 * @param requestCode
	 */
	public void loadWypStats(int requestCode) {
		// Same shape for cooperation sales.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "order.wypCooperationStoresSaleCount");
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * 售货员统计
	 * 
	 * @param requestCode
	 */
	public void loadShoppingGuideStats(int requestCode) {
		// Same shape for sales assistant sales.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "order.saleAssistantSaleCount");
		params.put("user_token", MainActivity.user_token);
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * 获取商家的推荐商品列表
	 * 
	 * @param requestCode
	 */
	public void loadFeaturedGoods(int requestCode) {
		// Consumer-side listing read under the app token; note the key is store_id, not stores_id.
		AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("store_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "goods.recommendItemStoreForConsumerListPageFind");
		params.put("sign", signStore(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * Activity counts under app_token, keyed by stores_id.
	 */
	public void loadActivityCounts(int requestCode) {
		AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "goods.storesActivityCount");
		params.put("sign", signStore(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * storesId is sent as category_id; it is skipped when empty, and a null value is dropped by
	 * put, so both mean all categories.
	 */
	public void loadGoodsByType(int requestCode, String storesId) {
		AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("store_id", MainActivity.member_id);
			if (!"".equals(storesId)) {
				paramsObj.put("category_id", storesId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "goods.itemStorePageFindForConsumer");
		params.put("sign", signStore(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * Group types as a consumer sees them, under app_token.
	 */
	public void loadGoodsTypes(int requestCode) {
		AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("store_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "goods.itemStoreGroupTypeForConsumerFind");
		params.put("sign", signStore(params));
		send("/openapi/goods", requestCode, params);
	}

	/**
	 * Same service as getStoreDetail but authenticated with the app token and signStore.
	 */
	public void loadStoreDetail(int requestCode) {
		AjaxParams params = new AjaxParams();
		params.put("app_token", MainActivity.app_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("params", paramsObj.toString());
		params.put("service", "member.storeDetailFind");
		params.put("sign", signStore(params));
		send("/openapi/member", requestCode, params);
	}

	/**
	 * 查找商家的订单
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSizeString
	 */
	public void getWypOrderListPage(int requestCode, String pageNo, String pageSizeString) {
		// Supply orders of the current store, paged; as in loadOrderList the check on pageObj
		// always passes.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "" + pageSizeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		if (!pageObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.wypOrderListForStoresPageFind");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * Looks up an order by its loaded code within the current store; user_token is added only once
	 * the check passes.
	 */
	public void searchOrder(int requestCode, String loaded_code) {
		AjaxParams params = new AjaxParams();

		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("loaded_code", loaded_code);
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.orderByloadedCodeForStoresFind");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	public void unusedRequest(int requestCode, String name, String owner) {
	}

	/**
	 * 查找门店阶段数据
	 * 
	 * @param requestCode
	 */
	public void getStageSettings(int requestCode) {
		// Reads the stage flags that updateStageSettings writes.
		AjaxParams params = new AjaxParams();
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "stores.stores.stageStoresFind");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);

		}
	}

	/**
	 * 保存门店阶段数据
	 * 
	 * @param requestCode
	 * @param isStageHpt
	 *            货品团 "Y"/"N"
	 * @param isStageHyd
	 *            惠易定 "Y"/"N"
	 */
	public void updateStageSettings(int requestCode, String isStageHpt, String isStageHyd) {
		// Both flags are sent as given, so the caller must pass the Y or N values noted above.
		AjaxParams params = new AjaxParams();
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("is_stage_hpt", isStageHpt);
			paramsObj.put("is_stage_hyd", isStageHyd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "stores.stores.stageStoresEdit");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/member", requestCode, params);
		}
	}

	/**
	 * 门店查找新任务数据
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSizeString
	 */
	public void getTaskList(int requestCode, String pageNo, String pageSizeString) {
		// New tasks are filtered by the store's area from StoreInfoLoader.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "" + pageSizeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("area_id", StoreInfoLoader.areaId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		if (!pageObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.stores.odTaskNewListPageFind");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 门店查找任务处理中数据
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSizeString
	 * @param status
	 */
	public void getTaskList(int requestCode, String pageNo, String pageSizeString, String status) {
		// Tasks in progress, filtered by status.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "" + pageSizeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");

			// "closed" is widened to "closed,aborted", so the closed tab also lists aborted tasks;
			// other statuses pass through unchanged.
			if ("closed".equals(status)) {
				paramsObj.put("status", "closed,aborted");
			} else {
				paramsObj.put("status", status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("page", pageObj.toString());
		if (!pageObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.stores.odTaskProcessingListPageFind");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 
	 * 门店创建自营商品
	 * 
	 * @param requestCode
	 * @param barcode
	 * @param itemName
	 * @param specification
	 * @param saleQty
	 * @param marketPrice
	 * @param costPrice
	 * @param stockNum
	 * @param manufacturer
	 * @param discount
	 * @param expireDate
	 * @param productDate
	 * @param sellSource
	 * @param isPricedBy
	 * @param warningDay
	 * @param isOnMarket
	 * @param isOnSale
	 * @param isRecommend
	 * @param isSale
	 * @param isOffLine
	 * @param storesImgs
	 * @param categoryId
	 * @param itemId
	 * @param item_code
	 * @param item_name
	 * @param desc
	 * @param recommend_item_img
	 */
	public void createItemStore(int requestCode, String barcode, String itemName, String specification, String saleQty,
			String marketPrice, String costPrice, String stockNum, String manufacturer, String discount,
			String expireDate, String productDate, String sellSource, String isPricedBy, String warningDay,
			String isOnMarket, String isOnSale, String isRecommend, String isSale, String isOffLine, String storesImgs,
			String categoryId, String itemId, String item_code, String item_name, String desc,
			String recommend_item_img) {
		// Creates a store item from the form; most values map one to one, with vip_price copied
		// from marketPrice and weight fixed to "0".
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("store_id", MainActivity.member_id);
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
			paramsObj.put("barcode", barcode);
			paramsObj.put("item_name", itemName);
			paramsObj.put("specification", specification);
			paramsObj.put("sale_qty", saleQty);
			paramsObj.put("market_price", marketPrice);
			paramsObj.put("cost_price", costPrice);
			paramsObj.put("stock_warning", stockNum);
			paramsObj.put("manufacturer", manufacturer);
			paramsObj.put("rebate", discount);
			paramsObj.put("durability_period", expireDate);
			paramsObj.put("production_date", productDate);
			paramsObj.put("supplier", sellSource);
			paramsObj.put("is_weighed", isPricedBy);
			paramsObj.put("expired_warning", warningDay);
			paramsObj.put("is_show", isOnMarket);
			paramsObj.put("is_sell", isOnSale);
			paramsObj.put("is_recommend", isRecommend);
			paramsObj.put("is_discount", isSale);
			paramsObj.put("is_offline", isOffLine);
			paramsObj.put("image_info", storesImgs);
			paramsObj.put("category_id", categoryId);
			paramsObj.put("brand_id", "");
			paramsObj.put("pack", "");
			paramsObj.put("desc1", desc);
			paramsObj.put("image_detail", recommend_item_img);
			paramsObj.put("weight", "0");
			paramsObj.put("vip_price", marketPrice);

			if (!TextUtils.isEmpty(itemId)) {
				paramsObj.put("item_id", itemId);
			}
			if (!TextUtils.isEmpty(item_code)) {
				paramsObj.put("item_code", item_code);
			}
			// A non-empty item_name argument replaces the itemName put earlier, since both write
			// the same key.
			if (!TextUtils.isEmpty(item_name)) {
				paramsObj.put("item_name", item_name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "storeItem.stores.itemStoreCreate");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/************** 商家自营商品接口 *****************/

	/**
	 * 商家创建自营商品
	 * 
	 * @param requestCode
	 */
	public void createStoresGoods(int requestCode, String goodsCode, String barcode, String quickCode, String goodsName,
			String category, String manufacturer, String saleUnit, String purchaseUnit, String minPackUnit,
			String conversionRelation, String isWeighed, String durabilityPeriod, String warehouse, String marketPrice,
			String rebate, String discount, String expiredWarning, String stockWarning, String isRecommend,
			String isShow, String isSell, String isActivity, String picDetailInfo, String imageInfo) {
		// Creates store goods; cost price and gross profit are always "0.00" here, and
		// manufacturer, durability and warehouse are sent only when non-empty.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("goods_code", goodsCode);
			paramsObj.put("barcode", barcode);
			paramsObj.put("quick_code", quickCode);
			paramsObj.put("goods_name", goodsName);
			paramsObj.put("category", category);
			if (!TextUtils.isEmpty(manufacturer))
				paramsObj.put("manufacturer", manufacturer);
			paramsObj.put("sale_unit", saleUnit);
			paramsObj.put("purchase_unit", purchaseUnit);
			paramsObj.put("min_pack_unit", minPackUnit);
			paramsObj.put("conversion_relation", conversionRelation);
			paramsObj.put("is_weighed", isWeighed);
			if (!TextUtils.isEmpty(durabilityPeriod))
				paramsObj.put("durability_period", durabilityPeriod);
			if (!TextUtils.isEmpty(warehouse))
				paramsObj.put("warehouse", warehouse);
			paramsObj.put("expired_warning", expiredWarning);
			paramsObj.put("market_price", marketPrice);
			paramsObj.put("cost_price", "0.00");
			paramsObj.put("gross_profit", "0.00");
			paramsObj.put("rebate", rebate);
			paramsObj.put("discount", discount);
			paramsObj.put("stock_warning", stockWarning);
			paramsObj.put("is_recommend", isRecommend);
			paramsObj.put("is_show", isShow);
			paramsObj.put("is_sell", isSell);
			paramsObj.put("is_activity", isActivity);
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
			paramsObj.put("stores_service_tel", StoreInfoLoader.contactTel);
			paramsObj.put("pic_detail_info", picDetailInfo);
			paramsObj.put("image_info", imageInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "storesGoods.stores.goodsCreate");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 商家编辑自营商品
	 * 
	 * @param requestCode
	 */
	public void editStoresGoods(int requestCode, String stores_good_id, String goodsCode, String barcode, String quickCode,
			String goodsName, String category, String manufacturer, String saleUnit, String purchaseUnit,
			String minPackUnit, String conversionRelation, String isWeighed, String durabilityPeriod, String warehouse,
			String marketPrice, String rebate, String discount, String expiredWarning, String stockWarning,
			String isRecommend, String isShow, String isSell, String isActivity, String picDetailInfo) {
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_goods_id", stores_good_id);
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("goods_code", goodsCode);
			paramsObj.put("barcode", barcode);
			// With no quick code, the last four characters of the barcode are used, e.g.
			// 6901234567892 gives 7892; Math.max keeps barcodes shorter than four characters
			// whole, while a null barcode throws a NullPointerException that this catch does not
			// handle.
			paramsObj.put("quick_code", TextUtils.isEmpty(quickCode) ? barcode.substring(Math.max(0, barcode.length() - 4))
					: quickCode);
			paramsObj.put("goods_name", goodsName);
			paramsObj.put("category", category);
			if (!TextUtils.isEmpty(manufacturer))
				paramsObj.put("manufacturer", manufacturer);
			paramsObj.put("sale_unit", saleUnit);
			paramsObj.put("purchase_unit", purchaseUnit);
			paramsObj.put("min_pack_unit", minPackUnit);
			paramsObj.put("conversion_relation", conversionRelation);
			paramsObj.put("is_weighed", isWeighed);
			if (!TextUtils.isEmpty(durabilityPeriod))
				paramsObj.put("durability_period", durabilityPeriod);
			if (!TextUtils.isEmpty(warehouse))
				paramsObj.put("warehouse", warehouse);
			paramsObj.put("expired_warning", expiredWarning);
			paramsObj.put("market_price", marketPrice);
			paramsObj.put("cost_price", "0.00");
			paramsObj.put("gross_profit", "0.00");
			paramsObj.put("rebate", rebate);
			paramsObj.put("discount", discount);
			paramsObj.put("stock_warning", stockWarning);
			paramsObj.put("is_recommend", isRecommend);
			paramsObj.put("is_show", isShow);
			paramsObj.put("is_sell", isSell);
			paramsObj.put("is_activity", isActivity);
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
			paramsObj.put("stores_service_tel", StoreInfoLoader.contactTel);
			// Unlike createStoresGoods, no image_info is sent, so an edit leaves images out of the
			// request.
			paramsObj.put("pic_detail_info", picDetailInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "storesGoods.stores.goodsEdit");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 商家自营商品补货
	 * 
	 * @param requestCode
	 */
	public void replenishGoods(int requestCode, String qty, String costPrice, String productionDate, String supplierId,
			String itemId) {
		// Restock of one goods item; production date and supplier are added only when given.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_goods_id", itemId);
			paramsObj.put("qty", qty);
			paramsObj.put("cost_price", costPrice);
			if (!TextUtils.isEmpty(productionDate))
				paramsObj.put("production_date", productionDate);
			if (!TextUtils.isEmpty(supplierId))
				paramsObj.put("supplier", supplierId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "storesGoods.stores.stockReplenish");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 商家自营商品是否可销售设置
	 * 
	 * @param requestCode
	 */
	public void updateGoodsOffline(int requestCode, String isOffLine, String itemId) {
		// Toggles whether the goods can be sold, by stores_goods_id.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_goods_id", itemId);
			paramsObj.put("is_offline", isOffLine);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "storesGoods.stores.goodsSaleStatusEdit");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/************** 商家自营商品接口End *****************/

	/**
	 * 门店编辑自营商品
	 * 
	 * @param requestCode
	 * @param barcode
	 * @param itemName
	 * @param specification
	 * @param saleQty
	 * @param marketPrice
	 * @param costPrice
	 * @param stockNum
	 * @param manufacturer
	 * @param discount
	 * @param expireDate
	 * @param productDate
	 * @param sellSource
	 * @param isPricedBy
	 * @param warningDay
	 * @param isOnMarket
	 * @param isOnSale
	 * @param isRecommend
	 * @param isSale
	 * @param isOffLine
	 * @param storesImgs
	 * @param categoryId
	 * @param itemId
	 * @param notes
	 * @param recommend_item_img
	 */
	public void editItemStore(int requestCode, String barcode, String itemName, String specification, String saleQty,
			String marketPrice, String costPrice, String stockNum, String manufacturer, String discount,
			String expireDate, String productDate, String sellSource, String isPricedBy, String warningDay,
			String isOnMarket, String isOnSale, String isRecommend, String isSale, String isOffLine, String storesImgs,
			String categoryId, String itemId, String notes, String recommend_item_img) {
		// Edit counterpart of createItemStore, identified by item_store_id and without the
		// optional code fields.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("store_id", MainActivity.member_id);
			paramsObj.put("barcode", barcode);
			paramsObj.put("item_name", itemName);
			paramsObj.put("specification", specification);
			paramsObj.put("sale_qty", saleQty);
			paramsObj.put("market_price", marketPrice);
			paramsObj.put("cost_price", costPrice);
			paramsObj.put("stock_warning", stockNum);
			paramsObj.put("manufacturer", manufacturer);
			paramsObj.put("rebate", discount);
			paramsObj.put("durability_period", expireDate);
			paramsObj.put("production_date", productDate);
			paramsObj.put("supplier", sellSource);
			paramsObj.put("is_weighed", isPricedBy);
			paramsObj.put("expired_warning", warningDay);
			paramsObj.put("is_show", isOnMarket);
			paramsObj.put("is_sell", isOnSale);
			paramsObj.put("is_recommend", isRecommend);
			paramsObj.put("is_discount", isSale);
			paramsObj.put("is_offline", isOffLine);
			paramsObj.put("image_info", storesImgs);
			paramsObj.put("category_id", categoryId);
			paramsObj.put("brand_id", "");
			paramsObj.put("pack", "");
			paramsObj.put("desc1", notes);
			paramsObj.put("image_detail", recommend_item_img);
			paramsObj.put("weight", "0");
			paramsObj.put("vip_price", marketPrice);
			paramsObj.put("item_store_id", itemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "storeItem.stores.itemStoreEdit");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 
	 * @param requestCode
	 * @param pageNo
	 * @param pageSizeString
	 */
	public void loadSellOrderList(int requestCode, String pageNo, String pageSizeString, String loadedCode) {
		// Sales orders of the current store; loadedCode narrows the list when set.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("page_no", "" + pageNo);
			pageObj.put("page_size", "" + pageSizeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			if (!TextUtils.isEmpty(loadedCode)) {
				paramsObj.put("loaded_code", loadedCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Paging is sent only when both page values are non-empty, so passing empty strings asks
		// for an unpaged list.
		if (!TextUtils.isEmpty(pageNo) && !TextUtils.isEmpty(pageSizeString)) {
			params.put("page", pageObj.toString());
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.pcOrderDetailPageFind");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 查找已付款订单数量
	 * 
	 * @param requestCode
	 */
	public void loadUnreadCount(int requestCode) {
		// Count of paid orders for the current store.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.pcOrderPayedNum");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 创建团，发起团购
	 * 
	 * @param requestCode
	 * @param groupNumString
	 *            团购限购数量 qty_limit
	 * @param groupDateString
	 *            截团时间 closing_time
	 * @param retailPrice
	 *            零售价格 retail_price
	 * @param shoppingInfo
	 */
	public void initiateGroup(int requestCode, String groupNumString, String groupDateString, String retailPrice,
			BookedBean shoppingInfo) {

		// Starts a group buy for one booked goods item on behalf of the current store.
		final AjaxParams params = new AjaxParams();
		JSONObject paramsGoodsObj = new JSONObject();
		try {
			paramsGoodsObj.put("goods_id", shoppingInfo.getGoods_id());
			paramsGoodsObj.put("goods_code", shoppingInfo.getGoods_code());
			paramsGoodsObj.put("goods_title", shoppingInfo.getTitle());
			// sale_price and discount_fee both take getDiscount_price.
			paramsGoodsObj.put("sale_price", shoppingInfo.getDiscount_price()); // 在售价使用discount_price
			paramsGoodsObj.put("discount_fee", shoppingInfo.getDiscount_price());
		} catch (Exception e) {
		}

		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("desc1", shoppingInfo.getDesc1());
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("stores_name", StoreInfoLoader.storesName);
			paramsObj.put("delivery_address", StoreInfoLoader.areaDesc + StoreInfoLoader.address); // /收货地址
			paramsObj.put("contact_tel", StoreInfoLoader.contactTel); // 联系电话
			paramsObj.put("contact_person", StoreInfoLoader.contactPerson); // 收货人
			paramsObj.put("retail_price", retailPrice);
			paramsObj.put("qty_limit", groupNumString); // /团购限购数量。
			paramsObj.put("closing_time", groupDateString); // /关团时间。
			// The goods object is nested as a JSON string under ps_goods.
			paramsObj.put("ps_goods", paramsGoodsObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.initiateGroup");
			params.put("user_token", MainActivity.user_token);
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 量贩儿团详情商家子团列表
	 * 
	 * @param requestCode
	 * @param orderId
	 */
	public void loadOrderDetails(int requestCode, String orderId) {
		// Sub-orders of one group order, keyed by parent_order_id.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("parent_order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.psGroupSubOrderForStoresListPageFind");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 会员量贩规订单列表查找（带分页）
	 * 
	 * @param requestCode
	 * @param pageNo
	 *            页码
	 * @param pageSizeString
	 *            每页显示数量
	 * @param status
	 *            完全匹配，可为空
	 */
	public void requestFreeOrders(int requestCode, String pageNo, String pageSizeString, String status) {
		// The single | evaluates both checks, but the result is the same as ||: skip if either
		// value is empty.
		if (TextUtils.isEmpty(MainActivity.user_token) | TextUtils.isEmpty(MainActivity.member_id)) {

		} else {
			AjaxParams params = new AjaxParams();
			params.put("user_token", MainActivity.user_token);
			JSONObject pageObj = new JSONObject();
			try {
				pageObj.put("page_no", "" + pageNo);
				pageObj.put("page_size", "" + pageSizeString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("member_id", MainActivity.member_id);
				// status is added only when non-empty, so an empty value lists every status.
				if (!TextUtils.isEmpty(status)) {
					paramsObj.put("status", status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("page", pageObj.toString());
			Log.v("", "memberId:" + MainActivity.member_id);
			Log.v("", "paramsObj.toString():" + paramsObj.toString());
			if (!paramsObj.toString().equals("{}")) {
				params.put("params", paramsObj.toString());
				params.put("service", "order.fgOrderListPageFind");
				params.put("user_token", MainActivity.user_token);
				params.put("sign", sign(params));
				send("/openapi/opsorder", requestCode, params);
			}
		}

	}

	/**
	 * 会员现金支付
	 * 
	 * @param requestCode
	 * @param authCode
	 * @param amount
	 * @param outTradeNo
	 */
	public void yiPayBarcodePay(int requestCode, String authCode, String amount,String outTradeNo) {
		// Balance payment by scanned auth code, flagged new2; createPayment and scanPay send the
		// same service with new.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_type_key", "");
			paramsObj.put("scan_flag", "new2");
			paramsObj.put("data_source", "");
			paramsObj.put("detail", "");
			paramsObj.put("amount", amount);
			paramsObj.put("out_trade_no", outTradeNo);
			paramsObj.put("flow_no", outTradeNo);
			paramsObj.put("payment_way_key", "");
			paramsObj.put("buyer_id", "");
			paramsObj.put("seller_id", MainActivity.member_id);
			paramsObj.put("auth_code", authCode);
			// Nested snapshot of every field above except itself.
			paramsObj.put("out_trade_body", paramsObj.toString()); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.balancePay");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 余额收银（会员现金支付）
	 * 
	 * @param requestCode
	 * @param amount
	 * @param fowNo
	 * @param memeberId
	 */
	public void createTransaction(int requestCode, String amount, String fowNo, String memeberId) {
		// Cashier balance charge for a known member; the flow number fills both trade number
		// fields.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("detail", "");
			paramsObj.put("amount", amount);
			paramsObj.put("out_trade_no", fowNo);
			paramsObj.put("flow_no", fowNo);
			paramsObj.put("payment_way_key", "");
			paramsObj.put("buyer_id", memeberId);
			paramsObj.put("seller_id", MainActivity.member_id);
			paramsObj.put("out_trade_body", paramsObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.balanceCashier");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 现金差额支付（卡支付）
	 * 
	 * @param requestCode
	 * @param buyerId
	 * @param amount
	 * @param cardNumber
	 * @param fowNo
	 */
	public void familyCardPay(int requestCode, String buyerId, String amount, String cardNumber, String fowNo) {
		// Same service as createTransaction with the card number added.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("detail", "");
			paramsObj.put("amount", amount);
			paramsObj.put("out_trade_no", fowNo);
			paramsObj.put("flow_no", fowNo);
			paramsObj.put("payment_way_key", "");
			paramsObj.put("card_no", cardNumber);
			paramsObj.put("buyer_id", buyerId);
			paramsObj.put("seller_id", MainActivity.member_id);
			paramsObj.put("out_trade_body", paramsObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.balanceCashier");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 用户-应用-交易码的情况
	 * 
	 * @param requestCode
	 * @param buyerId
	 * @param amount
	 * @param fowNo
	 * @param code
	 */
	public void collectPayment(int requestCode, String buyerId, String amount, String fowNo, String code) {
		// Same service again, but out_trade_body is a separate object carrying the security code
		// with buyer and seller ids instead of a snapshot.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("detail", "");
			paramsObj.put("amount", amount);
			paramsObj.put("out_trade_no", fowNo);
			paramsObj.put("flow_no", fowNo);
			paramsObj.put("payment_way_key", "");
			paramsObj.put("buyer_id", buyerId);
			paramsObj.put("seller_id", MainActivity.member_id);
			JSONObject paramsSecObj = new JSONObject();
			paramsSecObj.put("security_code", code);
			paramsSecObj.put("security_code_type", "");
			paramsSecObj.put("buyer_id", buyerId);
			paramsSecObj.put("seller_id", MainActivity.member_id);
			paramsObj.put("out_trade_body", paramsSecObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.balanceCashier");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 微信扫描支付
	 * 
	 * @param requestCode
	 * @param authCode
	 * @param amont
	 */
	public void wechatBarCodePay(int requestCode, String authCode, String amont) {
		// WeChat barcode payment with a new trade number per call; the amount goes in total_fee.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("body", "");
			paramsObj.put("total_fee", amont);
			paramsObj.put("out_trade_no", TradeNoUtils.createTradeNo());
			paramsObj.put("auth_code", authCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.wechatBarCodePay");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 新实时支付
	 * 
	 * @param requestCode
	 * @param authCode
	 * @param amount
	 */
	public void createPayment(int requestCode, String authCode, String amount, String outTraderNo) {
		// Same payload as scanPay, only in a different key order, which the sorted digest makes
		// irrelevant.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_type_key", "");
			paramsObj.put("scan_flag", "new");
			paramsObj.put("data_source", "");
			paramsObj.put("detail", "");
			paramsObj.put("amount", amount);
			paramsObj.put("out_trade_no", outTraderNo);
			paramsObj.put("flow_no", outTraderNo);
			paramsObj.put("payment_way_key", "");
			paramsObj.put("buyer_id", "");
			paramsObj.put("seller_id", MainActivity.member_id);
			paramsObj.put("auth_code", authCode);
			paramsObj.put("out_trade_body", paramsObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.balancePay");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 实时收银扫描二维码
	 * 
	 * @param requestCode
	 * @param authCode
	 * @param amount
	 * @param out_trader_no
	 */
	public void scanPay(int requestCode, String authCode, String amount, String out_trader_no) {
		// Live cashier scan; see createPayment.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_type_key", "");
			paramsObj.put("data_source", "");
			paramsObj.put("scan_flag", "new");
			paramsObj.put("detail", "");
			paramsObj.put("amount", amount);
			paramsObj.put("out_trade_no", out_trader_no);
			paramsObj.put("flow_no", out_trader_no);
			paramsObj.put("payment_way_key", "");
			paramsObj.put("buyer_id", "");
			paramsObj.put("seller_id", MainActivity.member_id);
			paramsObj.put("auth_code", authCode);
			paramsObj.put("out_trade_body", paramsObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.balancePay");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 在线支付
	 * 
	 * @param requestCode
	 * @param amount
	 * @param buyerId
	 * @param memberId
	 */
	public void rechargeCash(int requestCode, String amount, String buyerId, String memberId) {
		// Online payment where the seller id comes from the caller instead of MainActivity.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("detail", "");
			paramsObj.put("amount", amount);
			paramsObj.put("out_trade_no", TradeNoUtils.createTradeNo());
			paramsObj.put("payment_way_key", "");
			paramsObj.put("buyer_id", buyerId);
			paramsObj.put("seller_id", memberId);
			paramsObj.put("out_trade_body", paramsObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.orderPay");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * 订单确认（接单）
	 * 
	 * @param requestCode
	 */
	public void submitExternalOrderNo(int requestCode, String orderId, String reason) {
		// Confirms an order; the reason argument is sent as external_order_no.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("order_id", orderId);
			paramsObj.put("external_order_no", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.fgOrderConfirm");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 订单取消<br>
	 * 
	 * 
	 * @param requestCode
	 */
	public void cancelFgOrder(int requestCode, String orderId, String reason) {
		// Uses a HashMap and Gson instead of JSONObject, and sends without an empty check.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "order.fgOrderCancelled");
		Map<String, String> paramsObj = new HashMap<String, String>();
		paramsObj.put("remark", reason);

		paramsObj.put("order_id", orderId);
		paramsObj.put("data_source", "");

		Gson gson = new Gson();
		params.put("params", gson.toJson(paramsObj).toString());
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * 查找任务详情
	 * 
	 * @param requestCode
	 * @param id
	 */
	public void getTaskDetail(int requestCode, String id) {
		// Task detail for the current store by task id.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("task_id", id);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.stores.odTaskDetailFind");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 查找处理日志列表
	 * 
	 * @param requestCode
	 * @param odTaskId
	 */
	public void getTaskLogList(int requestCode, String odTaskId) {
		// odTaskId is sent as processing_id.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("processing_id", odTaskId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.app.odTaskProcessingLogListPageFind");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 查找处理中数据详细信息
	 * 
	 * @param requestCode
	 * @param activityId
	 */
	public void getSubTaskDetail(int requestCode, String activityId) {
		// Detail of one processing record for the current store.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("processing_id", activityId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.stores.odTaskProcessingDetailFind");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 提交处理
	 * 
	 * @param requestCode
	 * @param activityId
	 * @param jsonData
	 */
	public void submitTaskData(int requestCode, String activityId, String jsonData) {
		// jsonData is sent as a string inside params, not parsed.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("processing_id", activityId);
			paramsObj.put("json_data", jsonData);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.stores.odTaskProcessingSubmit");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 报名任务
	 * 
	 * @param requestCode
	 * @param odTaskId
	 * @param leaderMobile
	 */
	public void acceptTask(int requestCode, String odTaskId, String leaderMobile) {
		// Joins a task as the current store, using StoreInfoLoader's store name and the mobile
		// passed in.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id); // 店主id
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("member_name", StoreInfoLoader.storesName); // 店铺名称
			paramsObj.put("member_mobile", leaderMobile); // 店铺联系电话
			paramsObj.put("task_id", odTaskId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.stores.odTaskJoin");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 查找新任务数量
	 * 
	 * @param requestCode
	 */
	public void loadTaskCount(int requestCode) {
		// Skipped until StoreInfoLoader has an area id, since new tasks are counted per area.
		if(TextUtils.isEmpty(StoreInfoLoader.areaId)) {
			
		} else {
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("member_id", MainActivity.member_id);
			paramsObj.put("member_type_key", "stores");
			paramsObj.put("area_id", StoreInfoLoader.areaId);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "odTask.stores.odTaskNewCountForStoresFind");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
		}
	}

	/**
	 * 创建商家收银
	 * 
	 * @param requestCode
	 * @param fakePrice
	 * @param bonusPrice
	 * @param fowNo
	 * @param totalPrice
	 * @param discount
	 * @param reducePrice
	 * @param paidPrice
	 * @param payment
	 */
	public void createReceipt(int requestCode, String fakePrice, String bonusPrice, String fowNo, String totalPrice,
			String discount, String reducePrice, String paidPrice, String payment) {
		// Creates a cashier record; cashier_id comes from LocationApplication.userId.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("flow_no", fowNo);
			paramsObj.put("rebate_cash", fakePrice);
			paramsObj.put("reward_gold", bonusPrice);
			paramsObj.put("stores_id", MainActivity.member_id);
			// "" + converts each numeric string, so a null amount becomes the text null rather
			// than being dropped.
			paramsObj.put("amount", "" + totalPrice);
			paramsObj.put("discount_amount", "" + discount);
			paramsObj.put("pay_amount", "" + paidPrice);
			paramsObj.put("reduce_amount", "" + reducePrice);
			paramsObj.put("cashier_id", LocationApplication.userId);
			paramsObj.put("payment_way_key", payment);
		} catch (Exception e) {
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "finance.storesCashierCreate");
			params.put("sign", sign(params));
			send("/openapi/finance", requestCode, params);
		}
	}

	/**
	 * PC订单发货接口
	 * 
	 * @param requestCode
	 */
	public void deliverOrder(int requestCode, String orderId) {
		// Each of the order actions below sends only the order id, with the action chosen by the
		// service.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.pcOrderDeliver");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}

	}

	/**
	 * PC订单取消
	 * 
	 * @param requestCode
	 */
	public void cancelSellOrder(int requestCode, String orderId) {
		// Cancels a sales order; same payload as deliverOrder.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.pcOrderCancelled");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 取消PS订单
	 * 
	 * @param requestCode
	 * @param orderId
	 * @param reason
	 */
	public void cancelPsOrder(int requestCode, String orderId, String reason) {
		// Cancels a supply order with a reason sent as remark.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_id", orderId);
			paramsObj.put("data_source", "");
			paramsObj.put("remark", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.psOrderCancelled");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * PS订单 接单
	 * 
	 * @param requestCode
	 * @param orderId
	 */
	public void confirmReceipt(int requestCode, String orderId) {
		// Marks a supply order as received.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.psOrderReceived");
			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 查询PS商品详情
	 * 
	 * @param requestCode
	 * @param goodsId
	 * @param areaId
	 */
	public void getPsGoodsDetail(int requestCode, String goodsId, String areaId) {
		// Goods detail depends on the area id passed in.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("goods_id", goodsId);
			paramsObj.put("area_id", areaId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("", "paramsObj.toString():" + paramsObj.toString());
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.psGoodsDetailFind");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}
	}

	/**
	 * 门店查找验证优惠券
	 * 
	 * @param requestCode
	 * @param code
	 */
	public void queryCoupon(int requestCode, String code) {
		// Same service as checkCoupon with the same fields.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {

			paramsObj.put("", code);
			paramsObj.put("member_id", MainActivity.member_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("", "paramsObj.toString():" + paramsObj.toString());
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.couponValidateFindForStores");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}

	}

	/**
	 * Checks an activity of the current store; queryDrawCode uses the same service with a code.
	 */
	public void findLdActivityValidate(int requestCode, String activityType, String activityId) {
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_type", activityType);
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("activity_id", activityId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("", "paramsObj.toString():" + paramsObj.toString());
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.ldActivityValidateFind");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}

	}

	/**
	 * 创建刮刮乐活动
	 * 
	 * @param requestCode
	 * @param activityName
	 * @param bonus
	 * @param gold
	 * @param url
	 */
	public void createScratchCard(int requestCode, String activityName, String bonus, String gold, String url) {
		// Scratch card and shake activities send identical fields and differ only in service.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("title", activityName);
			paramsObj.put("award_name", bonus);
			paramsObj.put("award_value", gold);
			paramsObj.put("award_pic_path1", url);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.ldGglActivityCreate");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}

	}

	/**
	 * See createScratchCard.
	 */
	public void createShakeActivity(int requestCode, String activityName, String bonus, String gold, String url) {
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			paramsObj.put("title", activityName);
			paramsObj.put("award_name", bonus);
			paramsObj.put("award_value", gold);
			paramsObj.put("award_pic_path1", url);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "goods.ldYyyActivityCreate");
			params.put("sign", sign(params));
			send("/openapi/goods", requestCode, params);
		}

	}

	/**
	 * 未付款订单取消
	 * 
	 * @param requestCode
	 * @param orderId
	 */
	public void cancelExchangeOrder(int requestCode, String orderId) {
		// Cancels an unpaid exchange order.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("data_source", "");
			paramsObj.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!paramsObj.toString().equals("{}")) {
			params.put("params", paramsObj.toString());
			params.put("service", "order.leOrderCancelled");

			params.put("sign", sign(params));
			send("/openapi/opsorder", requestCode, params);
		}
	}

	/**
	 * 签名--个人
	 * 
	 * @return
	 */
	public String sign(AjaxParams params) {
		// The user security code is loaded lazily from preferences when it is empty and a context
		// exists; otherwise the digest uses whatever the static field holds.
		if (context != null && TextUtils.isEmpty(MainActivity.user_security_code)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			MainActivity.user_security_code = sp.getString("user_security_code", "");
		}
		// Relies on AjaxParams.toString giving key=value pairs joined by &; & is re-appended to
		// each pair so every element ends the same way before sorting.
		String str = params.toString();
		List<String> list = new ArrayList<String>();
		String keyValuePair[] = str.split("&");
		for (int i = 0; i < keyValuePair.length; i++) {
			list.add(keyValuePair[i] + "&");
		}
		/* 自定义比较方法 */
		Collections.sort(list, Collator.getInstance(Locale.CHINA));
		// Sorting whole pairs with the Chinese-locale Collator makes the digest independent of put
		// order: b=2&a=1 and a=1&b=2 both become a=1&b=2&, ordered by the Collator rather than by
		// String.compareTo.
		str = "";
		for (String p : list) {
			str += p;
		}
		// The trailing & is dropped and the secret appended, so pairs a=1 and b=2 hash as a=1&b=2
		// followed by the code, using the platform default charset for the bytes.
		str = str.toString().substring(0, str.toString().length() - 1) + MainActivity.user_security_code;
		return Md5Utils.md5Hex(str.getBytes());
	}

	/**
	 * 签名-商家
	 * 
	 * @return
	 */
	public String signStore(AjaxParams params) {
		// Same canonical form as sign but keyed with MainActivity.security_code, which is never
		// reloaded here, so it must already be set.
		String str = params.toString();
		List<String> list = new ArrayList<String>();
		String keyValuePair[] = str.split("&");
		for (int i = 0; i < keyValuePair.length; i++) {
			list.add(keyValuePair[i] + "&");
		}
		/* 自定义比较方法 */
		Collections.sort(list, Collator.getInstance(Locale.CHINA));
		str = "";
		for (String p : list) {
			str += p;
		}
		str = str.toString().substring(0, str.toString().length() - 1) + MainActivity.security_code;
		return Md5Utils.md5Hex(str.getBytes());
	}

	/**
	 * 保存登录日志
	 * 
	 * @param requestCode
	 * @param key
	 * @param phoneType
	 * @param id
	 */
	public void uploadPushAlias(int requestCode, String key, String phoneType, String id) {
		// Flat login log fields with the device model read at call time.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("member_type_key", key);
		params.put("data_source", "");
		params.put("device_type", phoneType);
		params.put("device_model", "" + DeviceUtils.getDeviceModel());
		params.put("alias", id);
		params.put("sign", sign(params));
		send("/openapi/user/login_log_update", requestCode, params);
	}

	public void uploadImage(int requestCode, InputStream inputStream) {
		final AjaxParams params = new AjaxParams();
		// Loads the app token from preferences if it is empty, as loadAppToken does.
		if (TextUtils.isEmpty(MainActivity.app_token)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			MainActivity.app_token = sp.getString("app_token", "");
		}
		Log.v("", " requestUploadPic  MainActivity.app_token set:" + !TextUtils.isEmpty(MainActivity.app_token));
		params.put("app_token", MainActivity.app_token);
		// #图片类型
		params.put("category", "oss_community");
		// #图片后缀名
		params.put("subffix", "jpg");
		// A null stream is only logged; no upload happens and no callback fires.
		if (inputStream == null) {
			Log.v("", "inputStream==null");
		} else {
			params.put("up_load_file", inputStream, "");
			upload(requestCode, params);
		}
	}

	/**
	 * 量贩单详情
	 * 
	 * @param requestCode
	 * @param activityId
	 */
	public void loadOpenDetail(int requestCode, String activityId) {
		// Activity detail; sent without an empty check.
		final AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "tsActivity.stores.tsActivityDetail");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_id", activityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("params", paramsObj.toString());
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);

	}

	/**
	 * 活动报名人员
	 * 
	 * @param requestCode
	 * @param key
	 */
	public void loadOpenDetailPeople(int requestCode, String key) {
		// Lists the people signed up for an activity, without paging.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "tsOrder.stores.tsOrderListPageFind");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_id", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("params", paramsObj.toString());
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}

	/**
	 * 量贩单列表
	 * 
	 * @param pageNo
	 * @param pageSizeString
	 */
	public void loadHptOpenList(int requestCode, int pageNo, int pageSizeString) {
		// Paging values arrive as ints and are sent as strings.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "tsActivity.stores.tsActivityListPageFind");
		JSONObject paramsObj = new JSONObject();
		JSONObject pageJson = new JSONObject();
		try {
			paramsObj.put("stores_id", MainActivity.member_id);
			pageJson.put("page_size", pageSizeString + "");
			pageJson.put("page_no", pageNo + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("params", paramsObj.toString());
		params.put("page", pageJson.toString());
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);

	}

	/**
	 * 接单
	 * 
	 * @param requestCode
	 * @param key
	 */
	public void confirmActivityReceipt(int requestCode, String key) {
		// Confirms an activity order by its activity id.
		AjaxParams params = new AjaxParams();
		params.put("user_token", MainActivity.user_token);
		params.put("service", "tsActivity.stores.tsActivityReceived");
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("activity_id", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("params", paramsObj.toString());
		params.put("sign", sign(params));
		send("/openapi/opsorder", requestCode, params);
	}
}
