/*
 * Hosts five embedded screens (home, find, message, friends and personal center) as tabs of a
 * TabHost whose content activities run under a LocalActivityManager, and forwards resume, stop and
 * destroy to that manager. initView builds the tabs, picks the start tab from the "current" extra
 * and may show a conflict or account-removed dialog. initEvent, which needs the tabHost built by
 * initView, sends guests who pick the message or friends tab to login, registers a chat connection
 * listener and starts push. While resumed, new chat messages refresh the unread badge on the
 * message tab and send an "updateMessageList" broadcast. Back presses return to the first tab,
 * close the home type chooser, or kill the process on a second press within two seconds.
 */
package com.garvalio.shoppingchat.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.init.DemoHXSDKHelper;
import com.garvalio.shoppingchat.tool.CommonTool;

public class MainActivity extends BaseActivity implements EMEventListener{

	

	/**
	 * Static handle to the live instance, set in initView and set back to null in onDestroy, so
	 * readers must allow for null.
	 */
	public static MainActivity mainActivity;
	
	private static final String TAB0 = "tab0";
	private static final String TAB1 = "tab1";
	private static final String TAB2 = "tab2";
	private static final String TAB3 = "tab3";
	private static final String TAB4 = "tab4";
	
	/**
	 * Tag of the last tab the user was allowed to stay on; the tab listener switches back to it
	 * when a guest picks a login-only tab.
	 */
	private String currentTabTag = TAB0;
	
	private LinearLayout ll_tabs;
	private TabHost tabHost;
	private View tab0, tab1, tab2, tab3, tab4;
	private Intent intent0, intent1, intent2, intent3, intent4;
	private LocalActivityManager manager;
	private TextView tv_unread_msg_num;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private ProgressDialog dialog;
	//检查更新
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
		@Override
		public void onCheckComplete() {  
			// Closes the indeterminate progress dialog that initView creates before it starts the
			// update check.
			dialog.dismiss();
		}
	}

	/**账号是否已在其他设备登录*/
	public boolean isConflict = false;
	/**账号冲突提示框是否正在显示*/
	private boolean isConflictDialogShow;
	/**用户账号是否被从服务器移除的提示框是否正在显示*/
	private boolean isAccountRemovedDialogShow;
	/**当前用户账号是否已经被移除*/
	private boolean isCurrentAccountRemoved = false;
	
	//设置dialog参数
	private android.app.AlertDialog.Builder conflictBuilder;
	private android.app.AlertDialog.Builder accountRemovedBuilder;
	/**
	 * Kept so onDestroy can dismiss the conflict dialog; it is created right after conflictBuilder
	 * is configured.
	 */
	private AlertDialog conflictDialog;
	private MyConnectionListener connectionListener;

	@Override
	protected void initView() {
		currentTabTag = TAB0;
		setContentView(R.layout.activity_main);
		
		
		dialog=new ProgressDialog(this);
		dialog.setIndeterminate(true);
	
		
		BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());//注册检查更新
		preferences = getSharedPreferences("shoppingChat", MODE_PRIVATE);
		editor = preferences.edit();
		if(DemoHXSDKHelper.getInstance().isLogined()){ //判断用户是否登录过环信
			//标记需要重新获取历史消息和好友
			editor.putBoolean("firstMessage", true);
			editor.putBoolean("firstFriend", true);
			// commit() writes both flags synchronously, so they are stored before the embedded tab
			// activities are created below.
			editor.commit();
		}
		
		//定义主Activity
		mainActivity = this;
		//与内嵌布局关联
		manager = new LocalActivityManager(MainActivity.this, true);
		//启动内嵌布局，传入savedinstancestate，一般忽略掉
		manager.dispatchCreate(null);
		//底部菜单面板
		ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
		//实例化TabHost容器
		tabHost = (TabHost)findViewById(R.id.tb_host);
		//初始化TabHost容器
		tabHost.setup();
		
		// The LocalActivityManager overload is what allows tabs whose content is an Intent;
		// without it the setContent(Intent) calls below fail.
		tabHost.setup(manager);
		
		// 布局转view
		tab0 = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
		tab0.findViewById(R.id.iv_tab).setBackgroundResource(R.drawable.home);
		((TextView)tab0.findViewById(R.id.tv_tab)).setText(getStringResource(R.string.home));
		tab1 = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
		tab1.findViewById(R.id.iv_tab).setBackgroundResource(R.drawable.find);
		((TextView)tab1.findViewById(R.id.tv_tab)).setText(getStringResource(R.string.find));
		tab2 = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
		tab2.findViewById(R.id.iv_tab).setBackgroundResource(R.drawable.message);
		// Only the message tab's indicator has an unread badge, and updateUnreadLabel writes to
		// this view.
		tv_unread_msg_num = (TextView) tab2.findViewById(R.id.tv_unread_msg_num);
		((TextView)tab2.findViewById(R.id.tv_tab)).setText(getStringResource(R.string.message));
		tab3 = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
		tab3.findViewById(R.id.iv_tab).setBackgroundResource(R.drawable.friends);
		((TextView)tab3.findViewById(R.id.tv_tab)).setText(getStringResource(R.string.friends));
		tab4 = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
		tab4.findViewById(R.id.iv_tab).setBackgroundResource(R.drawable.selfcenter);
		((TextView)tab4.findViewById(R.id.tv_tab)).setText(getStringResource(R.string.selfcenter));
		intent0 = new Intent(this, HomeActivity.class);
		intent1 = new Intent(this, FindActivity.class);
		intent2 = new Intent(this, MessageActivity.class);
		intent3 = new Intent(this, FriendActivity.class);
		intent4 = new Intent(this, PersonalCenterActivity.class);
		
		// Tabs are added in index order, so index i always has tag "tab" + i; the start-tab code
		// below relies on this, e.g. "current" = 3 selects the friends tab and stores "tab3".
		tabHost.addTab(tabHost.newTabSpec(TAB0).setIndicator(tab0).setContent(intent0));
		tabHost.addTab(tabHost.newTabSpec(TAB1).setIndicator(tab1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(TAB2).setIndicator(tab2).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(TAB3).setIndicator(tab3).setContent(intent3));
		tabHost.addTab(tabHost.newTabSpec(TAB4).setIndicator(tab4).setContent(intent4));
		
		//获取Intent对象
		Intent intent = getIntent();
		//根据Intent对象获取参数，确定跳转到哪一组面板，默认为0
		if(intent != null) {			
			// The conflict extra is checked first, so one intent opens at most one of the two
			// dialogs; the show flags stop the same dialog from opening twice.
			if(getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow){
				showConflictDialog();
			}else if(getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow){
				showAccountRemovedDialog();
			}
			int current = intent.getIntExtra("current", 0);
			tabHost.setCurrentTab(current);
			currentTabTag = "tab" + current;
		}


	}

	
	protected void initPush() {
		System.out.println(CommonTool.getMetaValue(this, "api_key"));
		// The push api_key is read from the manifest meta-data through CommonTool.
		PushManager.startWork(getApplicationContext(), 0, CommonTool.getMetaValue(this, "api_key"));
	}
	
	@Override
	protected void initEvent() {
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				
				// An empty current user id means no one is logged in.
				if("".equals(MyApplication.getInstance().getCurrentUserId())){
					//没有登录 不让选择聊天找人页面时，打开登录页面
					if(tabId.equals(TAB2) || tabId.equals(TAB3)){
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						// Switching back calls this listener again with the previous tag, which
						// then falls into the non-login-only branch.
						tabHost.setCurrentTabByTag(currentTabTag);
					} else {
						currentTabTag = tabId;
					}
				} else {
					currentTabTag = tabId;
				}
				
			}
		});
		//注册一个监听连接状态的listener
		connectionListener = new MyConnectionListener();
		// The same listener object is removed again in onDestroy.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		
		
		
		EMChat.getInstance().setAppInited();
		
		initPush();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resumes the embedded tab activities; dispatchStop and dispatchDestroy are forwarded in
		// onStop and onDestroy.
		manager.dispatchResume();

		//重置通知
		HXSDKHelper.getInstance().getNotifier().reset();
		
		// After a conflict or account removal the user has already been logged out, so the badge
		// and the SDK's resumed state are left untouched.
		if (!isConflict && !isCurrentAccountRemoved) {
            updateUnreadLabel();
            EMChatManager.getInstance().activityResumed();
        }
		
		//获取DemoHXSDKHelper对象
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		
		// Paired with popActivity in onStop.
		sdkHelper.pushActivity(MainActivity.this);
		//注册一个消息监听该消息
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		
	

	}
	
	@Override
	protected void onDestroy() {
		//清除静态引用
		mainActivity = null;
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
		// The dialog buttons null the builder after dismissing, so a non-null builder here means
		// the conflict dialog was never confirmed.
		if (conflictBuilder != null) {
            conflictDialog.dismiss();
            conflictBuilder = null;
        }
	}
	
	//隐藏底部菜单栏
	public void hideTab() {
		ll_tabs.setVisibility(View.GONE);
	}
	//显示底部菜单栏
	public void showTab() {
		ll_tabs.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 刷新未读消息数量
	 */
	public void updateUnreadLabel() {
		// A count of 5 shows "5" on the badge; 0 or less hides it.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			tv_unread_msg_num.setText(String.valueOf(count));
			tv_unread_msg_num.setVisibility(View.VISIBLE);
		} else {
			tv_unread_msg_num.setVisibility(View.GONE);
		}
		
	}
	
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance()
				.getUnreadMsgsCount();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles the same extras as initView for an intent delivered to the running instance.
		if(intent.getBooleanExtra("conflict", false) && !isConflictDialogShow){
			showConflictDialog();
		}else if(intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow){
			showAccountRemovedDialog();
		}
	}
	
	private void showConflictDialog() {
        // The flag is set before anything else, so a repeated event is ignored even if the dialog
        // below never appears.
        isConflictDialogShow = true;
        
        MyApplication.getInstance().logout(null);
        String st = getResources().getString(R.string.logoff_notification);
        // No dialog is built for a finishing activity, but the logout above has already run.
        if (!this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new android.app.AlertDialog.Builder(this);
                conflictBuilder.setTitle(st).setMessage(R.string.connect_conflict)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {                                     
                                    dialog.dismiss();  
                                    // Dropping the builder tells onDestroy there is no conflict
                                    // dialog left to dismiss.
                                    conflictBuilder = null;
                                    MyApplication.instance.logout(null);
                                    // Finishes this screen, clears the activities tracked by
                                    // MyApplication, then kills the app's own process.
                                    finish();
                                    MyApplication.instance.clearActivity();
                                    int id = android.os.Process.myPid() ;
                                    if (id != 0) {
                                	    android.os.Process.killProcess(id);
                                	}
                               
                            }
                        });
                conflictBuilder.setCancelable(false);
                conflictDialog = conflictBuilder.create();
                conflictDialog.show();
                // Set only once show() returns; any exception above is swallowed and leaves
                // isConflict false.
                isConflict = true;
            } catch (Exception e) {
            }

        }

    }
    
    private void showAccountRemovedDialog() {
        // Set first so a second removal event does not stack another dialog.
        isAccountRemovedDialogShow = true;
       
        MyApplication.getInstance().logout(null);
        String st5 = getResources().getString(R.string.remove_the_notification);
       
        if (!this.isFinishing()) {
            try {
                if (accountRemovedBuilder == null)
                    accountRemovedBuilder = new android.app.AlertDialog.Builder(this);
                accountRemovedBuilder.setTitle(st5).setMessage(R.string.em_user_remove)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {                              
                                   
                                    dialog.dismiss();
                                    accountRemovedBuilder = null;
                                    MyApplication.instance.logout(null);
                                    finish();
                                    MyApplication.instance.clearActivity();
                                    int id = android.os.Process.myPid() ;
                                    if (id != 0) {
                                	    android.os.Process.killProcess(id);
                                	}
                               
                            }
                        });
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                // Makes onResume skip the badge update and SDK resume, and is saved by
                // onSaveInstanceState.
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
            }

        }

    }
    
    @Override
	protected void onStop() {
    	manager.dispatchStop();
		// Unregistering here, with registration in onResume, means onEvent only receives messages
		// while this activity is visible.
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		sdkHelper.popActivity(MainActivity.this);

		super.onStop();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The two flags are stored under the keys "isConflict" and "account_removed".
    	outState.putBoolean("isConflict", isConflict);
    	outState.putBoolean("account_removed", isCurrentAccountRemoved);
    	super.onSaveInstanceState(outState);
    }
    /**
	 * 响应消息通知
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only EventNewMessage is registered in onResume, so the default branch does nothing.
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
			EMMessage message = (EMMessage) event.getData();
			
			//提示新消息   
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			
			// refreshUI posts its work to the UI thread because the badge is a view.
			refreshUI();
			
			break;
		default:
			break;
		}

	}
	
	public void refreshUI(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				updateUnreadLabel();
				
				Intent intent = new Intent();
				// Any receiver registered for the "updateMessageList" action gets this broadcast
				// after each new message.
				intent.setAction("updateMessageList");
				sendBroadcast(intent);
				
			}
		});
	}
	
	/**
	 * 返回事件操作
	 */
	
	//capture BACK key typing
	private long mExitTime;
	
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Stays true for the handled BACK press, so the event is consumed.
		boolean retn = true;	
		
		// Only the first ACTION_DOWN of BACK is handled here; BACK key-up and repeats, and every
		// other key, go to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN 
				&& event.getRepeatCount() == 0){
			
			int currentTab = tabHost.getCurrentTab();
			// From any tab other than the first, BACK only returns to the first tab.
			if(currentTab != 0){
				tabHost.setCurrentTab(0);
				return true;
			}
			
			// Reads HomeActivity's static instance; while its type chooser is visible, BACK ends
			// type editing or closes the chooser.
			if(HomeActivity.homeActivity.ll_choice_type.getVisibility() == View.VISIBLE){
				if(HomeActivity.homeActivity.typeIsEdit){
					HomeActivity.homeActivity.completeEdit();
				} else {
					HomeActivity.homeActivity.returnType();
				}
				return true;
			}
			
			//split second keydown 
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再点一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				int id = android.os.Process.myPid() ;
				if (id != 0) {
					android.os.Process.killProcess(id);
				}	
				
			}
			
		} else 	{
			retn =  super.dispatchKeyEvent(event);
		}
		
		return retn;
		
	} 
	
	/**
	 * 连接监听listener
	 *
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			// Posted to the UI thread to clear the message screen's error banner if that screen
			// exists.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(MessageActivity.messageActivity != null) {
						MessageActivity.messageActivity.hideError();
					}
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			// Both messages are loaded before posting, and the chosen one is passed to the message
			// screen.
			final String st1 = getResources().getString(R.string.less_than_chat_server_connection);
			final String st3 = getResources().getString(R.string.the_current_network);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// USER_REMOVED opens the removed dialog and CONNECTION_CONFLICT opens the
					// conflict dialog; any other error shows st1 when a network exists and st3
					// when none does.
					if (error == EMError.USER_REMOVED) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == EMError.CONNECTION_CONFLICT) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					} else {
						if(MessageActivity.messageActivity != null) {
							if (NetUtils.hasNetwork(MainActivity.this)){
								MessageActivity.messageActivity.showError(st1);
							}
							else{
								MessageActivity.messageActivity.showError(st3);
							}
							
						}
					}
				}
			});
		}

	}
	
}
