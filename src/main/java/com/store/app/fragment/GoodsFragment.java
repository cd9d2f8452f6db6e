/*
 * Shows the shop's cashier goods in a plain ListView filled from a REQUEST_GOODS reply, which
 * rebuilds two parallel lists: beans in goods and display strings in rows, at the same indexes. A
 * tap copies the picked goods' name and price into a new line with count 1, appends it to
 * CashierActivity.goodsListBeanList and sends message 1 to CashierActivity.handler.
 */
package com.store.app.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.store.app.activity.CashierActivity;
import com.store.app.bean.GoodsListBean;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

/**
 * Cashier tab listing the shop's cashier goods; a tap puts one piece of the goods in the cart.
 */
public class GoodsFragment extends Fragment implements RequestCallback {

	private static final int REQUEST_GOODS = 1;

	private final List<GoodsListBean> goods = new ArrayList<GoodsListBean>();
	/**
	 * Index i of rows always shows goods.get(i); onItemClick relies on this to map a tapped
	 * position back to its bean.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsListBean picked = goods.get(position);
				// A fresh bean on every tap, so tapping the same goods twice adds two lines rather
				// than raising one count.
				GoodsListBean line = new GoodsListBean();
				line.setCount(1);
				line.setPrice(picked.getPrice());
				line.setGoodsName(picked.getGoodsName());
				CashierActivity.goodsListBeanList.add(line);
				CashierActivity.handler.sendEmptyMessage(1);
			}
		});
		new ApiClient(this, getActivity()).getCashierGoodsList(REQUEST_GOODS);
		return listView;
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String msg) {
		// Ignores replies to other request codes and any reply that arrives before the adapter
		// exists.
		if (requestCode != REQUEST_GOODS || adapter == null) {
			return;
		}
		// Both lists are cleared together and refilled in one loop, which keeps their indexes
		// aligned.
		goods.clear();
		rows.clear();
		try {
			JSONArray list = new JSONObject(result).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				GoodsListBean bean = new GoodsListBean();
				bean.setGoodsName(item.getString("goods_name"));
				bean.setPrice(item.getString("market_price"));
				goods.add(bean);
				// Added only after the bean, so a failed getString above adds to neither list.
				rows.add(bean.getGoodsName() + "    ¥" + bean.getPrice());
			}
		} catch (Exception e) {
			// On a parse error the items read so far are kept, and the adapter is still notified
			// below.
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onExecuteFail(int requestCode, String msg) {
		// The reply can come after the fragment is detached, when getActivity() is null and no
		// toast can be shown.
		if (getActivity() != null) {
			ToastUtils.showToast(getActivity(), msg);
		}
	}

	@Override
	public void onAfinalFail() {
		if (getActivity() != null) {
			ToastUtils.showToast(getActivity(), "请检查本地网络！");
		}
	}
}
