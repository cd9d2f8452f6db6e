/*
 * Lists a task's header followed by its detail entries. Position 0 is the head built from
 * TaskHeadBean, and each later position n shows detailList entry n-1, so the count is always one
 * more than the list size. Two view types keep the ListView from handing a header view to an item
 * row or the reverse. setHeadBean only stores the bean, so the caller must refresh the list for a
 * new header to show. getView inflates a fresh layout on every call and never reuses convertView.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.TaskDetailsListBean;
import com.store.app.bean.TaskHeadBean;

import java.util.List;

public class TaskDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<TaskDetailsListBean> detailList;
    /**
     * Type ids must lie in the range 0 to getViewTypeCount()-1, here 0 and 1, as the Adapter
     * contract requires.
     */
    final int TYPE_HEAD = 0;
    final int TYPE_ITEM = 1;
    int selectedPosition = -1;
    boolean checked = false;
    private Handler handler = new Handler();
    private TaskHeadBean headBean;
    /**
     * Images are cached in memory, scaled to exactly fit the view and decoded as RGB_565, which
     * uses two bytes per pixel instead of four for ARGB_8888. No placeholder images are set.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)     // 设置图片的解码类型
            .build();

    public TaskDetailsAdapter(Context context, List<TaskDetailsListBean> detailList) {
        this.context = context;
        this.detailList = detailList;
    }

    /**
     * Stores the header bean for later binds only; nothing is redrawn until the list refreshes.
     */
    public void setHeadBean(TaskHeadBean headBean) {
        this.headBean = headBean;
    }

    @Override
    public int getCount() {
        // The extra row is the header, so an empty detail list still yields one row.
        return detailList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to the header bean, which is null until setHeadBean is called; position
        // 3 maps to detailList index 2.
        return position == 0 ? headBean : detailList.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both branches overwrite convertView with a new inflation, so even a matching recycled
        // view is not reused.
        if (getItemViewType(position) == TYPE_HEAD) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_head, null);
            TextView tv_task_title = (TextView) convertView.findViewById(R.id.tv_task_title);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_reward = (TextView) convertView.findViewById(R.id.tv_reward);
            TextView tv_expiration_date = (TextView) convertView.findViewById(R.id.tv_expiration_date);
            TextView item_task_money_tpe = (TextView) convertView.findViewById(R.id.item_task_money_tpe);
            ImageView img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            // Without a head bean, the header keeps the layout's default texts.
            if (headBean != null) {
                // Only the key "gold" labels the reward 金币; any other key, or null, shows 元. The
                // reward text is set the same way in both branches.
                if ("gold".equals(headBean.getPayment_way_key())) {
                    tv_reward.setText(headBean.getTv_reward());
                    item_task_money_tpe.setText("金币");
                } else {
                    tv_reward.setText(headBean.getTv_reward());
                    item_task_money_tpe.setText("元");
                }
                tv_task_title.setText(headBean.getTv_content_title());
                tv_content.setText(headBean.getTv_content());
                tv_expiration_date.setText(headBean.getTv_expiration_date());
            }
        } else {
            // Subtract one to skip the header row.
            final TaskDetailsListBean bean = detailList.get(position - 1);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_mode, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            tv_title.setText(bean.getTitle());
            // The picture loads asynchronously through the shared ImageLoader instance, using the
            // options above.
            ImageLoader.getInstance().displayImage(bean.getPicUrl(), iv_picture, imageOptions);
        }
        return convertView;
    }
}
