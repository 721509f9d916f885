/*
 * Registers a new account by phone number. The code button requests an SMS verification code and
 * starts a 60-second countdown, while the confirm button validates the form and posts it to the
 * register endpoint. The method field tags which request was sent, so processSuccessResult can
 * parse its reply. A successful registration yields a userId, which is then used with the entered
 * password to log in to the EaseMob chat SDK. The SDK callback reports back through handler
 * messages, which either save the user to the "shoppingChat" preferences and broadcast
 * "loginResult", or hide the progress dialog and show an error.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.tool.RegularTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快速注册
 * 
 */
public class QuickRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_code, et_phone, et_pasd, et_confirmPasd;
    private Button bt_code;
    private Button bt_confirm;

    /**
     * This is the same "shoppingChat" preferences file that SearchActivity keeps its search
     * history in.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String code;
    /**
     * userName holds the typed phone number; userId comes from the register reply and is used as
     * the chat SDK login name.
     */
    private String userName, userPsd, confirmPasd, userCode, userId;
    private boolean flag;

    /**
     * Message codes for handler: LOGIN_FAIL is sent from the SDK's onError, and GET_DATA_FAIL is
     * sent when loading groups, conversations or the blacklist throws after a successful login.
     */
    private final int REGISTER_SUCCESS = 1;
    private final int LOGIN_FAIL = 2;
    private final int GET_DATA_FAIL = 3;

    private String method = "getCode";

    @Override
    protected void initView() {

        preferences = this.getSharedPreferences("shoppingChat", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_quickregiste);

        et_code = (EditText) findViewById(R.id.quick_et_code);
        et_phone = (EditText) findViewById(R.id.quick_et_phone);
        bt_code = (Button) findViewById(R.id.quick_bt_code);
        et_pasd = (EditText) findViewById(R.id.quick_et_password);
        et_confirmPasd = (EditText) findViewById(R.id.quick_et_confirmPassword);
        bt_confirm = (Button) findViewById(R.id.quick_bt_confirm);

        initTitle();
        iv_left.setVisibility(View.VISIBLE);
        tv_title.setText(getStringResource(R.string.title_quickRegiste));
    }

    @Override
    protected void initEvent() {
        ll_left.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.quick_bt_code://获取验证码
            method = "getCode";
            getCode();
            break;
        case R.id.quick_bt_confirm://快速注册
            method = "register";
            userName = et_phone.getText().toString();
            userCode = et_code.getText().toString();
            userPsd = et_pasd.getText().toString();
            confirmPasd = et_confirmPasd.getText().toString();
            // All four fields must be non-empty before any format check. The phone number,
            // password pattern and matching confirmation are then checked in that order, and the
            // first failure shows its toast and stops the request.
            if (!userName.equals("") && !userPsd.equals("") && !userCode.equals("") && !confirmPasd.equals("")) {
                flag = RegularTool.isPhoneNumberValid(userName);
                if (!flag) {
                    showShortToast(getStringResource(R.string.code_phoneNum));
                    break;
                }

                // checking returns 0 on a full match and 1 otherwise; for example "abc12" (5
                // characters) fails the 6 to 20 length, and "abc12!" fails on the symbol.
                int userPsdState = checking(userPsd, "^[a-zA-Z0-9]{6,20}$");// 密码为6-20位数字或字母

                if (userPsdState == 1) {
                    showShortToast(getStringResource(R.string.userPsd_error));
                    break;
                }

                if (!confirmPasd.equals(userPsd)) {
                    showShortToast(getStringResource(R.string.confirmPasd_error));
                    break;
                }

                // 请求注册接口
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", userName);
                map.put("code", userCode);
                map.put("password", userPsd);
                map.put("repwd", confirmPasd);
                // Besides the form fields, the request sends the app's channel id taken from
                // MyApplication.
                map.put("channelId", MyApplication.getInstance().getChannelId());// 渠道编号
                getServer("https://app.mall-service.example/index.php/Home/Register/index", map, false, "upload");
            } else {
                showShortToast(getStringResource(R.string.data_Empty));
            }
            break;
        case R.id.ll_left:
            finish();
            break;
        }
    }

    @Override
    protected void processSuccessResult(String result) {
        if (method.equals("getCode")) {
            JSONObject jsonObject = CommonTool.getJsonObj(CommonTool.parseFromJson(result), "data");
            code = CommonTool.getJsonString(jsonObject, "code");
        }
        if (method.equals("register")) {
            JSONObject jsonObject = CommonTool.getJsonObj(CommonTool.parseFromJson(result), "data");
            // The register reply's data.userId becomes the SDK login name, paired with the
            // password the user just chose.
            userId = CommonTool.getJsonString(jsonObject, "userId");
            // 调用sdk注册后直接登录方法
            showProgressDialog("", getStringResource(R.string.logining));
            EMChatManager.getInstance().login(userId, userPsd, new EMCallBack() {

                @Override
                public void onSuccess() {
                    // The credentials are stored in MyApplication before groups, conversations and
                    // the server blacklist are loaded; REGISTER_SUCCESS is sent only if all of
                    // these finish without an exception.
                    MyApplication.getInstance().setUserName(userId);
                    MyApplication.getInstance().setPassword(userPsd);
                    // 处理好友和群组
                    try {
                        // 加载本地群组和会话，并同步黑名单和群组
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        processContactsAndGroups();
                        handler.sendEmptyMessage(REGISTER_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while loading sends GET_DATA_FAIL and returns before hiding
                        // the dialog, leaving the handler to hide it.
                        handler.sendEmptyMessage(GET_DATA_FAIL);
                        return;
                    }
                    if (!isFinishing())
                        hideProgressDialog();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                    // The progress dialog is hidden by the LOGIN_FAIL branch of handler, not here.
                    handler.sendEmptyMessage(LOGIN_FAIL);
                }
            });
        }
    }

    /**
     * Reads the phone field on its own, so a code can be requested before the rest of the form is
     * filled. An empty or invalid number only shows a toast; a valid one sends the sendCode
     * request and starts the countdown.
     */
    public void getCode() {
        // 获取验证码
        userName = et_phone.getText().toString();
        flag = RegularTool.isPhoneNumberValid(userName);
        if (userName == null || userName.equals("") || !flag) {
            showShortToast(getStringResource(R.string.code_phoneNum));
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobile", userName);
            getServer("http://app.mall-service.example/index.php/Home/Register/sendCode", map, false, "get");
            time.start();
        }
    }

    private int checking(String str, String regex) {
        return (str.matches(regex) ? 0 : 1);
    }

    /**
     * 验证码60秒倒计时方法
     */
    private CountDownTimer time = new CountDownTimer(60 * 1000, 1000) {

        // Each one-second tick keeps the button unclickable and shows the whole seconds left
        // before the code_time text; for example, 59500 ms left divides down to 59.
        @Override
        public void onTick(long millisUntilFinished) {
            bt_code.setClickable(false);
            bt_code.setText(millisUntilFinished / 1000 + getStringResource(R.string.code_time));
        }

        @Override
        public void onFinish() {
            // When the 60 seconds run out, the button shows the recode text and can be tapped
            // again.
            bt_code.setText(getStringResource(R.string.recode));
            bt_code.setClickable(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling keeps later ticks from touching bt_code after the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Fetches the blacklist from the server and saves it locally, then fetches the group list. An
     * EaseMobException propagates to the login callback, which reports it as GET_DATA_FAIL.
     */
    private void processContactsAndGroups() throws EaseMobException {
        // 从服务器获取黑名单并保存，再获取群组列表
        List<String> usernames = EMContactManager.getInstance().getBlackListUsernamesFromServer();
        EMContactManager.getInstance().saveBlackList(usernames);
        EMGroupManager.getInstance().getGroupsFromServer();
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REGISTER_SUCCESS:
                // Success stores the phone number and userId, sets the firstMessage and
                // firstFriend flags to true, broadcasts loginResult with login=success, then
                // closes this screen.
                editor = preferences.edit();
                editor.putString("username", userName);
                editor.putString("userId", userId);
                editor.putBoolean("firstMessage", true);
                editor.putBoolean("firstFriend", true);
                editor.commit();
                editor.commit();
                Intent registerSuccess=new Intent();
                registerSuccess.setAction("loginResult");
                registerSuccess.putExtra("login", "success");
                sendBroadcast(registerSuccess);
                finish();
                break;
            case LOGIN_FAIL:
                hideProgressDialog();
                showShortToast(getStringResource(R.string.login_fail));
                break;
            case GET_DATA_FAIL:
                hideProgressDialog();
                // Logs out of the SDK session whose login succeeded before the data load failed.
                MyApplication.getInstance().logout(null);
                showShortToast(getStringResource(R.string.login_failure_failed));
                break;
            }
        }
    };

}
