/*
 * Shows the signed-in user's contacts in an expandable list whose groups come from
 * FriendGroup.getFriendGroup() and whose children sit in four lists keyed in friendsMap. The lists
 * are filled only by processSuccessResult, which runs after the Member/Group request issued from
 * onResume or from the "updateFriendList" broadcast. onResume reloads only while the "firstFriend"
 * preference is true, and the handler clears it after the first successful load. Later reloads
 * come from the broadcast.
 */
package com.garvalio.shoppingchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.FriendAdapter;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.FriendGroup;
import com.garvalio.shoppingchat.bean.User;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 好友页面
 */
public class FriendActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener {

	private ExpandableListView lv_friends;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Copied from the "firstFriend" preference in onResume, so the handler knows whether to clear
	 * that flag once data arrives.
	 */
	private boolean firstMessage;  //是否需要重新加载好友数据

	private UpdateFriendReceiver updateFriendReceiver;

	private FriendAdapter friendsAdapter;  //适配器

	private List<FriendGroup> friendGroup;
	/**
	 * Keys "friends", "fans", "follow" and "group" link each list to the adapter. initData puts
	 * them in, and clearList empties the same list objects in place.
	 */
	private Map<String, List<User>> friendsMap;

	private List<User> friendList;   // 好友列表
	private List<User> fansList;     // 粉丝列表
	private List<User> followList;   // 关注列表
	private List<User> groupList;   // 群组列表

	/**
	 * 成功的标志
	 */
	private final int DATA_SUCCESS = 1;
	/**
	 * Bound to the thread that builds the activity. Network results are posted here so that
	 * notifyDataSetChanged runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_SUCCESS:
				// Writing false here means later onResume calls skip the reload until something
				// sets the preference back to true.
				if(firstMessage){
					editor.putBoolean("firstFriend", false);
					editor.commit();
				}
				friendsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_friends);
		preferences = getSharedPreferences("shoppingChat", MODE_PRIVATE);
		editor = preferences.edit();

		lv_friends = (ExpandableListView) findViewById(R.id.lv_friends);
		// Removes the default group arrow. onGroupClick draws its own iv_expandable icon instead.
		lv_friends.setGroupIndicator(null);

		initTitle();
		tv_title.setText(getStringResource(R.string.title_friend));

		updateFriendReceiver = new UpdateFriendReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateFriendList");
		// Registered here and unregistered in onDestroy, so the two must stay paired across the
		// lifecycle.
		registerReceiver(updateFriendReceiver, filter);
	}

	@Override
	protected void initData() {
		friendsMap = new HashMap<String, List<User>>();
		friendList = new ArrayList<User>();
		fansList = new ArrayList<User>();
		followList = new ArrayList<User>();
		groupList = new ArrayList<User>();

		friendGroup = FriendGroup.getFriendGroup();

		friendsMap.put("friends", friendList);
		friendsMap.put("fans", fansList);
		friendsMap.put("follow", followList);
		friendsMap.put("group", groupList);

		friendsAdapter = new FriendAdapter(this, friendGroup, friendsMap);
		lv_friends.setAdapter(friendsAdapter);

	}

	@Override
	protected void initEvent() {
		lv_friends.setOnGroupClickListener(this);

	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// The "1"/"0" string in FriendGroup tracks the open state that picks the arrow drawable.
		// For example, clicking a group marked "1" shows the normal icon and stores "0".
		ImageView iv_expandable = (ImageView) v
				.findViewById(R.id.iv_expandable);
		FriendGroup group = friendGroup.get(groupPosition);
		if (group.getIsExpand().equals("1")) {
			iv_expandable.setImageDrawable(getResources().getDrawable(
					R.drawable.friend_expandable_normal));
			group.setIsExpand("0");
		} else {
			iv_expandable.setImageDrawable(getResources().getDrawable(
					R.drawable.friend_expandable_down));
			group.setIsExpand("1");
		}

		// Returning false lets ExpandableListView still expand or collapse the group by its
		// default handling.
		return false;
	}

	@Override
	protected void processSuccessResult(String res) {
		// Empties the old entries first so a repeated load does not stack duplicates onto what is
		// already shown.
		clearList();
		JSONObject obj = CommonTool.parseFromJson(res);
		JSONObject data = CommonTool.getJsonObj(obj, "data");
		friendList = User.parseUserList(data, "friend", friendList);
		fansList = User.parseUserList(data, "fans", fansList);
		followList = User.parseUserList(data, "cares", followList);
		groupList = User.parseGroupList(data, "groups", groupList);
		// Adapter refresh happens on the handler's thread, not here.
		handler.sendEmptyMessage(DATA_SUCCESS);
	}

	/**
	 * 清空列表
	 */
	private void clearList() {
		friendList.clear();
		fansList.clear();
		followList.clear();
		groupList.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		firstMessage = preferences.getBoolean("firstFriend", false);
		if (firstMessage) {
			clearList();
			// An empty user id means no one is signed in, and then no request is sent.
			if(!"".equals(MyApplication.getInstance().getCurrentUserId())){
				// Set true for this load, while the broadcast path clears it before the same
				// request.
				dialogFlag = true;
				getServer("http://api.mall.example/index.php/Member/Group/index", null, true, "get");
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateFriendReceiver);
		super.onDestroy();
	}

	/**
	 * 接收更新好友列表的广播
	 */
	class UpdateFriendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads with dialogFlag cleared and ignores firstMessage, so a broadcast forces a
			// fresh fetch whatever the preference says.
			if (intent.getAction().equals("updateFriendList")) {
				dialogFlag = false;
				getServer("http://api.mall.example/index.php/Member/Group/index", null, true, "get");
			}
		}
	}

}
