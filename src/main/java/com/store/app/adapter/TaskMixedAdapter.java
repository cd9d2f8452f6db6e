/*
 * Combines a task header, its detail entries and its log timeline into one list. Position 0 is the
 * header, positions 1 through detailList.size() are detail rows, and the remaining positions are
 * log rows. getItemViewType decides which layout getView builds, and every offset is computed from
 * detailList.size(), so any change to either list must be followed by a refresh. Taps on a detail
 * row's picture go to the OnDetailClickListener from the constructor, carrying the detail index
 * rather than the list position. Each getView call inflates a new layout, so rows are not
 * recycled.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.TaskDetailsListBean;
import com.store.app.bean.TaskHeadBean;
import com.store.app.bean.TaskLogBean;

import java.util.List;

public class TaskMixedAdapter extends BaseAdapter {
    private Context context;
    private List<TaskDetailsListBean> detailList;
    private List<TaskLogBean> logList;
    final int TYPE_HEAD = 0;
    final int TYPE_LOG = 1;
    /**
     * The three type ids, 0 to 2, must stay below getViewTypeCount's 3. Note that the detail type
     * is 2 and the log type is 1, not list order.
     */
    final int TYPE_DETAIL = 2;
    int selectedPosition = -1;
    boolean checked = false;
    private Handler handler = new Handler();
    private TaskHeadBean headBean;
    /**
     * Images are memory-cached, scaled exactly to the view and decoded as RGB_565 to halve
     * per-pixel memory; no placeholder is configured.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)     // 设置图片的解码类型
            .build();
    /**
     * Invoked without a null check when a detail picture is tapped, so a listener must be supplied
     * whenever detail rows exist.
     */
    private OnDetailClickListener listener;

    public TaskMixedAdapter(Context context, List<TaskDetailsListBean> detailList, List<TaskLogBean> logList, OnDetailClickListener listener) {
        this.context = context;
        this.detailList = detailList;
        this.logList = logList;
        this.listener = listener;
    }

    /**
     * Only stores the bean; the header changes on screen after the next bind.
     */
    public void setHeadBean(TaskHeadBean headBean) {
        this.headBean = headBean;
    }

    @Override
    public int getCount() {
        // One header row plus both lists; for example, 2 details and 3 logs give 6 rows.
        return detailList.size() + 1 + logList.size();
    }

    @Override
    public Object getItem(int position) {
        return detailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 details, position 0 is the head, positions 1 and 2 are details, and position 3
        // onward are logs. With no details, every position after 0 is a log.
        return position == 0 ? TYPE_HEAD : position > 0 && position <= detailList.size() ? TYPE_DETAIL : TYPE_LOG;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_HEAD) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_head, null);
            TextView tv_task_title = (TextView) convertView.findViewById(R.id.tv_task_title);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_reward = (TextView) convertView.findViewById(R.id.tv_reward);
            TextView item_task_money_tpe = (TextView) convertView.findViewById(R.id.item_task_money_tpe);
            TextView tv_expiration_date = (TextView) convertView.findViewById(R.id.tv_expiration_date);
            ImageView img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            // A missing head bean leaves the layout's default header texts.
            if (headBean != null) {
                tv_task_title.setText(headBean.getTv_content_title());
                tv_content.setText(headBean.getTv_content());
                tv_expiration_date.setText(headBean.getTv_expiration_date());
                // "gold" gives the 金币 unit, and every other key gives 元, while the reward text is
                // the same either way.
                if ("gold".equals(headBean.getPayment_way_key())) {
                    tv_reward.setText(headBean.getTv_reward());
                    item_task_money_tpe.setText("金币");
                } else {
                    tv_reward.setText(headBean.getTv_reward());
                    item_task_money_tpe.setText("元");
                }

            }
        } else if (TYPE_LOG == itemViewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view, null);
            TextView timeView = (TextView) convertView.findViewById(R.id.show_time);
            TextView titleView = (TextView) convertView.findViewById(R.id.show_title);
            TextView dotView = (TextView) convertView.findViewById(R.id.image);
            View lineView = convertView.findViewById(R.id.line_normal);
            LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            LinearLayout topLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
            // The first log row, at position detailList.size()+1 (3 when there are 2 details),
            // shows the top section and the open dot. Later log rows hide the top and use the
            // closed dot.
            if (position == detailList.size() + 1) {
                topLayout.setVisibility(View.VISIBLE);
                dotView.setBackgroundResource(R.drawable.pic_point_open);
            } else {
                topLayout.setVisibility(View.GONE);
                dotView.setBackgroundResource(R.drawable.pic_point_close);
            }
            // The log index is the position minus the header and the details; for example,
            // position 4 with 2 details reads log index 1.
            timeView.setText(logList.get(position - (detailList.size() + 1)).getTime());
            titleView.setText(logList.get(position - (detailList.size() + 1)).getTitle());
            // This compares against the last row overall, getCount()-1, which equals
            // logList.size()+detailList.size(). With 2 details and 3 logs that is position 5,
            // whose line is hidden so the timeline ends there.
            if (position == logList.size() + detailList.size()) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        } else if (TYPE_DETAIL == itemViewType) {
            // Subtract one for the header to get the detail index.
            final TaskDetailsListBean bean = detailList.get(position - 1);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_will_submit_mode_unable, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            tv_title.setText(bean.getTitle());
            ImageLoader.getInstance().displayImage(bean.getPicUrl(), iv_picture, imageOptions);
            // The callback receives the captured bean and position - 1, its detailList index, so
            // position 1 reports 0.
            iv_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDetailClick(bean, position - 1);
                }
            });
        }
        return convertView;
    }

    /**
     * Receives the tapped detail bean and its index in detailList.
     */
    public interface OnDetailClickListener {
        void onDetailClick(TaskDetailsListBean bean, int position);
    }
}
