/*
 * Shows a list of StoreDetailServiceBean in a RecyclerView, each as an icon taken from the bean's
 * drawable id and its name, using services_gallery_item. onCreateViewHolder inflates a cell and
 * looks up its two views once, and onBindViewHolder only sets values from the bean at the
 * position. A null list shows no cells.
 */
package com.store.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.StoreDetailServiceBean;

import java.util.List;

public class StoreServicesAdapter extends RecyclerView.Adapter<StoreServicesAdapter.ServiceViewHolder> {

    private List<StoreDetailServiceBean> services;
    private Context context;
    private LayoutInflater inflater;


    public StoreServicesAdapter(List<StoreDetailServiceBean> services, Context context) {
        this.services = services;
        this.context = context;
        // The inflater is created once here and reused for every cell.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent only
        // supplies layout params.
        View v = inflater.inflate(R.layout.services_gallery_item,parent,false);
        ServiceViewHolder holder = new ServiceViewHolder(v);
        holder.icon = (ImageView) v.findViewById(R.id.iv_services);
        holder.titleText = (TextView) v.findViewById(R.id.tv_services);
        return holder;

    }
    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        StoreDetailServiceBean bean = services.get(position);
        // getResId must be a drawable resource id; an id of 0 clears the background.
        holder.icon.setBackgroundResource(bean.getResId());
        holder.titleText.setText(bean.getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return services == null ? 0 : services.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView titleText;

        public ServiceViewHolder(View itemView) {
            super(itemView);
        }
    }

}
