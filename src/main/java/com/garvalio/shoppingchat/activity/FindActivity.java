/*
 * Ranking screen with two tabs, hot goods and hot categories, each shown in its own grid with only
 * one visible at a time. Tab clicks, pull-down header refresh and pull-up footer refresh all
 * rebuild the shared map with pageNo and pageSize and call getServer for the endpoint that matches
 * the visible grid, storing "getHot" or "getType" in the inherited method field.
 * processSuccessResult parses the response according to method and posts a Message to mHandler,
 * which replaces the list on page 1 and appends on later pages before notifying the adapter.
 * page_no is shared by both tabs and is stepped back when a later page comes back empty.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioButton;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.ChannelItemAdapter;
import com.garvalio.shoppingchat.adapter.GoodsAdapter;
import com.garvalio.shoppingchat.bean.ChannelItem;
import com.garvalio.shoppingchat.bean.Goods;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.widget.NoScrollGridView;
import com.garvalio.shoppingchat.widget.PullToRefreshView;
import com.garvalio.shoppingchat.widget.PullToRefreshView.OnFooterRefreshListener;
import com.garvalio.shoppingchat.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜页面
 * 
 */
public class FindActivity extends BaseActivity implements OnClickListener,
		OnFooterRefreshListener, OnHeaderRefreshListener {
	private RadioButton rb_ranking_hot, rb_ranking_type;
	private NoScrollGridView gv_ranking, gv_ranking2;// 热门、分类
	private GoodsAdapter goodsAdapter;// 热门
	private List<Goods> goodsList = new ArrayList<Goods>();// 热门
	private List<ChannelItem> channelList = new ArrayList<ChannelItem>();// 分类
	private ChannelItemAdapter channelAdapter2;// 分类
	/**
	 * Starts at the inherited pageNum; tab switches and header refresh reset it to 1, and footer
	 * refresh increments it before requesting.
	 */
	private int page_no = pageNum;
	/**
	 * Created in initData and then cleared and refilled for every request, so onClick and the
	 * refresh handlers rely on initData having run first.
	 */
	private HashMap<String, String> map;

	/**
	 * Message codes that processSuccessResult sends to mHandler: NO_DATA for a null or empty
	 * parse, DATA_SUCCESS with the parsed list in msg.obj.
	 */
	private final int NO_DATA = 0;
	private final int DATA_SUCCESS = 1;

	/**
	 * Chooses the goods or category branch from the current value of method when the message is
	 * handled, and casts msg.obj to the matching list type.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (method.equals("getHot")) {

				switch (msg.what) {
				case NO_DATA:
					// Only later pages roll back: if page 3 comes back empty, the toast shows and
					// page_no returns to 2, so the next pull-up asks for page 3 again; an empty
					// page 1 just leaves the grid as it is.
					if (page_no > 1) {
						showShortToast(getStringResource(R.string.noMoreData));
						page_no--;
					}
					break;
				case DATA_SUCCESS:
					List<Goods> getList = (List<Goods>) msg.obj;
					// Page 1 replaces the list, so a tab switch or header refresh drops the old
					// rows; later pages append to them.
					if (page_no == 1) {
						goodsList.clear();
						goodsList.addAll(getList);
					} else {
						goodsList.addAll(getList);
					}
					goodsAdapter.notifyDataSetChanged();
					break;
				}
			} else {
				switch (msg.what) {
				// Same rollback rule as the goods branch, applied to the category list.
				case NO_DATA:
					if (page_no > 1) {
						showShortToast(getStringResource(R.string.noMoreData));
						page_no--;
					}
					break;
				case DATA_SUCCESS:
					List<ChannelItem> getchannelList = (List<ChannelItem>) msg.obj;
					if (page_no == 1) {
						channelList.clear();
						channelList.addAll(getchannelList);
					} else {
						channelList.addAll(getchannelList);
					}
					channelAdapter2.notifyDataSetChanged();
					break;
				}
			}
		}

	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_find);
		fv_pull = (PullToRefreshView) findViewById(R.id.gv_no_comment_fresh);
		fv_pull.setOnFooterRefreshListener(this);
		fv_pull.setOnHeaderRefreshListener(this);
		rb_ranking_hot = (RadioButton) findViewById(R.id.rb_ranking_hot);
		rb_ranking_type = (RadioButton) findViewById(R.id.rb_ranking_type);
		gv_ranking = (NoScrollGridView) findViewById(R.id.gv_ranking);
		gv_ranking2 = (NoScrollGridView) findViewById(R.id.gv_ranking2);

		initTitle();
		tv_title.setText(getStringResource(R.string.title_find));
		empty = findViewById(R.id.empty);
		goodsAdapter = new GoodsAdapter(this, this, goodsList, "");
		gv_ranking.setAdapter(goodsAdapter);
		gv_ranking.setEmptyView(empty);
		gv_ranking.setVisibility(View.VISIBLE);

		channelAdapter2 = new ChannelItemAdapter(this, channelList);
		gv_ranking2.setAdapter(channelAdapter2);
		gv_ranking.setEmptyView(empty);
		// The category grid starts hidden because the hot tab is the default, matching the goods
		// request made in initData.
		gv_ranking2.setVisibility(View.GONE);

	}

	@Override
	protected void initData() {
		// method must be set before getServer so that both processSuccessResult and mHandler treat
		// the response as hot goods.
		method = "getHot";
		map = new HashMap<String, String>();
		map.put("pageNo", "" + page_no);
		map.put("pageSize", "" + pageSize);
		getServer("http://app.shop.example/index.php/Home/Index/goodsHot", map, false, "upload");
	}

	@Override
	protected void processSuccessResult(String res) {
		super.processSuccessResult(res);
		JSONObject object = CommonTool.parseFromJson(res);
		Log.i("FindActivity", res);
		if (method.equals("getHot")) {
			// Goods are parsed from the "data" key of the response; a null or empty result is
			// reported as NO_DATA.
			List<Goods> parseGoodsList = new Goods().parseGoodsList(object,
					"data", null);
			if (parseGoodsList != null && parseGoodsList.size() > 0) {
				Message msg = new Message();
				msg.what = DATA_SUCCESS;
				msg.obj = parseGoodsList;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = NO_DATA;
				mHandler.sendMessage(msg);
			}
		} else if (method.equals("getType")) {
			// Categories are parsed from the same "data" key when the last request was the
			// category one.
			List<ChannelItem> parseChannelList = ChannelItem
					.parseChannelItemList(object, "data");
			if (parseChannelList != null && parseChannelList.size() > 0) {
				Message msg = new Message();
				msg.what = DATA_SUCCESS;
				msg.obj = parseChannelList;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = NO_DATA;
				mHandler.sendMessage(msg);
			}
		}

	}

	@Override
	protected void initEvent() {
		rb_ranking_hot.setOnClickListener(this);
		rb_ranking_type.setOnClickListener(this);
		gv_ranking2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes channelList directly, the list backing channelAdapter2, and the
				// item's cateId, name and channelId go to GoodsListActivity as cateIds, keyword
				// and typeId.
				ChannelItem channelItem = channelList.get(position);
				Intent intent = new Intent(FindActivity.this,
						GoodsListActivity.class);
				intent.putExtra("cateIds", channelItem.getCateId());
				intent.putExtra("keyword", channelItem.getName());
				intent.putExtra("typeId", channelItem.getChannelId());
				FindActivity.this.startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rb_ranking_hot:
			// dialogFlag is set true for tab switches here and false in both pull-refresh handlers
			// below.
			dialogFlag =true;
			gv_ranking.setVisibility(View.VISIBLE);
			gv_ranking.setEmptyView(empty);
			gv_ranking2.setVisibility(View.GONE);
			// Switching tabs always restarts at page 1, so the new list replaces whatever the
			// shared list held before.
			page_no = 1;
			method = "getHot";
			map.clear();
			map.put("pageNo", "" + page_no);
			map.put("pageSize", "" + pageSize);
			getServer("http://app.shop.example/index.php/Home/Index/goodsHot", map, false, "upload");
			break;

		case R.id.rb_ranking_type:
			dialogFlag =true;
			method = "getType";
			page_no = 1;
			gv_ranking.setVisibility(View.GONE);
			gv_ranking2.setEmptyView(empty);
			gv_ranking2.setVisibility(View.VISIBLE);
			map.clear();
			map.put("pageNo", "" + page_no);
			map.put("pageSize", "" + pageSize);
			getServer("http://app.shop.example/index.php/Home/Index/categoryHot", map, false, "upload");
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// refreshing records whether the header or the footer started this request.
		refreshing = "head";
		dialogFlag = false;
		// The visibility of the hot grid is what tells the refresh handlers which tab is active.
		if (gv_ranking.getVisibility() == View.VISIBLE) {
			method = "getHot";
			page_no = 1;
			map.clear();
			map.put("pageNo", "" + page_no);
			map.put("pageSize", "" + pageSize);
			getServer("http://app.shop.example/index.php/Home/Index/goodsHot", map, false, "upload");
		} else {
			method = "getType";
			page_no = 1;
			map.clear();
			map.put("pageNo", "" + page_no);
			map.put("pageSize", "" + pageSize);
			getServer("http://app.shop.example/index.php/Home/Index/categoryHot", map, false, "upload");
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshing = "foot";
		dialogFlag = false;
		// The page number is incremented before the request; mHandler decrements it again if that
		// page comes back empty.
		page_no++;
		if (gv_ranking.getVisibility() == View.VISIBLE) {
			method = "getHot";
			map.clear();
			map.put("pageNo", "" + page_no);
			map.put("pageSize", "" + pageSize);
			getServer("http://app.shop.example/index.php/Home/Index/goodsHot", map, false, "upload");
		} else {
			method = "getType";
			map.clear();
			map.put("pageNo", "" + page_no);
			map.put("pageSize", "" + pageSize);
			getServer("http://app.shop.example/index.php/Home/Index/categoryHot", map, false, "upload");
		}
	}

}
