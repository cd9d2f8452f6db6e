/*
 * Renders a list of order rows, each showing goods, prices, contact details and a state-specific
 * set of buttons, and drives the follow-up actions those buttons start. getView fills a recycled
 * row from one FreeBean, and the order status decides which buttons and notes are visible. Button
 * taps open dialogs whose submissions go through ApiClient with this adapter as the callback.
 * Request code 3 submits an external order number and code 4 cancels an order; onExecuteSuccess
 * tells the two apart by that code. A caller outside the adapter ticks updateCountdowns with
 * elapsed seconds to refresh the minute and second fields of the rows on screen.
 */
package com.store.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.activity.ConfirmPaymentActivityForLLM;
import com.store.app.activity.WebViewTGActivity;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.FreeBean;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.ClipboardUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * List adapter that is also the RequestCallback for every request it starts. Success and failure
 * for all rows arrive at the single onExecuteSuccess/onExecuteFail pair, keyed only by the request
 * code passed to ApiClient.
 */
public class FreeOrderAdapter extends BaseAdapter implements RequestCallback {
    /**
     * Holds the most recently shown cancel dialog, together with remarkInput below. Both are
     * overwritten on each showCancelDialog call, so only the latest dialog's buttons and text
     * field are reachable from the fields.
     */
    private Dialog cancelDialog;
    EditText remarkInput;
    private Context context;
    private List<FreeBean> items;
    private ListView listView;
    /**
     * Shared by every row: the default picture is used while loading and on failure, and images
     * are cached in memory in RGB_565 to halve bitmap memory compared with ARGB_8888.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s).showImageOnFail(R.drawable.default_picture_s).showStubImage(R.drawable.default_picture_s)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Keeps the caller's list itself, not a copy, so changes to it show after
     * notifyDataSetChanged. The ListView is kept only so updateCountdowns can reach the rows
     * currently on screen.
     */
    public FreeOrderAdapter(List<FreeBean> items, Context context, ListView listView) {

        this.items = items;
        this.context = context;

        this.listView = listView;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable when the list changes.
        return position;
    }


    /**
     * Rebuilds the whole row on every call because rows are recycled. Visibility and text are
     * reset or set per field, and the status branch then decides which buttons remain. Click
     * listeners capture position, so each bind replaces the previous row's listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches every child view in a ViewHolder stored as
        // the tag. A recycled row reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_free, null);
            holder.orderImage = (ImageView) convertView.findViewById(R.id.order_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.priceReturnText = (TextView) convertView.findViewById(R.id.tv_price_return);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.externalOrderNoText = (TextView) convertView.findViewById(R.id.tv_external_order_no);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_order_remark);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.order_btn_cancle);
            holder.customerButton = (TextView) convertView.findViewById(R.id.order_customer);
            holder.logisticsButton = (TextView) convertView.findViewById(R.id.order_btn_logistics);
            holder.minuteText = (TextView) convertView.findViewById(R.id.oyb_min);
            holder.secondText = (TextView) convertView.findViewById(R.id.oyb_sec);


            holder.countdownLayout = (RelativeLayout) convertView.findViewById(R.id.down_time_layout);

            holder.externalOrderNoLayout = (LinearLayout) convertView.findViewById(R.id.ll_external_order_no);
            holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id.ll_remark);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date);
            holder.bottomButtonLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bottom_btn);
            holder.tipLayout = (LinearLayout) convertView.findViewById(R.id.ll_tip);
            holder.checkButtonLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_btn_check);
            holder.returnTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_return_time);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.ll_contact);
            holder.addressLayout = (LinearLayout) convertView.findViewById(R.id.ll_address);
            holder.returnTimeText = (TextView) convertView.findViewById(R.id.tv_return_time);
            holder.contactText = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.contactTelText = (TextView) convertView.findViewById(R.id.tv_contact_tel);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Hidden by default on every bind; only the confirmed branch below makes it visible again.
        holder.returnTimeLayout.setVisibility(View.GONE);
        // Same listener for every row: opens the chat screen with a fixed user id and group name.
        // Whether the button shows is decided in the status branches.
        holder.customerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(context, ChatActivity.class);
                intent2.putExtra("userId", "diandongzhushouserviceagent");
                intent2.putExtra("groupName", "官方客服");
                context.startActivity(intent2);
            }
        });
        if (!TextUtils.isEmpty(items.get(position).getContact_person())) {
            holder.contactText.setText(items.get(position).getContact_person());
        } else {
            holder.contactText.setText("");
        }
        if (!TextUtils.isEmpty(items.get(position).getContact_tel())) {
            holder.contactTelText.setText(items.get(position).getContact_tel());
        } else {
            holder.contactTelText.setText("");
        }
        // Empty or null address hides the whole address block and also clears its text, so a
        // recycled row never keeps a previous address.
        if (!TextUtils.isEmpty(items.get(position).getDelivery_address())) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.addressText.setText(items.get(position).getDelivery_address());
        } else {
            holder.addressLayout.setVisibility(View.GONE);
            holder.addressText.setText("");
        }
        if (!TextUtils.isEmpty(items.get(position).getExternal_order_no())) {
            holder.externalOrderNoLayout.setVisibility(View.VISIBLE);
            holder.externalOrderNoText.setText(items.get(position).getExternal_order_no());
        } else {
            holder.externalOrderNoLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(items.get(position).getRemark())) {
            holder.remarkLayout.setVisibility(View.VISIBLE);
            holder.remarkText.setText(items.get(position).getRemark());
        } else {
            holder.remarkLayout.setVisibility(View.GONE);
        }

        String imgUrl = items.get(position).getGoods_pic_info_url();

        // Loads asynchronously; on a recycled ImageView the loader shows the loading placeholder
        // from imageOptions until the new image arrives.
        ImageLoader.getInstance().displayImage(imgUrl, holder.orderImage, imageOptions);

        String title = items.get(position).getItem_goods_title();

        if (!TextUtils.isEmpty(title)) {
            holder.titleText.setText(title);
        }


        String sale_fee = items.get(position).getSale_fee();
        if (!TextUtils.isEmpty(sale_fee)) {
            holder.priceText.setText(sale_fee);
        }

        String date = items.get(position).getOrder_date();
        if (!TextUtils.isEmpty(date)) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateText.setText(date);
        } else {
            holder.dateLayout.setVisibility(View.GONE);
        }


        String total_fee = items.get(position).getTotal_fee();
        if (!TextUtils.isEmpty(total_fee)) {
            holder.priceReturnText.setText(total_fee);
        }
        // Tip hidden and bottom buttons shown as the baseline; each status branch below may
        // override these. With an empty status, the rest of the row keeps whatever the recycled
        // view last showed.
        String order_status = items.get(position).getStatus();
        holder.tipLayout.setVisibility(View.GONE);
        holder.bottomButtonLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(order_status)) {
            // Reserved, not yet ordered: shows the tip, the countdown and a cancel button, while
            // customer service and logistics stay hidden.
            if (order_status.equals("processing")) {
                holder.statusText.setText("已预定");
                holder.tipLayout.setVisibility(View.VISIBLE);
                // The check button, which opens the external-order-number dialog, is hidden for
                // this order type only; all other types may enter a number.
                if (items.get(position).getOrder_type().equals("meitianhui")) {
                    holder.checkButtonLayout.setVisibility(View.GONE);
                } else {
                    holder.checkButtonLayout.setVisibility(View.VISIBLE);
                }

                // Tapping the countdown area continues the purchase. One order type copies
                // product_source and opens an app through openTaobao; the other goes to in-app
                // payment. Any other type does nothing.
                holder.countdownLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("FreeOrder", "goodsList.get(position).getOrder_type():" + items.get(position).getOrder_type());
                        if (items.get(position).getOrder_type().equals("taobao")) {
                            openTaobao(items.get(position).product_source);
                        } else if (items.get(position).getOrder_type().equals("meitianhui")) {
                            // Payment opens only when NumberUtils.isGreater reports the sale fee
                            // greater than "0". Otherwise a toast asks for a price above zero. The
                            // payment screen gets a quantity of 1, the fee and the bean itself.
                            if (NumberUtils.isGreater(items.get(position).getSale_fee(), "0")) {
                                Intent intent = new Intent(context, ConfirmPaymentActivityForLLM.class);
                                intent.putExtra("num", 1);
                                intent.putExtra("money", items.get(position).getSale_fee());
                                // The cast requires the FreeBean instance to be Serializable;
                                // otherwise it throws ClassCastException when tapped.
                                intent.putExtra("bean", (Serializable) items.get(position));
                                context.startActivity(intent);
                            } else {
                                ToastUtils.showToast(context, "商品价格需大于0");
                            }
                        }
                    }
                });
                holder.customerButton.setVisibility(View.GONE);
                holder.logisticsButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelDialog(items.get(position).getOrder_id());
                    }
                });
            } else if (order_status.equals("closed")) {
                // Refunded: cancel, check and customer buttons are hidden. The logistics button
                // shows only if the stored logistics JSON has both a non-empty company and number.
                holder.customerButton.setVisibility(View.GONE);
                holder.checkButtonLayout.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.statusText.setText("已返款");
                // Any failure, whether null, malformed JSON or a missing key that makes getString
                // throw, lands in the catch and hides the logistics button.
                try {
                    String logistics = items.get(position).getLogistics();
                    JSONObject object = new JSONObject(logistics);
                    String company = object.getString("company");
                    String number = object.getString("number");
                    if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(number)) {
                        holder.logisticsButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.logisticsButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    holder.logisticsButton.setVisibility(View.GONE);
                }
                holder.logisticsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewTGActivity.class);
                        intent.putExtra("title", "查看物流");
                        // The order id is appended to the logistics page URL on
                        // AppConstants.baseUrl. The page opens in the in-app web view titled for
                        // viewing logistics.
                        intent.putExtra("url", AppConstants.baseUrl + "/openapi/h5/c/payback/logistics?order_id=" + items.get(position).getOrder_id());
                        context.startActivity(intent);
                    }
                });
            } else if (order_status.equals("confirmed")) {
                // Ordered, awaiting refund: shows the refund deadline computed from the order
                // date. The bottom bar appears only when that deadline has passed.
                holder.returnTimeLayout.setVisibility(View.VISIBLE);
                holder.checkButtonLayout.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.logisticsButton.setVisibility(View.GONE);
                holder.statusText.setText("已下单");
                String returnTime = getRefundDeadline(date);
                // Past 48 hours since the order date, or an unparseable date, returns the marker
                // "timeout". The row then shows customer service and a message to contact it
                // instead of a deadline.
                if ("timeout".equals(returnTime)) {
                    holder.bottomButtonLayout.setVisibility(View.VISIBLE);
                    holder.customerButton.setVisibility(View.VISIBLE);
                    holder.returnTimeText.setText("返款异常，请点击下方按钮联系客服");
                } else {
                    holder.bottomButtonLayout.setVisibility(View.GONE);
                    holder.customerButton.setVisibility(View.GONE);
                    holder.returnTimeText.setText("差额部分将于" + returnTime + "之前返还到您的账户");
                }
            } else if (order_status.equals("cancelled")) {
                // Cancelled orders show only the status text; the whole bottom bar and every
                // action button are hidden.
                holder.bottomButtonLayout.setVisibility(View.GONE);
                holder.customerButton.setVisibility(View.GONE);
                holder.checkButtonLayout.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.logisticsButton.setVisibility(View.GONE);
                holder.statusText.setText("已取消");
            }
        }
        // Installed on every row regardless of status, but it only matters where the layout is
        // visible. Its dialog takes an external order number for this row's order.
        holder.checkButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_taobao_order_confirm, null);
                final EditText input = (EditText) layout.findViewById(R.id.et_input_taobao_order);
                TextView cancel = (TextView) layout.findViewById(R.id.cancel);
                TextView submit = (TextView) layout.findViewById(R.id.submit);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(layout);
                // Stored in a field so onExecuteSuccess can close it once the server accepts the
                // number. A new dialog replaces the reference to the old one.
                taobaoDialog = builder.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        taobaoDialog.dismiss();
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed input must be non-empty and at least 16 characters. For
                        // example, a 15-digit entry gets the "enter a correct order number" toast
                        // and no request is sent.
                        if (TextUtils.isEmpty(input.getText().toString().trim())) {
                            ToastUtils.showToast(context, "请输入淘宝订单号");
                            return;
                        }  else if (input.getText().toString().trim().length()<16){
                            ToastUtils.showToast(context, "请填写正确的淘宝订单号！");
                            return;
                        }
                        // Request code 3 makes onExecuteSuccess close this dialog and post event
                        // 227. On failure onExecuteFail shows the message and leaves the dialog
                        // open.
                        new ApiClient(FreeOrderAdapter.this, context).submitExternalOrderNo(3, items.get(position).getOrder_id(), input.getText().toString().trim());
                    }
                });
            }
        });

        String order_no = items.get(position).getOrder_no();
        if (!TextUtils.isEmpty(order_no)) {
            holder.orderNoText.setText(order_no);
        }
        // Called with time 0, which updateCountdown treats as a no-op. Countdown text is written
        // only when updateCountdowns supplies a non-zero elapsed time.
        updateCountdown(holder.countdownLayout, position, 0);

        return convertView;
    }

    /**
     * Both handled codes close the external-number dialog if one exists, then post an EventBus
     * event, 227 for code 3 and 228 for code 4. Subscribers elsewhere decide what to refresh.
     * Other codes are ignored.
     */
    @Override
    public void onExecuteSuccess(int code, String result, final String message) {
        if (code == 3) {
            if (taobaoDialog != null) {
                taobaoDialog.dismiss();
            }
            EventBus.getDefault().post(new EventBusBean(227));

        }else if (code == 4) {
            if (taobaoDialog != null) {
                taobaoDialog.dismiss();
            }
            EventBus.getDefault().post(new EventBusBean(228));
        }
    }

    /**
     * Intentionally empty: this callback shows nothing to the user.
     */
    @Override
    public void onAfinalFail() {

    }

    /**
     * Every failed request, whatever its code, is reported only as a toast of the server message,
     * and open dialogs stay as they are.
     */
    @Override
    public void onExecuteFail(int code, String msg) {
        ToastUtils.showToast(context, msg);
    }

    /**
     * Caches a row's child views so rebinding avoids repeated findViewById lookups; created once
     * per inflated row in getView.
     */
    class ViewHolder {
        private ImageView orderImage;
        private TextView titleText;
        private TextView priceText;
        private TextView statusText;
        private TextView orderNoText;
        private TextView dateText;
        private TextView externalOrderNoText;
        private TextView priceReturnText;

        private TextView remarkText;
        private TextView contactText;
        private TextView cancelButton;
        private TextView customerButton;
        private TextView logisticsButton;
        private TextView minuteText;
        private TextView secondText;
        private TextView addressText;
        private TextView contactTelText;
        private TextView returnTimeText;
        private LinearLayout externalOrderNoLayout;
        private LinearLayout remarkLayout;
        private LinearLayout dateLayout;
        private LinearLayout tipLayout;
        private LinearLayout checkButtonLayout;
        private LinearLayout returnTimeLayout;
        private LinearLayout contactLayout;
        private LinearLayout addressLayout;
        private RelativeLayout bottomButtonLayout;
        private RelativeLayout countdownLayout;
    }

    /**
     * Walks the rows the ListView currently shows and refreshes the countdown of each one whose
     * countdown area is on screen. Any exception inside is swallowed, so one bad row stops the
     * pass silently instead of crashing the ticker.
     */
    public void updateCountdowns(long time) {
        //参数time秒
        try {
            // The loop starts one before the first visible position and stops before the last
            // visible one. Child 0 is paired with that starting index: with first 3 and last 6,
            // positions 2 to 5 map to children 0 to 3.
            int visiblePosition = listView.getFirstVisiblePosition() - 1;
            int lastVisiblePosition = listView.getLastVisiblePosition();
            for (int i = visiblePosition; i < lastVisiblePosition; i++) {
                View view = listView.getChildAt(i - visiblePosition);
                // Fewer children than positions ends the pass early instead of dereferencing a
                // missing child.
                if (view == null) break;
                View down = view.findViewById(R.id.down_time_layout);
                // isShown skips rows whose countdown is hidden or detached, so only displayed
                // countdowns are written.
                if (down != null && down.isShown())
                    updateCountdown(down, i, time);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats the row's remaining time as two-digit minutes and seconds. diff_time is parsed as
     * milliseconds and the elapsed seconds are subtracted. A time of 0 writes nothing.
     */
    private void updateCountdown(View view, int position, long time) {
        TextView min = (TextView) view.findViewById(R.id.oyb_min);
        TextView sec = (TextView) view.findViewById(R.id.oyb_sec);
        if (time != 0) {
            //非滚动时间
            long totalTime = Long.valueOf(items.get(position).diff_time) / 1000 - time;
            if (totalTime <= 0) {
                min.setText("00");
                sec.setText("00");
            } else {
                // Minutes are not capped at 60, so 3,700 seconds shows 61 minutes and 40 seconds
                // rather than rolling into hours.
                long min1 = totalTime / 60;
                long sec1 = totalTime - min1 * 60;
                String m = min1 + "";
                // Single digits get a leading zero; values of two or more digits are shown as they
                // are.
                if (m.length() == 1) m = "0" + m;
                String s = sec1 + "";
                if (s.length() == 1) s = "0" + s;
                min.setText(m);
                sec.setText(s);

            }
        }
    }

    /**
     * Holds the external-order-number dialog last shown from any row, so the network callback,
     * which has no row context, can dismiss it.
     */
    private Dialog taobaoDialog;

    /**
     * A non-null command goes to the clipboard and then to the app through ClipboardUtils, using
     * the application context. A null command only shows a toast that the command is missing.
     */
    private void openTaobao(String command) {
        if (command != null) {
            ClipboardUtils.copyAndOpenApp(context.getApplicationContext(), command);
        } else {
            Toast.makeText(context, "淘口令缺失", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the cancel-reason dialog for one order id. The id is captured by the submit listener,
     * while the dialog and text field are stored in shared fields.
     */
    private void showCancelDialog(final String order_id) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.goto_cancle_order, null);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        TextView submit = (TextView) layout.findViewById(R.id.submit);
        remarkInput = (EditText) layout.findViewById(R.id.order_remark);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        cancelDialog = builder.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(remarkInput.getText().toString())) {
                    Toast.makeText(context, "请输入取消理由", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Request code 4 sends the trimmed reason. The dialog closes right away without
                // waiting for the server; on success onExecuteSuccess posts event 228, and a
                // failure is only a toast.
                new ApiClient(FreeOrderAdapter.this, context).cancelFgOrder(4, order_id, remarkInput.getText().toString().trim());
                cancelDialog.dismiss();

            }
        });
        // Long-press is turned off on the reason field, so the text-selection and paste menu that
        // a long press opens is not offered.
        remarkInput.setLongClickable(false);
    }

    /**
     * Returns the purchase time plus 48 hours in the same yyyy-MM-dd HH:mm:ss pattern, or
     * "timeout" when that time has passed. Example: an order 10 hours old gives 36,000 seconds,
     * under 172,800, so the formatted deadline 38 hours from now is returned.
     */
    public static String getRefundDeadline(String purchaseDate) {
        String returnTime = "timeout";
        SimpleDateFormat bf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long pTime = bf.parse(purchaseDate).getTime();
            long currentTime = new Date().getTime();
            long diff = (currentTime - pTime) / 1000;
            // 172,800 seconds is 48 hours; at or past it the marker is returned.
            if (diff >= 172800) {  //超过了48小时为超时异常订单 需要显示客服
                return returnTime;
            } else {
                // 48 * 3600 * 1000 is 172,800,000 milliseconds, which fits in an int before being
                // added to the long purchase time.
                returnTime = bf.format(new Date(pTime + 48 * 3600 * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnTime;
    }

}
