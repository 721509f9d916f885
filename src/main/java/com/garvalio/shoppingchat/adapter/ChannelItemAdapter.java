/*
 * Feeds a grid of category cells, each showing a ChannelItem's image and name. It reuses the
 * goods_item cell layout with its add area hidden. getView inflates a cell only when no recycled
 * view is given, then binds the image through the shared ImageLoader and sets the name.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.bean.ChannelItem;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.List;

/**
 * 热门分类适配器：显示分类图片和名称
 */
public class ChannelItemAdapter extends BaseAdapter {

	private List<ChannelItem> channelList;
	private LayoutInflater inflater;

	public ChannelItemAdapter(Context context, List<ChannelItem> channelList) {
		this.channelList = channelList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The add area is hidden only once, when the cell is inflated; recycled cells come
			// from this adapter, so they already have it hidden.
			convertView = inflater.inflate(R.layout.goods_item, null);
			// 分类格子只显示图片和名称，点击由GridView处理
			convertView.findViewById(R.id.ll_goods_add).setVisibility(View.GONE);
		}
		ChannelItem channel = channelList.get(position);
		// Image and name are set on every call, so a recycled cell never keeps the previous
		// channel's content.
		ImageView iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
		TextView tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
		ImageLoader.getInstance().displayImage(channel.getImgUrl(), iv_goods_img,
				CommonTool.getOptions(R.drawable.goods_img));
		tv_goods_name.setText(channel.getName());
		return convertView;
	}
}
