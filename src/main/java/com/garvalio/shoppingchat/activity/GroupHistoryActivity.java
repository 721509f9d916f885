/*
 * Shows, in a grid, the visitors of one group as reported by the server. initData builds an empty
 * list that the adapter and grid share, then requests the members of the group in the "groupId"
 * extra with status "0". processSuccessResult parses the reply into that list and posts
 * DATA_SUCCESS, so the Handler redraws the grid. Tapping a cell opens the personal data screen for
 * that user.
 */
package com.garvalio.shoppingchat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.GroupMemberAdapter;
import com.garvalio.shoppingchat.bean.User;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 群游客列表
 */
public class GroupHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int DATA_SUCCESS = 1;

	private GridView gv_group_member; // 群成员列表

	private GroupMemberAdapter groupMemberAdapter; // 群成员适配器
	private List<User> userList; // 群成员
	private View empty; // EmptyView

	private String groupId; // 群ID

	// 主线程
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_SUCCESS: // 设置适配器
				groupMemberAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_group_member);
		gv_group_member = (GridView) findViewById(R.id.gv_group_member);
		empty = findViewById(R.id.empty);
	}

	@Override
	protected void initData() {
		groupId = getIntent().getStringExtra("groupId");
		userList = new ArrayList<User>();
		groupMemberAdapter = new GroupMemberAdapter(this, userList);
		gv_group_member.setAdapter(groupMemberAdapter);
		// While the list has no rows, the grid shows this view instead.
		gv_group_member.setEmptyView(empty);
		// 接口参数 status 成员类型 0：游客  1：团员 查游客
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		map.put("status", "0");
		getServer("http://app.groupchat.example/index.php/Member/Group/memberGroup", map, true, "get");

	}

	@Override
	protected void initEvent() {
		gv_group_member.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gv_group_member:
			Intent intent = new Intent(GroupHistoryActivity.this, PersonalDataAddRemoveActivity.class);
			// position indexes userList directly, so userList must be the list the adapter
			// renders; the chosen user's id goes out as the "youId" extra.
			intent.putExtra("youId", userList.get(position).getId());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void processSuccessResult(String result) {
		try {
			JSONObject js = CommonTool.parseFromJson(result);
			userList = User.parseGroupUserList(js, "data", userList);
			// Only success posts a message; a parse error is just printed and the grid keeps its
			// old rows.
			handler.sendEmptyMessage(DATA_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
