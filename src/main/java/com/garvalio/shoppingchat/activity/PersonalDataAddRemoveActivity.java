/*
 * Shows another user's profile, fetched from the member-info endpoint, and lets the viewer follow
 * or unfollow them, blacklist or unblacklist them, open a chat, or enlarge their avatar. The
 * method field holds a tag naming the last request sent, and processSuccessResult branches on that
 * tag to decide how to parse the reply and which views to change. CARES holds the follow state and
 * is shared between the response handler and the follow toggle in onClick. The data fields filled
 * from the profile reply are later read by the chat and avatar clicks. When the id passed in is
 * the current user's own, the screen hands off to PersonalDataActivity and closes.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.widget.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查看添加//查看移除好友详细资料
 * 
 */
public class PersonalDataAddRemoveActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView iv_attention;
	private TextView tv_explain;
	private TextView tv_userName;
	private TextView tv_name, tv_age, tv_email;
	private LinearLayout ll_personalAddBlacklist,ll_personalCancleBlacklist;//查看加黑名单布局，查看解除黑名单布局
	private Button bt_personalCancleBlacklist;//查看移除黑名单状态时的解除黑名单按钮
	private LinearLayout ll_attention;
	private CircularImage iv_portrait;
	private LinearLayout ll_blacklist;//加入黑名单
	private LinearLayout ll_chat;//聊天
	/**
	 * Follow state: 1 means followed. Any other value (2 after an unfollow or unblacklist, 0
	 * before the profile loads) leaves the user treated as not followed, so a tap sends addCares.
	 */
	private int CARES;//关注状态 “1已关注，2未关注”
	/**
	 * Tag compared by processSuccessResult against "getOtherID", "cares", "removecares",
	 * "blacklist" and "cancleblacklist", so onClick sets it before each getServer call.
	 */
	private String method="getOtherID";
	/**
	 * These stay null until the profile reply is parsed; the portrait click checks dataLogo for
	 * null or empty before opening the enlarged view.
	 */
	private String dataRealName, dataAge, dataSign, dataEmaile, dataMobile, dataLogo,dataRelation,firstId;
	private String youId;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personaldata_addremove);
		iv_attention = (ImageView) findViewById(R.id.iv_attention);;
		tv_explain = (TextView) findViewById(R.id.personal_tv_explain);
		tv_userName = (TextView) findViewById(R.id.personal_add_tv_userName);
		tv_name = (TextView) findViewById(R.id.personal_tv_name);
		tv_age = (TextView) findViewById(R.id.personal_tv_age);
		tv_email = (TextView) findViewById(R.id.personal_tv_email);
		ll_personalAddBlacklist = (LinearLayout) findViewById(R.id.personal_ll_addblacklist);
		bt_personalCancleBlacklist = (Button) findViewById(R.id.personal_bt_cancleblacklist);
		ll_personalCancleBlacklist = (LinearLayout) findViewById(R.id.personal_ll_cancleblacklist);
		ll_attention = (LinearLayout) findViewById(R.id.personaladd_ll_attention);
		iv_portrait = (CircularImage) findViewById(R.id.personaladd_iv_portrait);
		ll_blacklist = (LinearLayout) findViewById(R.id.ll_blacklist);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_personalData));
	
		// youId comes from the caller's intent extra; comparing it with the current user id
		// decides between the own-profile screen and this one.
		youId=getIntent().getStringExtra("youId");//获取初始化好友id
		Map<String, String> map = new HashMap<String, String>();
		// Viewing one's own id redirects to PersonalDataActivity and finishes, so no profile
		// request is sent.
		if (youId.equals(MyApplication.getInstance().getCurrentUserId())) {
		    startActivity( new Intent(PersonalDataAddRemoveActivity.this, PersonalDataActivity.class));
		    finish();
        }else{
    		map.put("youId", youId);//该id是查看资料好友id
			// The request carries only youId; its reply is handled by the getOtherID branch of
			// processSuccessResult.
			getServer("http://app.mall-service.example/index.php/Member/Index/memberinfo", map, true, "get");// 请求他人详细信息
			method = "getOtherID";
			ImageLoader.getInstance().displayImage(dataLogo, iv_portrait,CommonTool.getOptions(R.drawable.user_head));
        }
	}

	@Override
	protected void initEvent() {
		ll_attention.setOnClickListener(this); // 关注
		ll_blacklist.setOnClickListener(this); // 加入黑名单
		ll_chat.setOnClickListener(this);   //聊天
		ll_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		bt_personalCancleBlacklist.setOnClickListener(this);
	}

	@Override
	protected void processSuccessResult(String result) {
		if (method.equals("getOtherID")) {
			// The profile fields sit under "data" and each is read as a string, so age and
			// relation are compared as text rather than numbers.
			JSONObject jsonObject = CommonTool.getJsonObj(CommonTool.parseFromJson(result), "data");
			dataRealName = CommonTool.getJsonString(jsonObject, "realName");
			dataAge = CommonTool.getJsonString(jsonObject, "age");
			dataSign = CommonTool.getJsonString(jsonObject, "sign");
			dataEmaile = CommonTool.getJsonString(jsonObject, "email");
			dataMobile = CommonTool.getJsonString(jsonObject, "mobile");
			dataLogo = CommonTool.getJsonString(jsonObject, "logo");
			dataRelation=CommonTool.getJsonString(jsonObject, "relation");//与好友的关系返回码
			firstId=CommonTool.getJsonString(jsonObject, "firstId");//关系发起方id
			// 初始化用户详细资料
			if (dataRealName != null && !dataRealName.equals("")) {
				// The header falls back to CommonTool.subString of the mobile number when realName
				// is null or empty.
				tv_userName.setText(dataRealName);
			} else {
				tv_userName.setText(CommonTool.subString(dataMobile));
			}

			tv_email.setText(dataEmaile);
			tv_name.setText(dataRealName);
			tv_explain.setText(dataSign);
			// An age of "0" is shown as blank instead of as a number.
			if (dataAge.equals("0")) {
				tv_age.setText("");
			} else {
				tv_age.setText(dataAge);
			}
			ImageLoader.getInstance().displayImage(dataLogo, iv_portrait,CommonTool.getOptions(R.drawable.user_head));

			// Relation "0" or "1" shows the followed icon and sets CARES to 1; any other value
			// keeps the default icon and leaves CARES as it was.
			if (dataRelation.equals("0")||dataRelation.equals("1")) {//显示已关注状态
				iv_attention.setBackgroundResource(R.drawable.attentioned);
				CARES = 1;
			}
			// Relation "-2" means blacklisted: the add-to-blacklist layout is hidden, and the
			// unblacklist button appears only when firstId, the side that started the relation, is
			// the current user; otherwise neither blacklist layout is visible.
			if (dataRelation.equals("-2")) {//该好友已被加入黑名单
				ll_personalAddBlacklist.setVisibility(View.GONE);
				if (firstId!=null&&firstId.equals(MyApplication.getInstance().getCurrentUserId())) {//显示解除黑名单按钮
					ll_personalCancleBlacklist.setVisibility(View.VISIBLE);
				}else {
					ll_personalCancleBlacklist.setVisibility(View.GONE);
				}
			}
		}
		// After a follow or unfollow succeeds, the icon and CARES are switched and an
		// "updateFriendList" broadcast is sent.
		if(method.equals("cares")){//关注
			iv_attention.setBackgroundResource(R.drawable.attentioned);
			CARES = 1;
			Intent addIntent = new Intent();
			addIntent.setAction("updateFriendList");
			sendBroadcast(addIntent);
		}
		if(method.equals("removecares")){//取消关注
			iv_attention.setBackgroundResource(R.drawable.attention);
			CARES = 2;
			Intent removeIntent = new Intent();
			removeIntent.setAction("updateFriendList");
			sendBroadcast(removeIntent);
		}
		if(method.equals("blacklist")){//加入黑名单请求
			// Blacklisting swaps the layouts to show the unblacklist button, broadcasts
			// updateFriendList, deletes the local conversation keyed by youId, closes any open
			// ChatActivity through its static reference and refreshes MainActivity if one exists.
			ll_personalAddBlacklist.setVisibility(View.GONE);
			ll_personalCancleBlacklist.setVisibility(View.VISIBLE);
			Intent blackIntent = new Intent();
			blackIntent.setAction("updateFriendList");
			sendBroadcast(blackIntent);
			EMChatManager.getInstance().deleteConversation(youId);// 删除与该好友的会话
			
			if (ChatActivity.chatActivity != null)// 如果有聊天界面则关闭
				ChatActivity.chatActivity.finish();
			if (MainActivity.mainActivity != null)// 刷新主界面
				MainActivity.mainActivity.refreshUI();
		}
		if (method.equals("cancleblacklist")) {
			// Unblacklisting restores the add layout and resets the follow state to not followed
			// (CARES 2), without sending a broadcast.
			ll_personalAddBlacklist.setVisibility(View.VISIBLE);
			ll_personalCancleBlacklist.setVisibility(View.GONE);
			iv_attention.setBackgroundResource(R.drawable.attention);
			CARES = 2;
		}

	}

	@Override
	public void onClick(View v) {
		Map<String, String> map;
		switch (v.getId()) {
		case R.id.personaladd_iv_portrait:
			// Only a non-empty logo URL opens the enlarged avatar view, which enters with the
			// head_in animation.
			if (dataLogo!=null&&!dataLogo.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("headPicMagnify", dataLogo);
				intent.setClass(PersonalDataAddRemoveActivity.this, HeadPicMagnifyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.head_in, 0);
			}
			break;
		case R.id.personaladd_ll_attention:// 关注
			// CARES 1 sends delCares and any other value sends addCares; the icon changes only
			// when the reply reaches processSuccessResult.
			if (CARES == 1) {
				method = "removecares";
				map = new HashMap<String, String>();
				map.put("youId", youId);
				getServer("http://app.mall-service.example/index.php/Member/Friend/delCares", map,
						true, "upload");// 取消关注
			}else if(CARES != 1){
				method = "cares";
				map = new HashMap<String, String>();
				map.put("youId", youId);
				getServer("http://app.mall-service.example/index.php/Member/Friend/addCares", map,
						true, "upload");// 加入关注
			}
			break;
		case R.id.ll_blacklist:// 加入黑名单
			method = "blacklist";
			map = new HashMap<String, String>();
			map.put("youId", youId);
			getServer("http://app.mall-service.example/index.php/Member/Friend/addBlacklist", map,
					true, "upload");// 加入黑名单请求
			break;
		case R.id.ll_chat://  加入聊天
			// Opens a single chat with youId, using the same name fallback as the profile header
			// and passing the logo URL as the other side's head picture.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatType", Constant.CHATTYPE_SINGLE);
            intent.putExtra("userId", youId);
            if (dataRealName == null || dataRealName.equals("")) {
                intent.putExtra("otherNickname", CommonTool.subString(dataMobile));
            }else {
            	intent.putExtra("otherNickname", dataRealName);
			}
            intent.putExtra("otherHeadPic", dataLogo);
            startActivity(intent);
			break;
		case R.id.personal_bt_cancleblacklist://解除黑名单按钮点击
			method = "cancleblacklist";
			map = new HashMap<String, String>();
			map.put("youId", youId);
			getServer("http://app.mall-service.example/index.php/Member/Friend/delBlacklist", map,
					true, "upload");// 解除黑名单请求
			break;
		case R.id.ll_left:
			finish();
			break;
		default:
			break;
		}
	}
}
