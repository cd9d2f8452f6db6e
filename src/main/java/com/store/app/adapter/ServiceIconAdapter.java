/*
 * Turns a bracketed, comma-separated id string such as "[1, 3, 3]" into a list of distinct Integer
 * ids in first-seen order. It then shows one RecyclerView cell per id, using the
 * item_stores_service layout. onBindViewHolder maps ids 1–25 each to a fixed drawable and clears
 * the name text. Any other id leaves the cell untouched. setServiceIds can replace the parsed list
 * with any list, and the cells redraw once the adapter is notified.
 */
package com.store.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceIconAdapter extends RecyclerView.Adapter<ServiceIconAdapter.ServiceIconHolder> {



    private Context context;
    private LayoutInflater inflater;
    /**
     * Parsed ids, or whatever list setServiceIds last set; getItemCount treats null as empty.
     */
    private List<Integer> serviceIds;


    public ServiceIconAdapter( String serviceIds,Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.serviceIds = new ArrayList<>();

        // Null or empty input becomes "[]", so the substring below still works and yields no ids.
        if(TextUtils.isEmpty(serviceIds)) serviceIds="[]";
        // Drops the first and last character and every space, so "[1, 3, 3]" becomes "1,3,3".
        // Input must be at least two characters long, or substring throws.
        String temp = serviceIds.substring(1, serviceIds.length() - 1).replaceAll(" ", "");

        Log.v("",""+temp);
       // Skipping empty text matters because "".split(",") gives one empty piece, and
       // Integer.valueOf("") would throw NumberFormatException.
       if(!TextUtils.isEmpty(temp)){
           String[] arr = temp.split(",");
           for(int i=0;i<arr.length;i++){
               // Duplicates are skipped, so "1,3,3" gives [1, 3]. A non-numeric or empty piece, as
               // in "1,,3", throws NumberFormatException.
               if(!this.serviceIds.contains(Integer.valueOf(arr[i]))){
                   this.serviceIds.add(Integer.valueOf(Integer.valueOf(arr[i])));
               }

           }
       }

    }

    /**
     * Replaces the list reference; cells update only after the adapter is notified.
     */
    public void setServiceIds(List<Integer> serviceIds) {
        this.serviceIds = serviceIds;
    }

    @Override
    public ServiceIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout params.
        View v = inflater.inflate(R.layout.item_stores_service,parent,false);
        ServiceIconHolder holder = new ServiceIconHolder(v);
        holder.icon = (ImageView) v.findViewById(R.id.stores_service_img);
        holder.nameText = (TextView) v.findViewById(R.id.stores_service_tv);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return holder;

    }
    @Override
    public void onBindViewHolder(ServiceIconHolder holder, int position) {
        // The Integer is unboxed for the switch, so a null entry throws NullPointerException. For
        // example, id 4 shows hot_bigiconorg. An id outside 1–25 hits default, and the recycled
        // holder keeps its previous icon and text.
        switch (serviceIds.get(position)){
            case 1: holder.icon.setBackgroundResource(R.drawable.wifi_bigiconorg);holder.nameText.setText("");break;
            case 2 :holder.icon.setBackgroundResource(R.drawable.wc_bigiconorg);holder.nameText.setText("");break;
            case 3:holder.icon.setBackgroundResource(R.drawable.hot2_bigiconorg);holder.nameText.setText("");break;
            case 4 :holder.icon.setBackgroundResource(R.drawable.hot_bigiconorg);holder.nameText.setText("");break;
            case 5 :holder.icon.setBackgroundResource(R.drawable.bigicon_org);holder.nameText.setText("");break;
            case 6 :holder.icon.setBackgroundResource(R.drawable.dian_bigiconorg);holder.nameText.setText("");break;
            case 7 :holder.icon.setBackgroundResource(R.drawable.bre_bigiconorg);holder.nameText.setText("");break;
            case 8 :holder.icon.setBackgroundResource(R.drawable.ex_bigiconorg);holder.nameText.setText("");break;
            case 9 :holder.icon.setBackgroundResource(R.drawable.pay_bigiconorg);holder.nameText.setText("");break;
            case 10 :holder.icon.setBackgroundResource(R.drawable.mill_bigiconorg);holder.nameText.setText("");break;
            case 11 :holder.icon.setBackgroundResource(R.drawable.fr_bigiconorg);holder.nameText.setText("");break;
            case 12 :holder.icon.setBackgroundResource(R.drawable.ck_bigiconorg);holder.nameText.setText("");break;
            case 13 :holder.icon.setBackgroundResource(R.drawable.gy_bigiconorg);holder.nameText.setText("");break;
            case 14 :holder.icon.setBackgroundResource(R.drawable.suo_bigiconorg);holder.nameText.setText("");break;
            case 15 :holder.icon.setBackgroundResource(R.drawable.sh_group);holder.nameText.setText("");break;
            case 16 :holder.icon.setBackgroundResource(R.drawable.tong_bigiconorg);holder.nameText.setText("");break;
            case 17 :holder.icon.setBackgroundResource(R.drawable.gx_bigiconorg);holder.nameText.setText("");break;
            case 18 :holder.icon.setBackgroundResource(R.drawable.group_copyorg);holder.nameText.setText("");break;
            case 19 :holder.icon.setBackgroundResource(R.drawable.pay2_bigiconorg);holder.nameText.setText("");break;
            case 20 :holder.icon.setBackgroundResource(R.drawable.wx_bigiconorg);holder.nameText.setText("");break;
            case 21 :holder.icon.setBackgroundResource(R.drawable.tool_bigiconorg);holder.nameText.setText("");break;
            case 22 :holder.icon.setBackgroundResource(R.drawable.yyc_bigiconorg);holder.nameText.setText("");break;
            case 23 :holder.icon.setBackgroundResource(R.drawable.tx_bigiconorg);holder.nameText.setText("");break;
            case 24 :holder.icon.setBackgroundResource(R.drawable.rc_bigiconorg);holder.nameText.setText("");break;
            case 25 :holder.icon.setBackgroundResource(R.drawable.ly_bigiconorg);holder.nameText.setText("");break;
            default:break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return serviceIds == null ? 0 : serviceIds.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the icon and name views, which onCreateViewHolder fills in.
     */
    public static class ServiceIconHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView nameText;

        public ServiceIconHolder(View itemView) {
            super(itemView);
        }
    }

}
