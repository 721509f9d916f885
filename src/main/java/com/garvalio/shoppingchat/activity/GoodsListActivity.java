/*
 * Shows a grid of goods loaded page by page from the server, filtered by an optional keyword and
 * category ids from the launching intent. When the intent's isHot extra is true it uses the
 * hot-goods endpoint instead of the plain goods endpoint. initData requests the first page,
 * pull-down reloads page 1 and pull-up asks for the next page; each path refreshes the shared
 * query map and sets method to "getList" before calling getServer. processSuccessResult turns the
 * response into a message for the handler, which replaces or appends the goods and steps the page
 * back when an empty page arrives. A scroll listener shows a back-to-top button once the view has
 * scrolled past 100 dp.
 */
package com.garvalio.shoppingchat.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.GoodsAdapter;
import com.garvalio.shoppingchat.bean.Goods;
import com.garvalio.shoppingchat.listener.ScrollViewListener;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.widget.NoConfilictScrollView;
import com.garvalio.shoppingchat.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品列表
 * 
 */
public class GoodsListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ScrollViewListener {

	private GridView gv_goods;
	private List<Goods> goodsList;
	private GoodsAdapter goodsAdapter;

	/**
	 * Message codes for the handler: DATA_SUCCESS carries a parsed page in obj, while DATA_NO_MORE
	 * carries nothing.
	 */
	private final int DATA_SUCCESS = 1;
	private final int DATA_NO_MORE = 2;

	private String keyword;
	private String cateIds;
	private String typeId;
	private boolean isHot;

	/**
	 * One query map is reused by the first load and both refresh paths, so each put overwrites the
	 * earlier value and keyword or cateIds stay set for later pages.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private NoConfilictScrollView sc_full;
	private ImageView iv_top;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_goodslist);
		sc_full = (NoConfilictScrollView) findViewById(R.id.sc_full);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		// Stays hidden until onScrollChanged sees the view scrolled past 100 dp.
		iv_top.setVisibility(View.GONE);
		gv_goods = (GridView) findViewById(R.id.gv_goods);
		fv_pull = (PullToRefreshView) findViewById(R.id.fv_pull);
		empty = findViewById(R.id.empty);
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_goodslist));
		// The GridView shows this view on its own whenever the adapter holds no goods.
		gv_goods.setEmptyView(empty);
	}

	@Override
	protected void initData() {
		// Set before the map is built, so the requested pageSize and the handler's "fewer than
		// pageSize" end-of-data test both use 40.
		pageSize = 40;
		isHot = getIntent().getBooleanExtra("isHot", false);
		cateIds = getIntent().getStringExtra("cateIds");
		keyword = getIntent().getStringExtra("keyword");
		typeId = getIntent().getStringExtra("typeId");
		goodsList = new ArrayList<Goods>();
		goodsAdapter = new GoodsAdapter(this, this, goodsList,typeId);
		gv_goods.setAdapter(goodsAdapter);
        map.put("pageNo", pageNum + "");
        map.put("pageSize", pageSize + "");
        // Empty or missing filters are left out of the request rather than sent as blank
        // parameters.
        if(keyword != null && !keyword.equals(""))
        	map.put("keyword", keyword);
        if(cateIds != null && !cateIds.equals(""))
        	map.put("cateIds", cateIds);
        // Tags the pending request so processSuccessResult knows which response it is handling.
        method = "getList";
        if(isHot)
        	getServer("http://app.shop.example/index.php/Home/Index/goodsHot", map, false,	"get");      
        else 
        	getServer("http://app.shop.example/index.php/Home/Index/goods", map, false,	"get");
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		fv_pull.setOnHeaderRefreshListener(this);
		fv_pull.setOnFooterRefreshListener(this);
		iv_top.setOnClickListener(this);
		sc_full.setScrollViewListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:// 左上角
			finish();
			break;
		case R.id.iv_top:
			sc_full.smoothScrollTo(0, 0);
			break;
		}
	}

	@Override
	protected void processSuccessResult(String res) {
		super.processSuccessResult(res);  
		if (method.equals("getList")) {
			JSONObject jsonObject = CommonTool.parseFromJson(res);
			List<Goods> list = new Goods().parseGoodsList(jsonObject, "data", null);
			Message msg = new Message();
			// A non-empty page, or any result for page 1 even when empty, counts as success so
			// that the first load still clears and redraws the grid; for example an empty result
			// for page 3 becomes DATA_NO_MORE.
			if ((list != null && list.size() != 0) || pageNum <= 1) {
				msg.what = DATA_SUCCESS;
				msg.obj = list;
			}else{
				msg.what = DATA_NO_MORE;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshing = "foot";
		dialogFlag = false;
		// Pull-up stops at page 10 (400 goods at 40 per page); it only shows a toast and sends no
		// request.
		if(pageNum==10){
			showShortToast(getString(R.string.noMoreData));
		}else{
			// The page is advanced before the request, and the handler's DATA_NO_MORE branch takes
			// it back if the page comes back empty.
			pageNum++;
			map.put("pageNo", pageNum+"");
	        map.put("pageSize", pageSize + "");
	        if(keyword != null && !keyword.equals(""))
	        	map.put("keyword", keyword);
	        if(cateIds != null && !cateIds.equals(""))
	        	map.put("cateIds", cateIds);
	        method = "getList";
	        if(isHot)
	        	getServer("http://app.shop.example/index.php/Home/Index/goodsHot", map, false,	"get");      
	        else 
	        	getServer("http://app.shop.example/index.php/Home/Index/goods", map, false,	"get");
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshing = "head";
		dialogFlag = false;
		// Going back to page 1 makes the handler clear the old goods before adding the fresh ones.
		pageNum = 1;
		map.put("pageNo", pageNum + "");
        map.put("pageSize", pageSize + "");
        if(keyword != null && !keyword.equals(""))
        	map.put("keyword", keyword);
        if(cateIds != null && !cateIds.equals(""))
        	map.put("cateIds", cateIds);
        method = "getList";  
        if(isHot)
        	getServer("http://app.shop.example/index.php/Home/Index/goodsHot", map, false,	"get");      
        else 
        	getServer("http://app.shop.example/index.php/Home/Index/goods", map, false,	"get");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_SUCCESS:
				List<Goods> list = (List<Goods>) msg.obj;				
                // Page 1 replaces the list, and any later page is appended to it.
                if (pageNum == 1) {
                	goodsList.clear();
                }
                // A short page, for example 25 goods when 40 were asked for, means the data has
                // ended, so pull-up loading is switched off.
                if(list.size() < pageSize){
                	fv_pull.setEnablePullLoadMoreDataStatus(false);
                }
                goodsList.addAll(list);
				goodsAdapter.notifyDataSetChanged();
				break;
			case DATA_NO_MORE:
				showShortToast(getString(R.string.noMoreData));
				// Rolls the page back so the next pull-up asks for the same page again instead of
				// skipping it.
				pageNum--;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onScrollChanged(NoConfilictScrollView scrollView, int x, int y, int oldx, int oldy) {
		// The 100 dp threshold is converted to pixels because the scroll y value is given in
		// pixels.
		if(y > CommonTool.dip2px(this,100)){
			iv_top.setVisibility(View.VISIBLE);
		}else{
			iv_top.setVisibility(View.GONE);
		}
		
	}
}
