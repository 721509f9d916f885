/*
 * Feeds an expandable list of contacts split into sections. Each FriendGroup gives a display name
 * and an English key, and that key looks up the section's users in the map. Section rows show the
 * name with a member count, and child rows show an avatar, a name and a divider. Tapping a child
 * opens ChatActivity. Sections keyed "group" are treated as chat groups, with a small picture, a
 * group placeholder and a group-chat intent, while every other key opens a one-to-one chat.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.ChatActivity;
import com.garvalio.shoppingchat.bean.FriendGroup;
import com.garvalio.shoppingchat.bean.User;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.List;
import java.util.Map;

/**
 * 好友列表适配器
 */
public class FriendAdapter extends BaseExpandableListAdapter {
	/**
	 * Used both for inflating rows and for starting ChatActivity from click handlers.
	 */
	private Context context;
	private List<FriendGroup> friendGroup;
	/**
	 * Users per section, keyed by a FriendGroup's English name; a key with no entry gives a null
	 * list, and the lookups below then fail.
	 */
	private Map<String, List<User>> friendsList;
	private LayoutInflater inflater;

	public FriendAdapter(Context context, List<FriendGroup> friendGroup,
			Map<String, List<User>> friendsList) {
		super();
		this.context = context;
		this.friendGroup = friendGroup;
		this.friendsList = friendsList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves in two steps: the group position gives the section's English key, the key gives
		// the user list, and the child index picks the user.
		return friendsList.get(friendGroup.get(groupPosition).getEnName()).get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just the index inside the section, so the same id repeats across sections.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are looked up and cached in a ViewHolder only for a freshly inflated row;
		// recycled rows reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_item, null);
			holder = new ViewHolder();
			holder.iv_user_head = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			holder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String type = friendGroup.get(groupPosition).getEnName();
		List<User> userList = friendsList.get(friendGroup.get(groupPosition)
				.getEnName());
		final User user = userList.get(childPosition);
		// The raw avatar URL is kept as the image view's tag alongside the image load.
		holder.iv_user_head.setTag(user.getAvatar());
		// Chat-group rows load the reduced picture from CommonTool.getSmallPic with a group
		// placeholder, while friend rows load the full avatar URL with a user placeholder.
		if (type.equals("group")) {
			ImageLoader
					.getInstance()
					.displayImage(CommonTool.getSmallPic(user.getAvatar()),
							holder.iv_user_head,
							CommonTool.getOptions(R.drawable.group_head));
		} else {
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					holder.iv_user_head,
					CommonTool.getOptions(R.drawable.user_head));
		}
		String name = user.getName();
		// A null or empty name falls back to the mobile number passed through
		// CommonTool.subString.
		if (name == null || name.equals("")) {
			name = CommonTool.subString(user.getMobile());
		}
		holder.tv_user_name.setText(name);
		// The divider is hidden only under a section's last child; with 3 users, the row at index
		// 2 has none and rows 0 and 1 show it.
		if (userList.size() - 1 == childPosition) {
			holder.iv_line.setVisibility(View.GONE);
		} else {
			holder.iv_line.setVisibility(View.VISIBLE);
		}
		// Final copy so the click listener can capture the name actually displayed.
		final String otherName = name;
		// The listener is replaced on every bind, so a recycled row opens the chat for the user it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("group")) {
					Intent intent = new Intent(context, ChatActivity.class);
					// The group's eid goes under the key "goupId", spelled exactly as here.
					intent.putExtra("goupId", user.getEid());
					intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("chatType", Constant.CHATTYPE_SINGLE);
					// Single chats pass the user id together with the displayed name and avatar,
					// so the chat screen can show the other party.
					intent.putExtra("userId", user.getId());
					intent.putExtra("otherNickname", otherName);
					intent.putExtra("otherHeadPic", user.getAvatar());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Goes through the same key lookup as getChild, so a section key missing from the map
		// fails here too.
		return friendsList.get(friendGroup.get(groupPosition).getEnName())
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return friendsList.get(friendGroup.get(groupPosition).getEnName());
	}

	@Override
	public int getGroupCount() {
		// The count comes from the number of map entries, while positions index the FriendGroup
		// list, so both must hold the same number of sections.
		return friendsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_group_item, null);
			holder = new GroupViewHolder();
			holder.tv_group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Header text is the name followed by the count; a section "Friends" holding 4 users shows
		// "Friends(4)".
		int num = getChildrenCount(groupPosition);
		String name = friendGroup.get(groupPosition).getName();
		holder.tv_group_name.setText(name + "(" + num + ")");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		TextView tv_group_name;
		ImageView iv_expandable;
	}

	class ViewHolder {
		ImageView iv_user_head;
		ImageView iv_line;
		TextView tv_user_name;
		TextView tv_user_sign;
	}
}
