/*
 * Lists EaseMob chat conversations, one row each, with the peer's name and avatar, the last
 * message digest with smileys, its time, an unread badge and a failed-send marker. Names and
 * pictures come from string attributes on the last message, chosen by whether the conversation is
 * a group and by message direction, with the conversation's user name as the name fallback. Each
 * row is a horizontal scroll view whose content is stretched to the screen width, leaving the
 * delete button off-screen to the right. Releasing a touch snaps the row open or shut, and the
 * activity records the last opened row so it can be closed when another one opens. Deleting
 * removes the conversation from the SDK and from the list, and asks MainActivity to update its
 * unread label when the conversation had unread messages.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.ChatActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.activity.MessageActivity;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.tool.SmileUtils;

import java.util.Date;
import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private MessageActivity activity;
	private List<EMConversation> conversationList;
	private LayoutInflater inflater;
	/**
	 * Screen width in pixels, measured once in the constructor.
	 */
	private int width;

	public MessageAdapter(Context context, MessageActivity activity,
			List<EMConversation> conversationList) {
		super();
		this.context = context;
		this.activity = activity;
		this.conversationList = conversationList;
		inflater = LayoutInflater.from(context);
		DisplayMetrics dm = new DisplayMetrics();
		// Needs a non-null activity, because the window manager is read from it.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return conversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, null);
			holder = new ViewHolder();
			holder.hsc_slide = (HorizontalScrollView) convertView
					.findViewById(R.id.hsc_slide);
			holder.ll_slide_content = (LinearLayout) convertView
					.findViewById(R.id.ll_slide_content);
			holder.iv_user_head = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			holder.iv_msg_state = (ImageView) convertView
					.findViewById(R.id.iv_msg_state);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_unread_msg_num = (TextView) convertView
					.findViewById(R.id.tv_unread_msg_num);
			holder.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			// Stretching the content to the full screen width pushes tv_delete past the visible
			// edge; this is done only on inflate, since recycled rows keep their params.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.ll_slide_content.getLayoutParams();
			lp.width = width;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind resets the scroll, so a recycled row that was swiped open shows closed.
		holder.hsc_slide.smoothScrollTo(0, 0);
		final EMConversation conversation = getItem(position);
		final String username = conversation.getUserName();
		String nickname = "";
		String headPic = "";
		final int unreadCount = conversation.getUnreadMsgCount();
		if (unreadCount > 0) {
			holder.tv_unread_msg_num.setVisibility(View.VISIBLE);
			// Counts above 99 show "..."; 100 unread shows "...", and 42 shows "42".
			if (unreadCount > 99) {
				holder.tv_unread_msg_num.setText("...");
			} else {
				holder.tv_unread_msg_num.setText(unreadCount + "");
			}
		} else {
			holder.tv_unread_msg_num.setVisibility(View.GONE);
		}

		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			holder.tv_message
					.setText(
							SmileUtils.getSmiledText(context, CommonTool.getMessageDigest(lastMessage, context)),
							TextView.BufferType.SPANNABLE);
			try {
				// Groups read groupHeadPic and groupName. A received single message carries the
				// sender's "my" fields and a sent one carries the "other" fields, so the peer is
				// shown either way.
				if (conversation.isGroup()) {
					headPic = lastMessage.getStringAttribute("groupHeadPic");
					nickname = lastMessage.getStringAttribute("groupName");
				} else {
					if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
						nickname = lastMessage.getStringAttribute("myNickname");
						headPic = lastMessage.getStringAttribute("myHeadPic");
					} else {
						nickname = lastMessage
								.getStringAttribute("otherNickname");
						headPic = lastMessage
								.getStringAttribute("otherHeadPic");
					}
				}
			} catch (EaseMobException e) {
				// A failed attribute read is only printed; values read before the failure are kept
				// and the rest stay empty.
				e.printStackTrace();
			}

			holder.tv_time.setText(DateUtils.getTimestampString(new Date(
					lastMessage.getMsgTime())));
			// The marker appears only for sent messages whose status is FAIL.
			if (lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL) {
				holder.iv_msg_state.setVisibility(View.VISIBLE);
			} else {
				holder.iv_msg_state.setVisibility(View.GONE);
			}
		} else {
			// Clears text left over from a recycled row when the conversation has no messages.
			holder.tv_message.setText("");
			holder.tv_time.setText("");
			holder.iv_msg_state.setVisibility(View.GONE);
		}
		// A null or empty nickname falls back to the conversation's user name.
		if (nickname == null || nickname.equals("")) {
			nickname = username;
		}
		holder.tv_user_name.setText(nickname);
		holder.iv_user_head.setTag(headPic);
		if (conversation.getIsGroup()) {
			ImageLoader.getInstance().displayImage(
					CommonTool.getSmallPic(headPic), holder.iv_user_head,
					CommonTool.getOptions(R.drawable.group_head));
		} else {
			ImageLoader.getInstance().displayImage(headPic,
					holder.iv_user_head,
					CommonTool.getOptions(R.drawable.user_head));
		}
		// Decides on release whether the swiped row snaps open or shut.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean flag = false;
				switch (event.getAction()) {
				// Only ACTION_UP is handled and returns true; every other action returns false.
				case MotionEvent.ACTION_UP:
					// The listener sits on convertView, so its tag is this row's holder.
					ViewHolder holder = (ViewHolder) view.getTag();
					// 当前已滑动的距离
					int scorllW = holder.hsc_slide.getScrollX();
					// Snap rule: with a 120 px delete button, a release at scrollX 50 (below half,
					// 60) snaps shut, while one at 70 snaps open to 120.
					int actionW = holder.tv_delete.getWidth();
					// 因为我们只允许滑动delete的宽度，所以scrollw一定小于等于actionw, 否则就是有问题的
					if (scorllW < (actionW / 2)) {
						// 平滑移动到0处
						holder.hsc_slide.smoothScrollTo(0, 0); // 第一个参数是X轴的左边, 第二个参数是Y轴坐标
					} else {
						// Before opening this row, a different row that was left open is reset.
						View lastView = activity.getLastView();
						if (lastView != null && lastView.getScrollX() != 0) {
							// 需要把上一个的滑动后的的视图设置为还原状态
							if (lastView == view) {
								// 是当前view的不做什么处理, 只有不是的的时候才需要重置视图
							} else {
								// Jumps back with no animation, unlike the smooth scrolls used for
								// this row.
								lastView.scrollTo(0, 0);
							}
						}
						// 因为已经超过了delete的1/2, 所以平滑移动到 x, y
						holder.hsc_slide.smoothScrollTo(actionW, 0);
						// Records this row's scroll view as the open one for the next swipe.
						lastView = holder.hsc_slide;
						activity.setLastView(lastView);
					}
					flag = true;
					break;
				}
				return flag;
			}
		});
		// Final copies so the click listener can capture the shown name and picture.
		final String otherNickname = nickname;
		final String otherHeadPic = headPic;
		holder.ll_slide_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatActivity.class);
				if (conversation.isGroup()) {
					intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
					// For groups, the conversation's user name goes under the key "goupId",
					// spelled exactly as here.
					intent.putExtra("goupId", username);
				} else {
					intent.putExtra("chatType", Constant.CHATTYPE_SINGLE);
					intent.putExtra("userId", username);
					intent.putExtra("otherNickname", otherNickname);
					intent.putExtra("otherHeadPic", otherHeadPic);
				}
				// isChange is added only when the conversation had unread messages at bind time.
				if(unreadCount > 0){
					intent.putExtra("isChange", true);
				}
				context.startActivity(intent);
			}
		});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除该会话
				EMChatManager.getInstance().deleteConversation(
						conversation.getUserName(),
						conversation.isGroup(), false);
				// The local list is changed after the SDK delete, and notifyDataSetChanged rebinds
				// the rows.
				conversationList.remove(position);
				notifyDataSetChanged();
				//更新未读消息数
				if(unreadCount > 0){
					// The static MainActivity reference is checked for null before its unread
					// label is updated.
					if(MainActivity.mainActivity != null){
						MainActivity.mainActivity.updateUnreadLabel();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Reads a string resource by id from the given context.
	 */
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	class ViewHolder {
		HorizontalScrollView hsc_slide;
		LinearLayout ll_slide_content;
		ImageView iv_user_head;
		ImageView iv_msg_state;
		TextView tv_user_name;
		TextView tv_message;
		TextView tv_unread_msg_num;
		TextView tv_time;
		TextView tv_delete;
		ImageView iv_line;
	}

}
