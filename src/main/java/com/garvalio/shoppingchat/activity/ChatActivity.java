/*
 * Chat screen for one single or group conversation, keyed by toChatUsername. initData needs the
 * views set up in initView. It reads the intent, and for groups it requests group details from the
 * server; the response arrives in processSuccessResult, which fills the title and the group
 * attributes attached to outgoing messages. The displayed list is rebuilt from the SDK
 * conversation by refreshList, which also marks every message read. That rebuild runs on resume,
 * after sending, in send callbacks and on new-message events for this conversation. Events are
 * only received between onResume and onStop, and a broadcast updates the shopping state sent with
 * group messages.
 */
package com.garvalio.shoppingchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.init.DemoHXSDKHelper;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.tool.SmileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天页面（单聊 chatType 1，群聊 chatType 2）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

	/**
	 * Set in initView and cleared in onDestroy only if it still points to this instance, so a
	 * newer chat screen's reference is not wiped.
	 */
	public static ChatActivity chatActivity;

	private ListView lv_chat;
	private EditText et_message;
	private Button bt_send;

	private int chatType;
	private String toChatUsername; // 单聊为对方ID，群聊为环信群ID
	private String otherNickname = "";
	private String otherHeadPic = "";
	private String groupId = ""; // 服务器的群ID
	private String groupName = "";
	private String groupHeadPic = "";
	private String myShoppingState = "";
	/**
	 * Intent flags used only to decide whether the main screen should refresh after the list
	 * loads.
	 */
	private boolean isFirst, isChange;

	private EMConversation conversation;
	private List<EMMessage> messageList = new ArrayList<EMMessage>();
	private ChatAdapter chatAdapter;
	private UpdateStateReceiver updateStateReceiver;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_chat);
		chatActivity = this;
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_message = (EditText) findViewById(R.id.et_message);
		bt_send = (Button) findViewById(R.id.bt_send);
		initTitle();
		iv_left.setVisibility(View.VISIBLE);

		updateStateReceiver = new UpdateStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateShoppingState");
		// Unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(updateStateReceiver, filter);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Any value other than CHATTYPE_GROUP is treated as a single chat.
		chatType = intent.getIntExtra("chatType", Constant.CHATTYPE_SINGLE);
		isFirst = intent.getBooleanExtra("isFirst", false);
		isChange = intent.getBooleanExtra("isChange", false);
		if (chatType == Constant.CHATTYPE_GROUP) {
			// The key "goupId" is used both to read the extra and as the request parameter.
			toChatUsername = CommonTool.format(intent.getStringExtra("goupId"));
			// processSuccessResult checks method to tell which request answered, so it is set
			// before getServer.
			method = "groupDetail";
			Map<String, String> map = new HashMap<String, String>();
			map.put("goupId", toChatUsername);
			getServer("http://app.shop.example/index.php/" + Constant.GROUP_DETAIL_BYHX, map, true, "get");
		} else {
			toChatUsername = CommonTool.format(intent.getStringExtra("userId"));
			otherNickname = CommonTool.format(intent.getStringExtra("otherNickname"));
			otherHeadPic = CommonTool.format(intent.getStringExtra("otherHeadPic"));
			// Falls back to the user ID as the title when no nickname was passed.
			tv_title.setText(otherNickname.equals("") ? toChatUsername : otherNickname);
		}
		chatAdapter = new ChatAdapter();
		lv_chat.setAdapter(chatAdapter);
		// The adapter must be attached before refreshList, which calls notifyDataSetChanged on it.
		refreshList();
		// 已读状态改变（或新加入群），刷新主页面的未读数和消息列表
		if ((isChange || isFirst) && MainActivity.mainActivity != null) {
			MainActivity.mainActivity.refreshUI();
		}
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		bt_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.iv_right: // 群详情
			Intent intent = new Intent(this, GroupActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.bt_send:
			String content = et_message.getText().toString();
			// Empty input is ignored; text made only of spaces is still sent.
			if (content.length() > 0) {
				sendText(content);
			}
			break;
		}
	}

	@Override
	protected void processSuccessResult(String res) {
		if (method.equals("groupDetail")) {
			JSONObject data = CommonTool.getJsonObj(CommonTool.parseFromJson(res), "data");
			groupName = CommonTool.format(CommonTool.getJsonString(data, "goupName"));
			// The server's group ID differs from toChatUsername. iv_right becomes visible only
			// here, so GroupActivity always receives the ID set by this response.
			groupId = CommonTool.format(CommonTool.getJsonString(data, "groupId"));
			groupHeadPic = CommonTool.format(CommonTool.getJsonString(data, "logo"));
			myShoppingState = CommonTool.format(CommonTool.getJsonString(data, "isbuy"));
			tv_title.setText(groupName);
			iv_right.setImageResource(R.drawable.group_detail);
			iv_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		SharedPreferences sp = getSharedPreferences(Constant.APP_SP, MODE_PRIVATE);
		String myNickname = sp.getString(Constant.SP_NICKNAME, "");
		if (myNickname.equals("")) {
			// Without a saved nickname, the mobile number passed through CommonTool.subString is
			// sent instead.
			myNickname = CommonTool.subString(MyApplication.getInstance().getMobile());
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == Constant.CHATTYPE_GROUP) {
			// A new message defaults to single chat, so only group chats need setting.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The recipient is the peer's ID in a single chat and the chat group ID in a group chat.
		message.setReceipt(toChatUsername);
		// The sender's profile travels in message attributes; the adapter reads myNickname and
		// myHeadPic back from each message.
		message.setAttribute("myNickname", myNickname);
		message.setAttribute("myHeadPic", sp.getString(Constant.SP_HEADPIC, ""));
		if (chatType == Constant.CHATTYPE_GROUP) {
			message.setAttribute("groupName", groupName);
			message.setAttribute("groupHeadPic", groupHeadPic);
			// Comes from the group detail response or from the latest updateShoppingState
			// broadcast.
			message.setAttribute("myShoppingState", myShoppingState);
		} else {
			message.setAttribute("otherNickname", otherNickname);
			message.setAttribute("otherHeadPic", otherHeadPic);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Both callbacks go through refreshUI, so the row's spinner or failure icon
				// updates when the send finishes.
				refreshUI();
			}

			@Override
			public void onError(int code, String error) {
				refreshUI();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		et_message.setText("");
		// Refreshes at once so the new message appears, still in progress, before the callback
		// fires.
		refreshUI();
	}

	/**
	 * 刷新消息列表（任意线程可调用）
	 */
	public void refreshUI() {
		// runOnUiThread lets callers on SDK threads trigger list updates safely.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		});
	}

	private void refreshList() {
		// Fetches the conversation again on every refresh and marks all its messages read, so an
		// open screen keeps its unread count at zero.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.markAllMessagesAsRead();
		messageList.clear();
		// Copied into the adapter's own list, which stays unchanged between refreshes.
		messageList.addAll(conversation.getAllMessages());
		chatAdapter.notifyDataSetChanged();
		if (messageList.size() > 0) {
			// Scrolls to the newest message.
			lv_chat.setSelection(messageList.size() - 1);
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
			final EMMessage message = (EMMessage) event.getData();
			// Group messages are matched by recipient, the group, and single messages by sender,
			// mirroring how toChatUsername is chosen.
			String username = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			if (username.equals(toChatUsername)) {
				// The event may arrive off the UI thread, so the refresh goes through refreshUI.
				refreshUI();
			} else {
				// 不是当前会话的消息，提示新消息
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads to pick up messages that arrived while the event listener was unregistered.
		refreshList();
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).pushActivity(this);
		// Registered for new-message events only, from onResume until onStop.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onStop() {
		// Removes the listener registered in onResume.
		EMChatManager.getInstance().unregisterEventListener(this);
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).popActivity(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in initView.
		unregisterReceiver(updateStateReceiver);
		if (chatActivity == this) {
			chatActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 接收采购状态更新的广播
	 */
	class UpdateStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updateShoppingState")) {
				// Only messages sent after this point carry the new state.
				myShoppingState = CommonTool.format(intent.getStringExtra("shoppingState"));
			}
		}
	}

	/**
	 * 消息列表适配器
	 */
	class ChatAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Sent rows (type 0) and received rows (type 1) use different layouts. Two view types
			// keep a recycled row from being reused for the other direction.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean isSend = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				// A recycled convertView always matches the layout for isSend, because of the view
				// type above.
				convertView = inflater.inflate(isSend ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			ImageView iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			TextView tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			// 与上一条相隔一分钟以上才显示时间
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 60 * 1000) {
				// The gap is measured from the previous message only. Messages at 0, 50 and 100 s
				// show a timestamp on the first row only, since each gap is under a minute.
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
			MessageBody body = message.getBody();
			// Non-text bodies show an empty bubble.
			String text = body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "";
			tv_chatcontent.setText(SmileUtils.getSmiledText(ChatActivity.this, text), TextView.BufferType.SPANNABLE);
			String headPic = message.getStringAttribute("myHeadPic", "");
			iv_userhead.setTag(headPic);
			// In both directions the picture comes from the message's myHeadPic attribute, which
			// the sender sets to their own picture.
			ImageLoader.getInstance().displayImage(headPic, iv_userhead, CommonTool.getOptions(R.drawable.user_head));
			if (isSend) {
				ProgressBar pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				ImageView msg_status = (ImageView) convertView.findViewById(R.id.msg_status);
				// The spinner shows for CREATE or INPROGRESS and the failure icon only for FAIL;
				// any other status hides both.
				pb_sending.setVisibility(message.status == EMMessage.Status.INPROGRESS || message.status == EMMessage.Status.CREATE ? View.VISIBLE : View.GONE);
				msg_status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			} else {
				TextView tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				String nickname = message.getStringAttribute("myNickname", "");
				// Falls back to the sender's ID when the message carries no nickname.
				tv_nickname.setText(nickname.equals("") ? message.getFrom() : nickname);
			}
			return convertView;
		}
	}
}
