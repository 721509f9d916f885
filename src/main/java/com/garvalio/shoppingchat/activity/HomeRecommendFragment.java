/*
 * Builds the home recommendation page: a looping banner pager with dot indicators, a hot goods
 * grid and two category grids, all filled from one home-data JSON response. initData first shows
 * the copy cached in SharedPreferences under "homeData" and then requests fresh data.
 * processSuccessResult caches the reply and passes it through the same processData. processData
 * clears and refills the shared lists and views, then posts DATA_SUCCESS so the handler binds
 * adapters, titles and visibility. A single-thread timer started in onStart and stopped in onStop
 * posts a message every 4 seconds to advance the banner, and a scroll listener toggles the
 * back-to-top arrow.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.GoodsAdapter;
import com.garvalio.shoppingchat.adapter.LoopPageChangeListener;
import com.garvalio.shoppingchat.adapter.LoopViewPagerAdapter;
import com.garvalio.shoppingchat.bean.Banner;
import com.garvalio.shoppingchat.bean.Goods;
import com.garvalio.shoppingchat.listener.ScrollViewListener;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.widget.NoConfilictScrollView;
import com.garvalio.shoppingchat.widget.NoScrollGridView;
import com.garvalio.shoppingchat.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页推荐Fragment
 */
public class HomeRecommendFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, ScrollViewListener {

    private NoConfilictScrollView sc_full; // 全屏滑动控件
    private ImageView iv_top; // 置顶箭头

    private LinearLayout ll_dots; // 点容器
    private LinearLayout ll_hot;
    private LinearLayout ll_goods1, ll_goods2;
    private LinearLayout ll_type1, ll_type2;
    private TextView tv_type1, tv_type2;
    private ViewPager vp_images; // 广告图片滚动控件
    private NoScrollGridView gv_hot, gv_woman, gv_man; // 商品容器

    /**
     * Raw JSON of the last home response, kept in memory so that when the view is rebuilt it is
     * parsed again instead of being read back from preferences.
     */
    private String homeRes; // 首页数据

    /**
     * One ImageView per banner, in JSON order; processData clears and refills it, and a new pager
     * adapter receives it on each DATA_SUCCESS.
     */
    private List<ImageView> imageList; // 广告图片容器
    /**
     * Dot indicators parallel to imageList, so index i matches banner i; a new array is made only
     * when the response has banners.
     */
    private ImageView[] dots; // 点数组

    private LoopPageChangeListener listener; // viewpager滚动事件

    private GoodsAdapter hotAdapter, goodsAdapter1, goodsAdapter2; // 商品，个性化推荐适配器

    /**
     * Backing lists for the three grids; processData clears them and then assigns the list
     * returned by Goods.parseGoodsList.
     */
    private List<Goods> hotGoodsList, goodsList1, goodsList2;

    public int currentItem; // 当前页
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Gates the auto-scroll timer: set true in onStart and false in onStop and onDestroyView, and
     * read on the executor thread.
     */
    private boolean isContinue = false; // 是否滑动
    /**
     * Created in onStart only when null and shut down and nulled in onStop, so at most one
     * auto-scroll timer runs per start/stop cycle.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Id and display name of the first two entries of the "goods" array; both the cate and the
     * type ids are read from "cateId". They feed the category click intents and the grid titles.
     */
    private String cateId1, cateId2, typeId1, typeId2, typeName1, typeName2;

    private static final int DATA_SUCCESS = 1; // 首页数据获取成功

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_home_recommend, container,
                false);
    }

    /**
     * Must run before initData, which it calls at the end, because processData writes into ll_dots
     * and the grids found here; the arrow stays hidden until onScrollChanged passes its threshold.
     */
    @Override
    protected void initView() {
        // Same "shoppingChat" preferences file the login screen writes; here it only caches the
        // home response.
        preferences = getActivity().getSharedPreferences("shoppingChat",
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        sc_full = (NoConfilictScrollView) getView().findViewById(R.id.sc_full);
        iv_top = (ImageView) getView().findViewById(R.id.iv_top);

        fv_pull = (PullToRefreshView) getView().findViewById(
                R.id.fv_pull); // 刷新控件
        gv_hot = (NoScrollGridView) getView().findViewById(R.id.gv_hot); // 热门商品容器
        gv_woman = (NoScrollGridView) getView().findViewById(
                R.id.gv_woman); // 女士分类商品容器
        gv_man = (NoScrollGridView) getView().findViewById(
                R.id.gv_man); // 男士分类商品容器
        vp_images = (ViewPager) getView().findViewById(R.id.vp_images); // 广告图片滚动控件

        ll_dots = (LinearLayout) getView().findViewById(R.id.ll_dots); // 导航点
        ll_hot = (LinearLayout) getView().findViewById(R.id.ll_hot); // 热门商品
        ll_goods1 = (LinearLayout) getView().findViewById(R.id.ll_goods1); // 分类商品容器
        ll_goods2 = (LinearLayout) getView().findViewById(R.id.ll_goods2);
        ll_type1 = (LinearLayout) getView().findViewById(R.id.ll_type1); // 分类热销
        ll_type2 = (LinearLayout) getView().findViewById(R.id.ll_type2);
        tv_type1 = (TextView) getView().findViewById(R.id.tv_type1); // 分类名称
        tv_type2 = (TextView) getView().findViewById(R.id.tv_type2);
        iv_top.setVisibility(View.GONE);

        initData();
    }

    @Override
    protected void initData() {
        // The lists are created before the hot adapter, so that adapter is bound to hotGoodsList
        // from the start; the category adapters are only built later in the handler.
        imageList = new ArrayList<ImageView>();
        hotGoodsList = new ArrayList<Goods>();
        goodsList1 = new ArrayList<Goods>();
        goodsList2 = new ArrayList<Goods>();

        hotAdapter = new GoodsAdapter(getActivity(), (HomeActivity) getActivity(),
                hotGoodsList, "");
        gv_hot.setAdapter(hotAdapter);

        // Falls back to the cached preference copy only when nothing is in memory; an empty result
        // means no cache, and the parse below is skipped.
        if (homeRes == null)
            homeRes = preferences.getString("homeData", ""); // 获得保存的首页数据
        // processData only parses when method is "getHomeData", so it is set before both the
        // cached parse and the request.
        method = "getHomeData";
        if (!CommonTool.format(homeRes).equals("")) {
            processData(homeRes);
        }
        // The cached data shows at once, and this request replaces it when processSuccessResult
        // runs.
        getServer("http://app.shop.example/index.php/Home/index/index", null, false, "get"); // 获得首页数据

    }

    @Override
    protected void initEvent() {
        ll_hot.setOnClickListener(this);
        ll_type1.setOnClickListener(this);
        ll_type2.setOnClickListener(this);
        // Load-more is switched off, so only the header pull calls onHeaderRefresh.
        fv_pull.setEnablePullLoadMoreDataStatus(false);
        fv_pull.setOnHeaderRefreshListener(this);
        iv_top.setOnClickListener(this);
        sc_full.setScrollViewListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                // Scrolls back to the top; onScrollChanged then hides the arrow once y drops below
                // 100dp.
                sc_full.smoothScrollTo(0, 0);
                break;
            case R.id.ll_hot: // 进入热销商品列表
                Intent intent0 = new Intent(getActivity(),
                        GoodsListActivity.class);
                intent0.putExtra("isHot", true);
                startActivity(intent0);
                break;
            // Category clicks send the category id under both "cateIds" and "typeId", plus the
            // category name as "keyword"; the hot entry sets only isHot.
            case R.id.ll_type1: // 进入对应分类商品列表
                Intent intent1 = new Intent(getActivity(),
                        GoodsListActivity.class);
                intent1.putExtra("cateIds", cateId1);
                intent1.putExtra("typeId", typeId1);
                intent1.putExtra("keyword", typeName1);
                startActivity(intent1);
                break;
            case R.id.ll_type2:
                Intent intent2 = new Intent(getActivity(),
                        GoodsListActivity.class);
                intent2.putExtra("cateIds", cateId2);
                intent2.putExtra("typeId", typeId2);
                intent2.putExtra("keyword", typeName2);
                startActivity(intent2);
                break;
        }

    }

    /**
     * what 0 comes from the timer's obtainMessage(), whose default what is 0, and moves the banner
     * forward one page with animation. DATA_SUCCESS binds the parsed data to the views.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    vp_images.setCurrentItem(vp_images.getCurrentItem() + 1,
                            true);
                    break;
                case DATA_SUCCESS: // 首页数据获取成功

                    // Each category block is shown only when its list has items. With just one
                    // entry in "goods", the second list stays empty after clear, so its block is
                    // hidden.
                    if (goodsList1 != null && goodsList1.size() != 0)
                        ll_goods1.setVisibility(View.VISIBLE);
                    else
                        ll_goods1.setVisibility(View.GONE);
                    if (goodsList2 != null && goodsList2.size() != 0)
                        ll_goods2.setVisibility(View.VISIBLE);
                    else
                        ll_goods2.setVisibility(View.GONE);

                    tv_type1.setText(typeName1);
                    tv_type2.setText(typeName2);

                    // A new listener and pager adapter are built on every success, so they see the
                    // current dots array and imageList.
                    listener = new LoopPageChangeListener(
                            HomeRecommendFragment.this, 1, dots);
                    pagerAdapter = new LoopViewPagerAdapter(imageList);
                    vp_images.setAdapter(pagerAdapter);
                    vp_images.setOnPageChangeListener(listener);
                    // Starts at a large multiple of the banner count; for example, 3 banners gives
                    // page 300, and with no banners it is page 0.
                    vp_images.setCurrentItem(imageList.size() * 100);

                    // The hot adapter was created once in initData and is only notified here,
                    // while both category adapters are rebuilt on each success with the current
                    // lists and type ids.
                    hotAdapter.notifyDataSetChanged();

                    goodsAdapter1 = new GoodsAdapter(getActivity(),
                            (HomeActivity) getActivity(), goodsList1, typeId1);
                    goodsAdapter2 = new GoodsAdapter(getActivity(),
                            (HomeActivity) getActivity(), goodsList2, typeId2);

                    // goodsAdapter1, built from the first "goods" entry, goes to gv_man, and
                    // goodsAdapter2 goes to gv_woman.
                    gv_man.setAdapter(goodsAdapter1);
                    gv_woman.setAdapter(goodsAdapter2);
                    break;
            }
        }

        ;
    };
    private LoopViewPagerAdapter pagerAdapter;

    @Override
    public void onStart() {
        // 每隔4秒钟切换一张图片
        isContinue = true;
        // The first tick comes 4 seconds after start and the rest follow every 4 seconds at a
        // fixed rate.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    // This runs on the executor's thread, so it only posts a message and leaves
                    // the page change to the handler; while paused it sleeps one second instead of
                    // posting.
                    if (isContinue) {
                        handler.obtainMessage().sendToTarget();
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 4, 4, TimeUnit.SECONDS);
        }
        super.onStart();
    }

    @Override
    protected void processSuccessResult(String res) {
        // processData catches its own exceptions, so the reply is still stored under "homeData"
        // afterwards, ready for the next initData.
        super.processSuccessResult(res);
        try {
            homeRes = res;
            processData(res);
            editor.putString("homeData", res); // 存储首页数据
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs initView to have run and the lists to exist, since clear touches ll_dots and all four
     * collections. It parses "banner", "hotGoods" and the first two "goods" entries, builds one
     * ImageView and one dot per banner, and then posts DATA_SUCCESS.
     */
    @SuppressWarnings("unchecked")
    private void processData(String res) {
        try {
            JSONObject object = CommonTool.parseFromJson(res);
            JSONObject data = CommonTool.getJsonObj(object, "data");
            // Clearing first stops repeated parses (cache, then network, then pull refresh) from
            // stacking up extra banners and dots.
            clear(); // 清空容器
            if (method.equals("getHomeData")) {
                // 首页数据=banner+goods+hotGoods()
                Goods goodsInfo = new Goods();
                List<Banner> bannerList = Banner.parseBannerList(data, "banner");// banner数组解析
                hotGoodsList = goodsInfo.parseGoodsList(data, "hotGoods",
                        hotGoodsList);
                // Each "goods" entry holds cateId, cateName and its own "data" goods array; only
                // indexes 0 and 1 are read, so any further entries are ignored.
                JSONArray bojcetArray = CommonTool.getJsonArry(data, "goods"); // 首页1分类=分类信息+对应商品列表
                if (bojcetArray != null && bojcetArray.length() > 0) {
                    JSONObject object1 = bojcetArray.getJSONObject(0);
                    cateId1 = CommonTool.getJsonString(object1, "cateId");
                    typeId1 = CommonTool.getJsonString(object1, "cateId");
                    typeName1 = CommonTool.getJsonString(object1, "cateName");
                    goodsList1 = goodsInfo.parseGoodsList(object1, "data",
                            goodsList1);
                    if (bojcetArray.length() > 1) { // 首页分类2
                        JSONObject object2 = bojcetArray.getJSONObject(1);
                        cateId2 = CommonTool.getJsonString(object2, "cateId");
                        typeId2 = CommonTool.getJsonString(object2, "cateId");
                        typeName2 = CommonTool.getJsonString(object2, "cateName");
                        goodsList2 = goodsInfo.parseGoodsList(object2, "data",
                                goodsList2);
                    }
                }

                if (bannerList != null && bannerList.size() > 0) {
                    // Sized to the banner count so that index i in the loop lines up with banner
                    // i.
                    dots = new ImageView[bannerList.size()];
                    for (int i = 0; i < bannerList.size(); i++) {
                        Banner banner = bannerList.get(i);
                        ImageView imageView = new ImageView(getActivity());
                        // Banners with a null or empty image still get a blank ImageView, so
                        // imageList and dots stay the same length as the banner list.
                        if (banner.getImage() != null
                                && !"".equals(banner.getImage())) {
                            ImageLoader.getInstance().loadImage(
                                    banner.getImage(),
                                    CommonTool.getOptions(R.drawable.banner_img),
                                    new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(
                                                String imageUri, View view) {
                                            // The placeholder is set as a background, while a
                                            // loaded bitmap is set as the image source and draws
                                            // over it.
                                            imageView.setBackgroundResource(R.drawable.banner_img);
                                        }

                                        @Override
                                        public void onLoadingFailed(
                                                String imageUri, View view,
                                                FailReason failReason) {
                                            imageView.setBackgroundResource(R.drawable.banner_img);
                                        }

                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri, View view,
                                                Bitmap loadedImage) {
                                            imageView.setImageBitmap(loadedImage);
                                        }

                                        @Override
                                        public void onLoadingCancelled(
                                                String imageUri, View view) {
                                            imageView.setBackgroundResource(R.drawable.banner_img);
                                        }
                                    });
                        }
                        // Copied into a final local on each pass, so each banner's click opens its
                        // own url.
                        final String url = banner.getUrl();
                        imageView.setOnClickListener(new View.OnClickListener() { // 点击图片

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        GoodsDetailActivity.class);
                                intent.putExtra("url", url);// 携带对象传值
                                startActivity(intent);// 跳转至详细页面
                            }
                        });
                        imageList.add(imageView);

                        ImageView dotView = new ImageView(getActivity());
                        // Size and margins are raw pixels, not dp: a 15 by 15 dot with 5 on each
                        // side takes 25 pixels of row width.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                15, 15); // 导航点容器大小
                        params.setMargins(5, 0, 5, 0); // 导航点间距
                        dotView.setLayoutParams(params);
                        dots[i] = dotView;
                        ll_dots.addView(dotView);

                        // Only the first dot starts selected; LoopPageChangeListener receives the
                        // dots array for later changes.
                        if (i == 0) {
                            dots[i].setBackgroundResource(R.drawable.img_selected);
                        } else {
                            dots[i].setBackgroundResource(R.drawable.img_normal);
                        }
                    }
                }
                // Posted even when banners or goods are missing, so the handler still hides empty
                // category blocks.
                handler.sendEmptyMessage(DATA_SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves dots and the category ids and names as they are; they are only overwritten when the
     * new response has matching entries.
     */
    private void clear() {
        ll_dots.removeAllViews();
        imageList.clear();
        hotGoodsList.clear();
        goodsList1.clear();
        goodsList2.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        isContinue = false;
        // Relies on onStart having created the executor; nulling it lets the next onStart build a
        // fresh one, because a shut-down executor takes no new tasks.
        scheduledExecutorService.shutdown();
        scheduledExecutorService = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pager messages once the views the handler touches are gone; the executor itself is
        // ended in onStop.
        isContinue = false;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshing = "head";
        dialogFlag = false;
        // method must be "getHomeData" again, or processData ignores the reply.
        method = "getHomeData";
        getServer("http://app.shop.example/index.php/Home/index/index", null, false, "get"); // 获得首页数据
        // The header completes right after the request is sent, without waiting for the reply; new
        // data arrives later through processSuccessResult.
        fv_pull.onHeaderRefreshComplete();
    }

    @Override
    public void onScrollChanged(NoConfilictScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // Shows the back-to-top arrow once the scroll offset passes 100dp; on a screen with
        // density 2.0 that is 200 pixels.
        if (y > CommonTool.dip2px(getActivity(), 100)) {
            iv_top.setVisibility(View.VISIBLE);
        } else {
            iv_top.setVisibility(View.GONE);
        }
    }

}
