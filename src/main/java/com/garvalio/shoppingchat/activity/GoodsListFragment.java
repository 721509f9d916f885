/*
 * Fragment version of the goods grid: a paged list of goods filtered by keyword and category ids
 * taken from the fragment arguments, always loaded from the plain goods endpoint. initView finds
 * the views and then calls initData itself, so the first request is sent only after the grid and
 * adapter exist. Pull-down, pull-up and the reload button all set method to "getList" and call
 * getServer. processSuccessResult hands each parsed page to the handler, which fills the grid.
 * When a request fails, the reload button is shown so the user can ask for page 1 again, and a
 * scroll listener toggles the back-to-top button.
 */
package com.garvalio.shoppingchat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
public class GoodsListFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,View.OnClickListener,ScrollViewListener {

	private GridView gv_goods;
	private List<Goods> goodsList;
	private GoodsAdapter goodsAdapter;

	private final int DATA_SUCCESS = 1;
	private final int DATA_NO_MORE = 2;

	private String keyword;
	private String cateIds;
	private String typeId;

	/**
	 * Shared query map for the first load and for pull refreshes; the reload button builds its own
	 * map instead.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private NoConfilictScrollView sc_full;
	private ImageView iv_top;
	/**
	 * Hidden in the layout until processFailResult shows it.
	 */
	private Button bt_reload;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_goodslist, container,false);
	}

	@Override
	protected void initView() {	
		// getView() returns the view built in onCreateView, so initView works only after that
		// method has returned.
		sc_full = (NoConfilictScrollView) getView().findViewById(R.id.sc_full);
		iv_top = (ImageView) getView().findViewById(R.id.iv_top);
		iv_top.setVisibility(View.GONE);
		gv_goods = (GridView) getView().findViewById(R.id.gv_goods);
		empty = getView().findViewById(R.id.empty);
		bt_reload = (Button) getView().findViewById(R.id.bt_reload);
		title = getView().findViewById(R.id.title);
		fv_pull = (PullToRefreshView) getView().findViewById(
				R.id.fv_pull);
		gv_goods.setEmptyView(empty);
		// The layout's own title bar is hidden in this fragment.
		title.setVisibility(View.GONE);
		
		// initData is called here, after the views are found, because it sets the adapter on
		// gv_goods.
		initData();
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		// Arguments are optional; without them the filters stay null and are left out of the
		// query.
		if(bundle != null){
			cateIds = bundle.getString("cateIds");
			keyword = bundle.getString("keyword");
			typeId = bundle.getString("typeId");
		}
		pageSize = 40;
		goodsList = new ArrayList<Goods>();
		// The cast requires the host activity to be a HomeActivity, otherwise it throws
		// ClassCastException.
		goodsAdapter = new GoodsAdapter(getActivity(), (HomeActivity)getActivity(), goodsList, typeId);
		gv_goods.setAdapter(goodsAdapter);
        map.put("pageNo", pageNum + "");
        map.put("pageSize", pageSize + "");
        if(keyword != null && !keyword.equals(""))
        	map.put("keyword", keyword);
        if(cateIds != null && !cateIds.equals(""))
        	map.put("cateIds", cateIds);
        method = "getList";
        getServer("http://app.shop.example/index.php/Home/Index/goods", map, false,	"get");      
	}

	@Override
	protected void initEvent() { 
		fv_pull.setOnHeaderRefreshListener(this);
		fv_pull.setOnFooterRefreshListener(this);
		bt_reload.setOnClickListener(this);
		iv_top.setOnClickListener(this);
		sc_full.setScrollViewListener(this);
	} 

	@Override
	protected void processSuccessResult(String res) {
		super.processSuccessResult(res);  
		if (method.equals("getList")) {
			JSONObject jsonObject = CommonTool.parseFromJson(res);
			List<Goods> list = new Goods().parseGoodsList(jsonObject, "data", null);
			Message msg = new Message();
			// Page 1 always counts as success so it clears the grid; an empty later page becomes
			// DATA_NO_MORE.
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
		// Stops at page 10 (400 goods at 40 per page) with a toast and sends no request.
		if(pageNum==10){
			showShortToast(getString(R.string.noMoreData));
		}else{
			// Advanced before the request; the DATA_NO_MORE branch takes it back.
			pageNum++;
			map.put("pageNo", pageNum+"");
	        map.put("pageSize", pageSize + "");
	        if(keyword != null && !keyword.equals(""))
	        	map.put("keyword", keyword);
	        if(cateIds != null && !cateIds.equals(""))
	        	map.put("cateIds", cateIds);
	        method = "getList";
            getServer("http://app.shop.example/index.php/Home/Index/goods", map, false,	"get");
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshing = "head";
		dialogFlag = false;
		pageNum = 1;
		map.put("pageNo", pageNum + "");
        map.put("pageSize", pageSize + "");
        if(keyword != null && !keyword.equals(""))
        	map.put("keyword", keyword);
        if(cateIds != null && !cateIds.equals(""))
        	map.put("cateIds", cateIds);
        method = "getList";
        getServer("http://app.shop.example/index.php/Home/Index/goods", map, false,	"get");
	}

	@Override
	protected void processFailResult() {
		// Shows the reload button so the user can retry when a request fails.
		bt_reload.setVisibility(View.VISIBLE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_SUCCESS:
				List<Goods> list = (List<Goods>) msg.obj;				
                if (pageNum == 1) {
                	goodsList.clear();
                }
                // Fewer goods than pageSize means the last page has arrived, so pull-up loading is
                // switched off.
                if(list.size() < pageSize){
                	fv_pull.setEnablePullLoadMoreDataStatus(false);
                }
                goodsList.addAll(list);
				goodsAdapter.notifyDataSetChanged();
				break;
			case DATA_NO_MORE:
				showShortToast(getActivity().getString(R.string.noMoreData));
				// The page is stepped back so the next pull-up asks for the same page again.
				pageNum--;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.iv_top:
			sc_full.smoothScrollTo(0, 0);
			break;
		case R.id.bt_reload:
            pageNum = 1;
            // This local map hides the field, so a reload sends a fresh query and leaves the
            // shared map's pageNo as it was.
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageNo", pageNum + "");
            map.put("pageSize", pageSize + "");
            if(keyword != null && !keyword.equals(""))
            	map.put("keyword", keyword);
            if(cateIds != null && !cateIds.equals(""))
            	map.put("cateIds", cateIds);
            method = "getList";
            getServer("http://app.shop.example/index.php/Home/Index/goods", map, false,	"get");
			break;
		}
	}

	@Override
	public void onScrollChanged(NoConfilictScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Shows the back-to-top button only after scrolling past 100 dp, converted to pixels for
		// the screen density.
		if(y > CommonTool.dip2px(getActivity(),100)){
			iv_top.setVisibility(View.VISIBLE);
		}else{
			iv_top.setVisibility(View.GONE);
		}
		
	}
}
