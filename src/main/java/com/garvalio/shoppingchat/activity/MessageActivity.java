/*
 * Lists chat conversations that have messages, newest last message first, through MessageAdapter.
 * The list object is shared with the adapter and refilled in place by refresh. Refresh runs on
 * init, on every resume and on an "updateMessageList" broadcast. A static reference lets other
 * screens reach the live instance and show or hide the error bar. lastView is kept for the adapter
 * through its getter and setter.
 */
package com.garvalio.shoppingchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表（主页面的消息标签）
 */
public class MessageActivity extends BaseActivity {

	/**
	 * Set in initView and cleared in onDestroy only if it still points to this instance.
	 */
	public static MessageActivity messageActivity;

	private ListView lv_message;
	private LinearLayout ll_message; // 连接错误提示栏
	private TextView tv_error;
	private MessageAdapter messageAdapter;
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private View lastView; // 上一个滑开的条目
	private UpdateMessageReceiver updateMessageReceiver;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message);
		messageActivity = this;
		lv_message = (ListView) findViewById(R.id.lv_message);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		tv_error = (TextView) ll_message.findViewById(R.id.tv_message);

		initTitle();
		tv_title.setText(getStringResource(R.string.title_message));

		updateMessageReceiver = new UpdateMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateMessageList");
		registerReceiver(updateMessageReceiver, filter);
	}

	@Override
	protected void initData() {
		// The adapter holds this same list, so refresh must clear and refill it rather than assign
		// a new one.
		messageAdapter = new MessageAdapter(this, this, conversationList);
		lv_message.setAdapter(messageAdapter);
		refresh();
	}

	/**
	 * 重新读取会话列表
	 */
	public void refresh() {
		conversationList.clear();
		conversationList.addAll(loadConversations());
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * 有消息的会话，最后一条消息最新的在前
	 */
	private List<EMConversation> loadConversations() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Empty conversations are skipped, which also means the comparator's getLastMessage
			// calls always have a message.
			if (conversation.getAllMessages().size() != 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				// Sorts in descending time order, e.g. a conversation at 200 comes before one at
				// 100. Comparing instead of subtracting avoids overflow when narrowing a long
				// difference to int.
				return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
			}
		});
		return list;
	}

	public void showError(String text) {
		tv_error.setText(text);
		ll_message.setVisibility(View.VISIBLE);
	}

	public void hideError() {
		ll_message.setVisibility(View.GONE);
	}

	public View getLastView() {
		return lastView;
	}

	public void setLastView(View lastView) {
		this.lastView = lastView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads when the tab returns, so new conversations show up.
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in initView.
		unregisterReceiver(updateMessageReceiver);
		if (messageActivity == this) {
			messageActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 接收更新消息列表的广播
	 */
	class UpdateMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updateMessageList")) {
				refresh();
			}
		}
	}
}
