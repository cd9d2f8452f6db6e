/*
 * Adapts a list of members into selectable rows showing nickname, avatar and a selection mark,
 * using the view-holder pattern to reuse row views. getView takes the holder from the row's tag
 * and then rewrites every field from the member at that position, so a recycled row takes on this
 * member's state. The select flag drives both the mark's background image and its selected state.
 */
package com.store.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.MemberInfoBean;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    private List<MemberInfoBean> members;
    private Context context;
    /**
     * Shared by all rows: the default avatar shows while loading and on failure, scaling is exact,
     * bitmaps are RGB_565, and images are cached in memory.
     */
    DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).showImageOnLoading(R.drawable.ease_default_avatar)
            .showImageOnFail(R.drawable.ease_default_avatar)
            .showStubImage(R.drawable.ease_default_avatar)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    public MemberListAdapter(Context context, List<MemberInfoBean> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    public MemberInfoBean getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        MemberInfoBean memberInfoBean = members.get(i);

        //定义一个viewHolder
        MemberListViewHolder holder;
        if (convertView == null) {
            holder = new MemberListViewHolder();

            //将我们的item布局资源文件转换成view对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_list, null);

            //加载完convertView之后就不用在这初始化了
            holder.nickNameTextView = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.selectCheckBox = (TextView) convertView.findViewById(R.id.cb);
            holder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar);

            //给view设置一个自定义标签内容，加载savedViewHolder到标签内容中，所以，也就在标签包含了上面初始化数据
            convertView.setTag(holder);
        } else {
            //convertView有数据，取出内部标签保含的VIewHolder,不用每次都findViewById（）
            holder = (MemberListViewHolder) convertView.getTag();
        }

        //更新view视图
        if (memberInfoBean.isSelect()) {
            holder.selectCheckBox.setBackgroundResource(R.drawable.img_card_on);
        } else {
            holder.selectCheckBox.setBackgroundResource(R.drawable.img_card_off);
        }

        if (!TextUtils.isEmpty(memberInfoBean.getNick_name())) {
            holder.nickNameTextView.setText(memberInfoBean.getNick_name());
        } else {
            holder.nickNameTextView.setText("匿名用户");
        }

        // The selected state is also set in both branches, for the same recycling reason, and it
        // matches the background chosen above.
        if (memberInfoBean.isSelect()) {
            holder.selectCheckBox.setSelected(true);
        } else {
            holder.selectCheckBox.setSelected(false);
        }
        //加载头像
        String imageUrl = memberInfoBean.getHead_pic_path();
        // An empty path is replaced by the text "null" so the loader is handed a non-empty URI
        // string. The options show the default avatar while loading and on failure.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "null";
        }
        // Called on every bind so the avatar view gets this member's URI even when the row is
        // recycled.
        ImageLoader.getInstance().displayImage(imageUrl, holder.avatarImageView, avatarOptions);

        Log.v("zyl", "memberInfoBean.getNick_name()：" + memberInfoBean.getNick_name());
        return convertView;
    }

    /**
     * Holds the three row views, found once per inflated row and stored in the row's tag.
     */
    public class MemberListViewHolder {
        public TextView nickNameTextView;
        public TextView selectCheckBox;
        public CircleImageView avatarImageView;
    }
}
