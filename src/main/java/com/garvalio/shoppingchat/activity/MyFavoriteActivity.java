/*
 * Shows the user's favourite goods in a grid backed by MineGoodsAdapter, with an edit mode for
 * choosing items and deleting them on the server. initData requests the list, and
 * processSuccessResult handles both the list response and the delete response, telling them apart
 * by isEdited. In edit mode the adapter's list holds the chosen goods; after a delete response
 * they are removed from collectionsList and the selection is cleared. Goods removed on other
 * screens arrive as an activity result or as an "updateCollect" broadcast; the receiver is
 * registered in initView and unregistered in onDestroy.
 */
package com.garvalio.shoppingchat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.MineGoodsAdapter;
import com.garvalio.shoppingchat.bean.Goods;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener {
	// 显示商品信息的GridView
	private GridView gv_goods;
	// 已选数量
	public TextView tv_select;
	//删除按钮
	public Button bt_delete;
	//选项栏线性布局
	private LinearLayout ll_select;
	//商品收藏列表
	private List<Goods> collectionsList = new ArrayList<Goods>();

	private MineGoodsAdapter mineGoodsAdapter;
	//数量
	public int goodsCount = 0;
	
	/**
	 * Decides how processSuccessResult reads the next server response.
	 */
	private boolean isEdited = false;
	
	private ImageView iv_goods_selected;
	
	private UpdateCollectReceiver updateCollectReceiver;


	@Override
	protected void initView() {
		setContentView(R.layout.myfavorite);
		
		gv_goods = (GridView) findViewById(R.id.gv_goods);
		tv_select = (TextView) findViewById(R.id.tv_select);
		bt_delete = (Button) findViewById(R.id.bt_delete);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		empty = findViewById(R.id.empty);
		
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_myFavorite));
	
		mineGoodsAdapter = new MineGoodsAdapter(this, collectionsList, this);
		gv_goods.setAdapter(mineGoodsAdapter);
		
		gv_goods.setEmptyView(findViewById(R.id.empty));
		
		updateCollectReceiver = new UpdateCollectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateCollect");
		registerReceiver(updateCollectReceiver, filter);
		
		
	}

	@Override
	protected void initData() {
		
		Map<String,String>  map = new HashMap<String, String>(); 
		// Sends an empty parameter map; the reply reaches processSuccessResult.
		getServer("http://app.shop.example/index.php/Member/Group/mycollect",map, true,"upload");
			
	}

	@Override
	protected void processSuccessResult(String res) {
		super.processSuccessResult(res);
		
		JSONObject object = CommonTool.parseFromJson(res);
		
		if(!isEdited){//非编辑模式
		
			Goods goodsInfo = new Goods();
			// parseGoodsList receives the current list and reads the "data" field of the response.
			collectionsList = goodsInfo.parseGoodsList(object, "data", collectionsList);
			
			// The edit button is shown only when at least one item exists.
			if(collectionsList != null && collectionsList.size()>0){
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setText(getString(R.string.editing));
				mineGoodsAdapter.notifyDataSetChanged();
			}else{
				gv_goods.setEmptyView(findViewById(R.id.empty));
				tv_right.setVisibility(View.GONE);
			}
	
		}else{
			
			// In edit mode the response is treated as the delete result. Example: list A, B, C
			// with B and C chosen leaves A, clears the selection and shows "已选(0)".
			collectionsList.removeAll(mineGoodsAdapter.list);
			if(collectionsList != null && collectionsList.size()>0){
				goodsCount = 0;
			}else{
				// When the list becomes empty, the edit button and selection bar are hidden, but
				// isEdited and the adapter's edited flag keep their values.
				goodsCount = 0;
				tv_right.setVisibility(View.GONE);
				ll_select.setVisibility(View.GONE);
			}
			
			mineGoodsAdapter.list.clear();
			mineGoodsAdapter.notifyDataSetChanged();
			tv_select.setText("已选("+goodsCount+")");
		}
		
	}
	
	@Override
	protected void initEvent() {
			
		bt_delete.setOnClickListener(this);
		ll_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, so any RESULT_OK result is checked for the "delCollectSuccess"
		// extra.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String delResult = data.getStringExtra("delCollectSuccess");
			if(delResult != null && delResult.equals("delCollectSuccess")){
				String goodsId = data.getStringExtra("goodsId");
				if(collectionsList != null){
					for(Goods goods : collectionsList){
						if(goodsId != null && goods.getGoodId().equals(goodsId)){
							collectionsList.remove(goods);
							mineGoodsAdapter.notifyDataSetChanged();
							// Returning right after remove stops the for-each from advancing over
							// the changed list, which would throw ConcurrentModificationException.
							return;
						}
					}
					
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_delete :
			//删除收藏
			List<Goods> deleteList = mineGoodsAdapter.list;
			StringBuffer groupId = new StringBuffer();
			// Joins the chosen ids with commas, e.g. 12 and 15 become "12,15" and are sent as
			// "[12,15]".
			for (int i = 0; i < deleteList.size(); i++) {
				if(i == deleteList.size()-1){
					groupId.append(deleteList.get(i).getGoodId());
					
				}else{
					groupId.append(deleteList.get(i).getGoodId()+",");
				}
			}
			// With nothing chosen, only a toast is shown and no request is sent.
			if (deleteList != null && !deleteList.isEmpty()) {
				
				Map<String,String> map = new HashMap<String, String>();
				map.put("goodIds", "["+groupId+"]");
				getServer("http://app.shop.example/index.php/Member/Group/delCollects",map, true,"upload");
				
			} else {
				showShortToast(getStringResource(R.string.delete_goods));
			}
			
			break;
		case R.id.ll_left:

			finish();

			break;
		case R.id.tv_right://编辑
			// Toggles edit mode by flipping both flags together, changing the button text and
			// showing the selection bar only while editing.
			if(isEdited){//完成按钮
				ll_select.setVisibility(View.GONE);
				mineGoodsAdapter.edited = false;
				isEdited = false;
				tv_right.setText(getString(R.string.editing));
			}else{
				ll_select.setVisibility(View.VISIBLE);
				mineGoodsAdapter.edited = true;
				isEdited = true;
				tv_right.setText(getString(R.string.finish));
			}
			
			break;
		default :
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateCollectReceiver);
		super.onDestroy();
	}

	class UpdateCollectReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("updateCollect")){
				
				String collectFlag = intent.getStringExtra("isCollect");
				String goodsId = intent.getStringExtra("goodsId");
				if(collectFlag != null&&!collectFlag.equals("")){
					// Only "isCollect" equal to "0" removes the matching goods; other values are
					// ignored.
					if(collectFlag.equals("0")&&collectionsList != null){
						
						for(Goods goods : collectionsList){
							if(goodsId != null && goods.getGoodId().equals(goodsId)){
								collectionsList.remove(goods);
								mineGoodsAdapter.notifyDataSetChanged();
								// Returns right after the removal for the same iteration reason as
								// in onActivityResult.
								return;
							}
						}
						
					}
				}
				
			}
			
		}
		
	}
	

}
