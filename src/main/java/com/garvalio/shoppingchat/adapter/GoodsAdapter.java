/*
 * Shows a flat list of goods, each row with a middle-size picture and a name. Tapping the picture
 * opens GoodsDetailActivity for that goods id. Tapping the add area sends the user to
 * LoginActivity when MyApplication holds an empty current user id; otherwise it hands the goods id
 * and the adapter's typeId to the activity's addGroup. The list is read by position on each call,
 * so changes to it show only after the adapter is notified.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.BaseActivity;
import com.garvalio.shoppingchat.activity.GoodsDetailActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.Goods;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.List;

/**
 * 商品列表适配器
 */
public class GoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Used by the add handler below to call addGroup.
	 */
	public BaseActivity activity;
	private List<Goods> goodsList;
	/**
	 * Passed through unchanged as the second argument to addGroup.
	 */
	private String typeId;
	private LayoutInflater inflater;

	public GoodsAdapter(Context context, BaseActivity activity,
			List<Goods> goodsList, String typeId) {
		super();
		this.context = context;
		this.activity = activity;
		this.goodsList = goodsList;
		this.typeId = typeId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goods_item, null);
			holder = new ViewHolder();
			holder.iv_goods_img = (ImageView) convertView
					.findViewById(R.id.iv_goods_img);
			holder.ll_goods_add = (LinearLayout) convertView
					.findViewById(R.id.ll_goods_add);
			holder.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Goods goods = goodsList.get(position);
		// The tag holds the original URL, while the image shown is the middle-size version built
		// by CommonTool.getMiddlePic.
		holder.iv_goods_img.setTag(goods.getImageUrl());
		ImageLoader.getInstance().displayImage(
				CommonTool.getMiddlePic(goods.getImageUrl()),
				holder.iv_goods_img, CommonTool.getOptions(R.drawable.goods_img));
		holder.tv_goods_name.setText(goods.getName());
		// Both listeners are set again on each bind, so they capture the goods at this row's
		// current position.
		holder.iv_goods_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("goodsId", goods.getGoodId());
				context.startActivity(intent);
			}
		});
		holder.ll_goods_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String goodsId = goods.getGoodId();
				// The login check runs at click time, not bind time, and an empty current user id
				// counts as logged out.
				if ("".equals(MyApplication.getInstance().getCurrentUserId())) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					// The third argument is always an empty string from this adapter.
					activity.addGroup(goodsId, typeId, "");
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_goods_img;
		LinearLayout ll_goods_add;
		TextView tv_goods_name;
	}
}
