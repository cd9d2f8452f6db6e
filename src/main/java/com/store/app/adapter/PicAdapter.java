/*
 * Feeds a RecyclerView with pictures whose paths come from each BitmapBean's doc_path, loading
 * them through the shared ImageLoader. onBindViewHolder attaches a click handler that reports the
 * bound position to an optional OnPicClickListener, then asks the holder to load the image. A
 * failed load puts a default picture behind the image view. Of the other load events, only a
 * cancel does anything, and it just logs.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.store.app.R;
import com.store.app.bean.BitmapBean;

import java.util.List;

public class PicAdapter extends RecyclerView.Adapter {
    private List<BitmapBean> bitmaps;
    private Context context;

    private OnPicClickListener itemClickListener;

    public PicAdapter(Context context, List<BitmapBean> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so layout attributes on the item's root element are not
        // applied.
        View view = View.inflate(context, R.layout.item_rv_pic_add_goods, null);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PicViewHolder holder = (PicViewHolder) viewHolder;

        BitmapBean bitmapBean = bitmaps.get(position);

        bindClickListener(holder, position);
        holder.bind(bitmapBean);
    }

    /**
     * The position is captured at bind time, so the listener receives the index the row had when
     * it was last bound.
     */
    private void bindClickListener(PicViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return bitmaps == null ? 0 : bitmaps.size();
    }


    /**
     * May be set or replaced at any time. Clicks check for null, so taps are ignored when no
     * listener is set.
     */
    public void setOnItemClickListener(OnPicClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    static class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_pic);
        }

        public void bind(BitmapBean bitmapBean) {
            ImageLoader.getInstance().displayImage(bitmapBean.getDoc_path(), imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Log.i("mylog", "ff");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {//加载完成

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {//加载失败
                    // Sets the background, not the image, so the default picture shows behind
                    // whatever the view still holds.
                    imageView.setBackgroundResource(R.drawable.default_picture_s);
                }

            });
        }
    }

    public interface OnPicClickListener {
        void onItemClick(int position);
    }

}
