/*
 * Shows one product page in a WebView and a bottom bar for collecting it, adding it to a group, or
 * buying it. The product id comes from the "goodsId" extra or is pulled out of the page url by
 * getDetail, both in initData and whenever the WebView navigates. Each server call stores its kind
 * in the shared method field, and processSuccessResult branches on that field to update isCollect,
 * the collect icon, goodsUrl and the loaded url. Collect-state changes reach the caller through
 * setResult, and arrive from elsewhere through the "updateCollect" broadcast. showGoods hands the
 * numeric id to the Alibaba trade SDK.
 */
package com.garvalio.shoppingchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品详情界面
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv_goods;
    private LinearLayout ll_collect_detail;   // 收藏
    private LinearLayout ll_bottom;

    private ImageView iv_collect;  // 收藏按钮
    private TextView tv_add_group;   // 添加到群里面
    private TextView tv_buy;      //购买商品

    /**
     * Page address loaded in the WebView. A "display" response may replace it with the server's
     * item_url, which the handler then loads.
     */
    private String url;
    private String goodsId;  // 商品的id
    private String typeId;   // 商品的类型id

    private UpdateCollectReceiver updateCollectReceiver;

    /**
     * Address passed to addGroup. It is taken from the intent url when getDetail finds an id, from
     * navigation, or from the server's item_url.
     */
    private String goodsUrl;  //商品的url

    private boolean isCollect;    // 是否是收藏
    /**
     * True only when a url extra was given. Without it, getDetail parses nothing and navigation
     * never derives an id.
     */
    private boolean urlFlag = false;

    private final static int DATA_SUCCESS = 0X01;

    /**
     * 更新UI
     */
    public Handler handler = new Handler() {

        // Loads the url that processSuccessResult has just replaced, on the thread that owns the
        // WebView.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_SUCCESS:
                    wv_goods.loadUrl(url);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goods_detail);
        wv_goods = (WebView) findViewById(R.id.wv_goods);

        ll_collect_detail = (LinearLayout) findViewById(R.id.ll_collect_detail);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        iv_collect = (ImageView) findViewById(R.id.iv_good_collect);
        tv_add_group = (TextView) findViewById(R.id.tv_add_group);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        initTitle();
        iv_left.setVisibility(View.VISIBLE);
        tv_title.setText(getStringResource(R.string.title_goodsdetail));
        initWebView();
    }

    @Override
    protected void initData() {
        // 获取设置的HTML地址
        url = CommonTool.format(getIntent().getStringExtra("url"));
        goodsId = CommonTool.format(getIntent().getStringExtra("goodsId"));
        typeId = CommonTool.format(getIntent().getStringExtra("typeId"));

        // A null or empty url skips loading and parsing, so the page stays blank unless a
        // "display" response later supplies item_url.
        if (url != null && !"".equals(url)) {
            if (url.indexOf("www.") == 0){
                url = "http://" + url;
            }
            urlFlag = true;
            boolean flag = getDetail(url);
            if (flag){
                goodsUrl = url;
            }
            wv_goods.loadUrl(url);
        }

        // getDetail may have just filled goodsId from the url, so this branch can also run on a
        // url-only launch. In that case it overwrites method with "display" after getDetail set
        // "getId".
        if (goodsId != null && !"".equals(goodsId)) {
            method = "display";
            Map<String, String> map = new HashMap<String, String>();
            map.put("goodIds", goodsId);
            map.put("userId", MyApplication.getInstance().getCurrentUserId());
            getServer("http://api.mall.example/index.php/Home/Index/goodsInfo", map, false, "get");
        } else {
            // With no id there is nothing to collect or buy, so the whole bar is hidden.
            ll_bottom.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initEvent() {
        ll_left.setOnClickListener(this);
        ll_collect_detail.setOnClickListener(this);
        tv_add_group.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        // Consumes touches that land on the bar outside its clickable children.
        ll_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Unregistered in onDestroy only if it was created, hence the null check there.
        updateCollectReceiver = new UpdateCollectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateCollect");
        registerReceiver(updateCollectReceiver, filter);

    }

    private void initWebView() {

        wv_goods.getSettings().setAllowFileAccess(false);//设置webview是否可以访问文件系统
        wv_goods.getSettings().setAllowContentAccess(false);
        wv_goods.getSettings().setBuiltInZoomControls(true);
        // 启用或禁用WebView的存储密码。 Note: 如果启用，在WebView会话之间的用户名和密码都保存。
        wv_goods.getSettings().setSavePassword(false);

        wv_goods.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // 启用JavaScript
        wv_goods.getSettings().setJavaScriptEnabled(true);
        // Sends a fixed mobile browser identity on every request from this WebView.
        wv_goods.getSettings().setUserAgentString(
                "Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn;) "
                        + "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 "
                        + "Chrome/30.0.0.0 Mobile Safari/534.30");

        wv_goods.setWebViewClient(new myWebViewClient());

        wv_goods.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit path as the ll_left click. When opened from favorites with "myFavorite" = "OK"
        // and the item is no longer collected, the launching intent goes back as RESULT_OK with
        // delCollectSuccess and goodsId.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String myFavorite = getIntent().getStringExtra("myFavorite");
            if (myFavorite != null && myFavorite.equals("OK")) {
                if (!isCollect) {
                    Intent intent = getIntent();
                    intent.putExtra("delCollectSuccess", "delCollectSuccess");
                    intent.putExtra("goodsId", goodsId);
                    setResult(RESULT_OK, intent);
                }
            }
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.tv_add_group:
                String userId = MyApplication.getInstance().getCurrentUserId();
                if ("".equals(userId)) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                } else {
                    addGroup(goodsId, typeId, goodsUrl);
                }
                break;
            case R.id.ll_collect_detail:
                String userId1 = MyApplication.getInstance().getCurrentUserId();
                if ("".equals(userId1)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // While a request's progress dialog is showing, a second tap is ignored, so
                    // add and delete requests cannot overlap.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // 请求进行中，忽略点击
                    } else {
                        // The icon is set to the image of the current state while the request
                        // runs. processSuccessResult switches it only when the server confirms.
                        if (!isCollect) {
                            method = "addCollect";
                            iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_black));
                            map.clear();
                            map.put("goodId", goodsId);
                            getServer("http://api.mall.example/index.php/Member/Friend/addCollect", map, true, "upload");
                        } else {
                            iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_selected));
                            method = "delCollect";
                            map.clear();
                            map.put("goodId", goodsId);
                            getServer("http://api.mall.example/index.php/Member/Friend/delCollect", map, true, "upload");
                        }
                    }
                }
                break;
            case R.id.ll_left:   // 返回键的点击事件
                String myFavorite = getIntent().getStringExtra("myFavorite");
                if (myFavorite != null && myFavorite.equals("OK")) {
                    if (!isCollect) {
                        Intent intent2 = getIntent();
                        intent2.putExtra("delCollectSuccess", "delCollectSuccess");
                        intent2.putExtra("goodsId", goodsId);
                        setResult(RESULT_OK, intent2);
                    }
                }
                finish();
                break;
            case R.id.tv_buy:
                showGoods();
                break;
        }
    }

    /**
     * Decides which navigations this client loads itself (return true) and which it leaves to the
     * WebView (return false).
     */
    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println(url);
            if (url.indexOf("taobao://") >= 0) {
                url = "http://" + url.substring(url.indexOf("taobao://") + 9);
            }
            if (url.indexOf("tmall://") >= 0) {
            } else {
                // With no known id, every navigation is loaded here so that getDetail can try to
                // pull an id from it first.
                if (goodsId.equals("")) {
                    if (urlFlag) {
                        boolean flag = getDetail(url);
                        if (flag) {
                            // Once an id is found, the page is replaced by the canonical item
                            // address, which is also kept as goodsUrl.
                            url = "http://item.taobao.com/item.htm?id=" + goodsId;
                            goodsUrl = url;
                            view.loadUrl(url);
                        } else {
                            view.loadUrl(url);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                } else {
                    // When the id is already known, addresses without the taobao_url text are
                    // loaded in this view, and addresses with it fall to return false.
                    if (url.indexOf(getString(R.string.taobao_url)) < 0) {
                        view.loadUrl(url);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 从url中解析商品的id，解析成功时请求商品信息并返回true，解析不成功返回false
     */
    private boolean getDetail(String url) {
        // Returns true when urlFlag is false, even though nothing was parsed.
        boolean flag = true;
        if (urlFlag) {
            String splitFlag1 = "&url=http%3A%2F%2Fa.m.taobao.com%2F";
            String splitFlag2 = ".htm%3F";
            String splitFlag3 = "http://a.m.taobao.com/";
            String splitFlag4 = ".htm?";
            // Percent-encoded redirect form. The id runs from one character past the prefix up to
            // ".htm%3F".
            if (url.indexOf(splitFlag1) >= 0 && url.indexOf(splitFlag2) >= 0) {
                // Example: "…&url=http%3A%2F%2Fa.m.taobao.com%2Fi123.htm%3F…" skips the "i" and
                // yields "123".
                goodsId = url.substring(url.indexOf(splitFlag1) + splitFlag1.length() + 1, url.indexOf(splitFlag2));
            } else if (url.indexOf(splitFlag3) >= 0 && url.indexOf(splitFlag4) >= 0) {
                goodsId = url.substring(url.indexOf(splitFlag3) + splitFlag3.length() + 1, url.indexOf(splitFlag4));
            } else if (url.indexOf("id=") >= 0 && (url.indexOf(getString(R.string.taobao_url)) >= 0 || url.indexOf(getString(R.string.taobao_url2)) >= 0 || url.indexOf(getString(R.string.tmall_url)) >= 0 || url.indexOf(getString(R.string.tmall_url2)) >= 0)) {
                goodsId = url.substring(url.indexOf("id=") + 3);
                if (goodsId.indexOf("&") >= 0) {
                    goodsId = goodsId.substring(0, goodsId.indexOf("&"));
                }
            }
            // If no pattern matched, goodsId keeps its earlier value, and a non-empty earlier
            // value still triggers the request and a true result.
            if (!goodsId.equals("")) {
                method = "getId";
                dialogFlag = false;
                Map<String, String> map = new HashMap<String, String>();
                map.put("goodIds", goodsId);
                map.put("userId", MyApplication.getInstance().getCurrentUserId());
                getServer("http://api.mall.example/index.php/Home/Index/goodsInfo", map, false, "get");
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    protected void processSuccessResult(String res) {
        // method names the last request sent, and the branch below is chosen by it, not by the
        // shape of the response.
        super.processSuccessResult(res);
        if ("addCollect".equals(method)) {
            showShortToast("添加收藏成功！");
            iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_selected));
            isCollect = true;
            Intent intent = new Intent();
            intent.putExtra("isCollect", "1");
            // A fresh intent replaces any earlier result. The back path may set another one
            // afterwards.
            setResult(RESULT_OK, intent);
        } else if ("delCollect".equals(method)) {
            showShortToast("取消收藏成功！");
            iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_black));
            isCollect = false;
            Intent intent = new Intent();
            intent.putExtra("isCollect", "0");
            setResult(RESULT_OK, intent);
        } else if (method.equals("display") || method.equals("getId")) {
            try {
                // Restores dialogFlag, which getDetail cleared for its background "getId" request.
                dialogFlag = true;
                JSONObject obj = CommonTool.parseFromJson(res);
                JSONObject data = CommonTool.getJsonObj(obj, "data");
                String colleceFlag = null;
                String getUrl = null;
                // If either field lookup throws, both keep whatever was read before the failure,
                // and the code below treats null as "not collected".
                try {
                    colleceFlag = CommonTool.getJsonString(data, "iscollect");
                    getUrl = CommonTool.getJsonString(data, "item_url");
                    if (getUrl != null && !"".equals(getUrl)) {
                        goodsUrl = getUrl;
                    }
                } catch (Exception e) {

                }
                ll_bottom.setVisibility(View.VISIBLE);
                // null or "0" means not collected, and "1" means collected. Any other value leaves
                // isCollect and the icon unchanged.
                if (colleceFlag != null && !"0".equals(colleceFlag)) {
                    if ("1".equals(colleceFlag)) {
                        iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_selected));
                        isCollect = true;
                    }
                } else {
                    iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_black));
                    isCollect = false;
                }

                if (method.equals("display")) {
                    if (getUrl != null && !"".equals(getUrl)) {
                        goodsUrl = getUrl;
                        url = getUrl;
                    }

                    handler.sendEmptyMessage(DATA_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drives the window's progress bar from page load progress.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports 0–100, while the window feature expects 0–10000. For example, 45
            // becomes 4500.
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity goes.
        wv_goods.destroy();
        if (updateCollectReceiver != null) {
            unregisterReceiver(updateCollectReceiver);
        }
        super.onDestroy();
    }

    /**
     * 跳转到商品详情
     */
    public void showGoods() {
        // goodsId must hold a plain number; for any other id there is nothing to buy.
        long goodsIdLong;
        try {
            // An empty id or one with letters throws here, so the buy button only shows an error
            // toast.
            goodsIdLong = Long.parseLong(goodsId);
        } catch (NumberFormatException e) {
            showShortToast(getStringResource(R.string.getDataError));
            return;
        }
        TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = "YOUR_TAOKE_PID";
        taokeParams.unionId = "null";
        ItemService itemService = AlibabaSDK.getService(ItemService.class);
        // Purchase outcome comes back through this callback and is shown as toasts only, with no
        // change to the activity's state.
        itemService.showTaokeItemDetailByItemId(GoodsDetailActivity.this, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(GoodsDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only the order-query failure code gets its own message, and every other failure
                // is reported as a cancelled trade.
                if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                    Toast.makeText(GoodsDetailActivity.this, "确认交易订单失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GoodsDetailActivity.this, "交易取消", Toast.LENGTH_SHORT).show();
                }
            }
        }, taeWebViewUiSettings, goodsIdLong, 1, null, taokeParams);
    }

    /**
     * 更新商品收藏状态的接收器
     */
    class UpdateCollectReceiver extends BroadcastReceiver {

        /**
         * Keeps the icon in step with collect changes made on other screens.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateCollect")) {
                String isCollectFlag = intent.getStringExtra("isCollect");
                // A missing or empty extra is ignored. "1" means collected, and any other
                // non-empty value means not collected.
                if (isCollectFlag != null && !isCollectFlag.equals("")) {
                    if (isCollectFlag.equals("1")) {
                        isCollect = true;
                    } else {
                        isCollect = false;
                    }
                    if (isCollect) {
                        iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_selected));
                    } else {
                        iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_black));
                    }
                }
            }
        }

    }
}
