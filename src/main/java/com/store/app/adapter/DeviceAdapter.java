/*
 * Shows a list of SpecialsellDeviceBean items in a RecyclerView, one row per bean built from
 * item_device. onCreateViewHolder inflates a row and wraps it in a DeviceHolder, which looks up
 * its child views once. onBindViewHolder then passes the bean at the row's position to that
 * holder's bind method.
 */
package com.store.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.SpecialsellDeviceBean;

import java.util.List;

/**
 * 家电内页adapter
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    private Context context;
    private List<SpecialsellDeviceBean> devices;

    /**
     * The caller's list is kept by reference, so later changes to it show only after the adapter
     * is notified.
     */
    public DeviceAdapter(Context context, List<SpecialsellDeviceBean> devices) {
        this.context = context;
        this.devices = devices;

    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null root ignores the layout params of the item layout's root view.
        View view = View.inflate(context, R.layout.item_device, null);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceHolder deviceHolder, int i) {
        // The position indexes devices directly and stays below devices.size(), which getItemCount
        // reports.
        deviceHolder.bind(devices.get(i));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        //设备图片
        public ImageView icon;
        //设备标题
        public TextView titleText;
        //设备文字内容
        public TextView contentText;

        /**
         * The child views are found once per holder, so each later bind avoids searching the view
         * tree again.
         */
        public DeviceHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }

        public void bind(SpecialsellDeviceBean device) {
            contentText.setText("");
        }
    }
}
