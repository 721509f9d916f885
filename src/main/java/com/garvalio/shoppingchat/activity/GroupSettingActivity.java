/*
 * Settings screen for one group chat: it shows the group name, head count and buying state, and
 * lets the user change that state, clear the chat history, mute the group or leave it. Two ids
 * arrive in the intent: groupId names the group to the app server, and goupId names it to the chat
 * SDK. Before each server call the inherited method field is set, so processSuccessResult can map
 * the reply to UPDATE_SUCCESS or EXIT_SUCCESS, and the Handler then updates the screen or leaves
 * the chat group. Muting only edits the ignore list kept by the SDK model and makes no server
 * call.
 */
package com.garvalio.shoppingchat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.applib.model.HXSDKModel;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 团购设置
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Codes posted from processSuccessResult; the handler ignores any other value, including the
	 * default 0.
	 */
	private static final int UPDATE_SUCCESS = 1;
	private static final int EXIT_SUCCESS = 2;

	private LinearLayout ll_shopping_state; // 采购状态
	private TextView tv_group_name; // 群名
	private TextView tv_group_num; // 群人数
	private LinearLayout ll_message_delete; // 清空群消息
	private Button bt_group_exit; // 退出群
	private TextView tv_shopping_state; // 采购状态值
	private CheckBox cb_message_ignore; // 消息免打扰

	// 主线程
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				// 更新成功,界面显示
				oldState = state;
				if (state.equals("1")) { // 采购
					tv_shopping_state.setText(getStringResource(R.string.shoppingstate_buy));
				} else {
					tv_shopping_state.setText(getStringResource(R.string.shoppingstate_notbuy));
				}
				// 广播通知采购状态已更新
				Intent intent = new Intent();
				// Other screens listening for this action receive the new state in the
				// "shoppingState" extra: "1" for buying, "0" for not.
				intent.setAction("updateShoppingState");
				intent.putExtra("shoppingState", state);
				sendBroadcast(intent);
				break;
			case EXIT_SUCCESS:
				// Leaving the chat group blocks, so it runs on a new thread; it starts only after
				// the server reply to quitGroup has been handled here.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 退出群的方法实现
							EMGroupManager.getInstance().exitFromGroup(goupId);
							// View work and finish go back to the UI thread; the chat and main
							// screens are reached through their static references, each checked
							// for null because either may not exist.
							runOnUiThread(new Runnable() {
								public void run() {
									Intent bIntent = new Intent();
									bIntent.setAction("updateFriendList");
									sendBroadcast(bIntent);
									if (ChatActivity.chatActivity != null) {// 关闭上一个聊天界面
										ChatActivity.chatActivity.finish();
									}
									if (MainActivity.mainActivity != null) {
										MainActivity.mainActivity.refreshUI();
									}
									finish();
								}
							});
						} catch (final Exception e) {
							// On failure the screen stays open and shows the SDK's message; e is
							// final so the inner Runnable can read it.
							runOnUiThread(new Runnable() {
								public void run() {
									showShortToast("退出群聊失败: " + e.getMessage());
								}
							});
						}
					}
				}).start();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sent with the buying-state and quit requests.
	 */
	private String groupId; // 团ID
	/**
	 * Used to leave the chat group, delete its conversation and mute it.
	 */
	private String goupId; // 环信群ID
	/**
	 * Last state the server confirmed; updateShoppingState compares new choices against it.
	 */
	private String oldState; // 原采购状态
	/**
	 * State sent in the pending request; copied into oldState once it succeeds.
	 */
	private String state; // 采购状态
	private List<String> groupList; // 群ID
	private HXSDKModel model;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_group_setting);
		ll_shopping_state = (LinearLayout) findViewById(R.id.ll_shopping_state);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_group_num = (TextView) findViewById(R.id.tv_group_num);
		tv_shopping_state = (TextView) findViewById(R.id.tv_shopping_state);
		ll_message_delete = (LinearLayout) findViewById(R.id.ll_message_delete);
		bt_group_exit = (Button) findViewById(R.id.bt_group_exit);
		cb_message_ignore = (CheckBox) findViewById(R.id.cb_message_ignore);
	}

	@Override
	protected void initData() {
		groupList = EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup();
		// A null list is replaced with an empty one so later calls on it do not fail.
		if (groupList == null) {
			groupList = new ArrayList<String>();
		}
		groupId = CommonTool.format(getIntent().getStringExtra("groupId"));
		goupId = CommonTool.format(getIntent().getStringExtra("goupId"));
		tv_group_name.setText(CommonTool.format(getIntent().getStringExtra("groupName")));
		tv_group_num.setText(CommonTool.format(getIntent().getStringExtra("groupNum") + "人"));
		oldState = CommonTool.format(getIntent().getStringExtra("shoppingState"));
		// Only "1" counts as buying; any other value shows not buying.
		if (oldState.equals("1")) { // 采购
			tv_shopping_state.setText(getStringResource(R.string.shoppingstate_buy));
		} else {
			tv_shopping_state.setText(getStringResource(R.string.shoppingstate_notbuy));
		}
		// 勿扰
		model = HXSDKHelper.getInstance().getModel();
		// The checkbox reflects whether goupId is in the model's ignore list, and onCheckedChanged
		// edits this same list object.
		groupList = model.getSettingMsgIgnoreGroup();
		if (groupList.contains(goupId)) {
			cb_message_ignore.setChecked(true);
		} else {
			cb_message_ignore.setChecked(false);
		}
	}

	@Override
	protected void initEvent() {
		ll_shopping_state.setOnClickListener(this);
		ll_message_delete.setOnClickListener(this);
		bt_group_exit.setOnClickListener(this);
		cb_message_ignore.setOnCheckedChangeListener(this);
	}

	// 点击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shopping_state: // 采购状态
			// Three buttons: positive asks for "1", neutral for "0", and negative only closes the
			// dialog.
			AlertDialog.Builder buyDialog = new AlertDialog.Builder(this);
			buyDialog.setTitle(CommonTool.getString(this, R.string.dialog_title));
			buyDialog.setMessage(CommonTool.getString(this, R.string.dialog_shoppingstate_content));
			buyDialog.setPositiveButton(CommonTool.getString(this, R.string.shoppingstate_buy), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateShoppingState("1");
				}
			});
			buyDialog.setNeutralButton(CommonTool.getString(this, R.string.shoppingstate_notbuy), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateShoppingState("0");
				}
			});
			buyDialog.setNegativeButton(CommonTool.getString(this, R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			buyDialog.create().show();
			break;
		case R.id.ll_message_delete: // 清空群消息
			AlertDialog.Builder remindDialog = new AlertDialog.Builder(this);
			remindDialog.setTitle(getStringResource(R.string.dialog_title));
			remindDialog.setMessage(getStringResource(R.string.confirmCleanChat));
			remindDialog.setPositiveButton(getStringResource(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 清空消息
					EMChatManager.getInstance().deleteConversation(goupId);
					if (MainActivity.mainActivity != null) {
						MainActivity.mainActivity.refreshUI();
					}
					if (ChatActivity.chatActivity != null) {
						ChatActivity.chatActivity.refreshUI();
					}
					showShortToast(getStringResource(R.string.cleanOver));
					dialog.cancel();
				}
			});
			remindDialog.setNegativeButton(getStringResource(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			break;
		case R.id.bt_group_exit: // 退出群
			AlertDialog.Builder abandonDialog = new AlertDialog.Builder(this);
			abandonDialog.setTitle(CommonTool.getString(this, R.string.dialog_title));
			abandonDialog.setMessage(CommonTool.getString(this, R.string.dialog_exitgroup_content));
			abandonDialog.setPositiveButton(CommonTool.getString(this, R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 执行退群操作
					method = "exitGroup";
					Map<String, String> map = new HashMap<String, String>();
					map.put("groupId", groupId);
					getServer("http://app.groupchat.example/index.php/Member/Group/quitGroup", map, true, "upload");
				}
			});
			abandonDialog.create().show();
			break;
		}
	}

	// 是否屏蔽消息
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) { // 选中,把群ID添居群集合
			groupList.add(goupId);
		} else { // 不选中,把群ID删除
			groupList.remove(goupId);
		}
		// The whole list is written back on each toggle, so the saved setting follows the
		// checkbox.
		model.setSettingMsgIgnoreGroup(groupList);
	}

	// 采购状态
	public void updateShoppingState(String state) {
		// 保存采购状态
		this.state = state;
		// Example: with oldState "1", choosing "1" sends nothing; choosing "0" sends status "0",
		// and oldState becomes "0" once the handler sees UPDATE_SUCCESS.
		if (!oldState.equals(state)) { // 与原变态不同,才执行修改操作
			// 执行更新采购状态
			method = "updateShoppingState";
			Map<String, String> map = new HashMap<String, String>();
			map.put("groupId", groupId);
			map.put("status", state);
			getServer("http://app.groupchat.example/index.php/Member/Group/isbuy", map, true, "upload");
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void processSuccessResult(String result) {
		try {
			JSONObject js = CommonTool.parseFromJson(result);
			JSONObject data = CommonTool.getJsonObj(js, "data");
			Message msg = new Message();
			// method was set just before the request, so it picks which handler branch runs; any
			// other value leaves what at 0.
			if (method.equals("updateShoppingState")) {
				msg.what = UPDATE_SUCCESS;
				msg.obj = data;
			} else if (method.equals("exitGroup")) {
				msg.what = EXIT_SUCCESS;
				msg.obj = data;
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// A parse error only prints the stack trace, so neither the screen nor oldState
			// changes.
			e.printStackTrace();
		}
	}
}
