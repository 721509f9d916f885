/*
 * Lists group members with an avatar, a display name and one of two shopping-state labels. A state
 * of exactly "1" shows the shopping label; any other value, null included, shows the other label.
 * Blank names fall back to a shortened mobile number.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.bean.User;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.List;

/**
 * 群成员列表适配器
 */
public class GroupMemberAdapter extends BaseAdapter {
	private Context context;
	private List<User> userList;
	private LayoutInflater inflater;

	public GroupMemberAdapter(Context context, List<User> userList) {
		super();
		this.context = context;
		this.userList = userList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is inflated and are cached in the tag for recycled
		// rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_member_item, null);
			holder = new ViewHolder();
			holder.iv_user_pic = (ImageView) convertView
					.findViewById(R.id.iv_user_pic);
			holder.iv_shopping_state = (TextView) convertView
					.findViewById(R.id.iv_shopping_state);
			holder.iv_unshopping_state = (TextView) convertView
					.findViewById(R.id.iv_unshopping_state);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = userList.get(position);
		// The avatar URL is stored as the image view's tag, and the full avatar is loaded with the
		// user placeholder.
		holder.iv_user_pic.setTag(user.getAvatar());
		ImageLoader.getInstance().displayImage(user.getAvatar(),
				holder.iv_user_pic, CommonTool.getOptions(R.drawable.user_head));
		String name = user.getName();
		// The name is checked for emptiness after CommonTool.format; a blank result falls back to
		// CommonTool.subString of the mobile number.
		if (CommonTool.format(name).equals("")) {
			name = CommonTool.subString(user.getMobile());
		}
		holder.tv_user_name.setText(name);
		// Both labels are set on every bind, so a recycled row never keeps the previous member's
		// state.
		if (user.getShoppingState() != null
				&& user.getShoppingState().equals("1")) {
			holder.iv_shopping_state.setVisibility(View.VISIBLE);
			holder.iv_unshopping_state.setVisibility(View.GONE);
		} else {
			holder.iv_shopping_state.setVisibility(View.GONE);
			holder.iv_unshopping_state.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_user_pic;
		TextView iv_shopping_state;
		TextView iv_unshopping_state;
		TextView tv_user_name;
	}
}
