/*
 * Adapts a list of members into contact rows, each with a nickname, a round avatar and a selection
 * mark taken from the member's select flag. Every getView call inflates a new row view, and the
 * row's state comes only from the member at that position. A member whose nickname is "全部" is
 * shown without an avatar. Positions serve as item ids.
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

public class ContactListAdapter extends BaseAdapter {
    private List<MemberInfoBean> members;
    private Context context;
    /**
     * Shared by all rows: the default avatar shows while loading and on failure, bitmaps are
     * decoded as RGB_565, and images are cached in memory.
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

    public ContactListAdapter(Context context, List<MemberInfoBean> members) {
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        final MemberInfoBean memberInfoBean = members.get(i);

        //将我们的item布局资源文件转换成view对象
        convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_list, null);

        TextView nickNameTextView = (TextView) convertView.findViewById(R.id.tv_nick_name);
        TextView selectCheckBox = (TextView) convertView.findViewById(R.id.cb);
        CircleImageView avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar);

        //更新view视图
        if (memberInfoBean.isSelect()) {
            selectCheckBox.setBackgroundResource(R.drawable.img_card_on);
        } else {
            selectCheckBox.setBackgroundResource(R.drawable.img_card_off);
        }

        if (!TextUtils.isEmpty(memberInfoBean.getNick_name())) {
            nickNameTextView.setText(memberInfoBean.getNick_name());
        } else {
            nickNameTextView.setText("匿名用户");
        }

        //加载头像
        String imageUrl = memberInfoBean.getHead_pic_path();
        // An empty path is replaced by the text "null" so the loader is handed a non-empty URI
        // string. The options show the default avatar while loading and on failure.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "null";
        }
        ImageLoader.getInstance().displayImage(imageUrl, avatarImageView, avatarOptions);

        // The avatar is hidden only for a row whose nickname equals "全部" and is made visible again
        // for every other row.
        if ("全部".equals(memberInfoBean.getNick_name())) {
            avatarImageView.setVisibility(View.GONE);
        } else {
            avatarImageView.setVisibility(View.VISIBLE);
        }

        Log.v("zyl", "memberInfoBean.getNick_name()：" + memberInfoBean.getNick_name());
        Log.v("zyl", "memberInfoBean.isSelcet()：" + memberInfoBean.isSelect());

        return convertView;
    }

    /**
     * Callback interface that receives a row index.
     */
    public interface OnContactClickListener {
        void onContactClick(int i);
    }
}
