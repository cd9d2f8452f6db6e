/*
 * Feeds a ListView with one row per SpecialsellDeviceBean, inflated from
 * item_listview_auto_device. Each new row view stores a DeviceListHolder as its tag, and recycled
 * rows get their views back from that tag instead of searching again. A tap on a row's detail text
 * hands that row's bean to the OnDeviceDetailListener given to the constructor.
 */
package com.store.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.SpecialsellDeviceBean;

import java.util.List;

/**
 * 家电内页adapter
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<SpecialsellDeviceBean> devices;
    private OnDeviceDetailListener listener;

    /**
     * The listener is called without a null check when the detail text is tapped, so it must not
     * be null.
     */
    public DeviceListAdapter(Context context, List<SpecialsellDeviceBean> devices, OnDeviceDetailListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids shift whenever the list changes.
        return i;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        DeviceListHolder viewHolder;
        // A null convertView means a new row: inflate it, cache its child views in a holder and
        // store the holder as the tag. A recycled view reuses its tag.
        if (convertView == null) {
            viewHolder = new DeviceListHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_listview_auto_device, null);
            viewHolder.deviceNoText = (TextView) convertView.findViewById(R.id.tv_device_no);
            viewHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceListHolder) convertView.getTag();
        }

        final SpecialsellDeviceBean device = devices.get(i);
        // A new click listener is set on every call, so a recycled row reports the bean at its
        // current position rather than the bean it showed before.
        viewHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("", "onClick");
                listener.onDetailClick(device);
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, cached as the row view's tag.
     */
    public class DeviceListHolder {
        //图片
        public ImageView icon;
        public TextView deviceNoText;
        public TextView locationText;
        public TextView detailText;
    }

    /**
     * 查看详情点击事件
     */
    public interface OnDeviceDetailListener {
        /**
         * Receives the bean of the row whose detail text was tapped.
         */
        void onDetailClick(SpecialsellDeviceBean beans);
    }

}
