package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.HomeActivity;
import com.garvalio.shoppingchat.bean.ChannelItem;

import java.util.List;

/**
 * 用户频道适配器(可拖动排序，编辑状态下可删除)
 */
public class TypeDragAdapter extends BaseAdapter {

	private HomeActivity homeActivity;
	private List<ChannelItem> channelList;
	private LayoutInflater inflater;
	/** 是否处于编辑状态 */
	public boolean isEdit = false;
	/** 正在移走的频道位置，-1表示没有移动 */
	public int remove_position = -1;
	/** 最后一个(刚添加的)频道是否显示 */
	private boolean isVisible = true;

	public TypeDragAdapter(Context context, HomeActivity homeActivity,
			List<ChannelItem> channelList) {
		this.homeActivity = homeActivity;
		this.channelList = channelList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.type_item, null);
		}
		TextView tv_type_name = (TextView) convertView
				.findViewById(R.id.tv_type_name);
		ImageView iv_type_delete = (ImageView) convertView
				.findViewById(R.id.iv_type_delete);
		tv_type_name.setText(getItem(position).getName());
		boolean hidden = position == remove_position
				|| (!isVisible && position == channelList.size() - 1);
		convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		if (isEdit) {
			iv_type_delete.setVisibility(View.VISIBLE);
			iv_type_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					homeActivity.deleteItem(position);
				}
			});
		} else {
			iv_type_delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 拖动时交换位置：把dragPosition的频道移到dropPosition */
	public void exchange(int dragPosition, int dropPosition) {
		ChannelItem item = channelList.remove(dragPosition);
		channelList.add(dropPosition, item);
		notifyDataSetChanged();
	}

	/** 设置正在移走的频道位置 */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** 移除正在移走的频道 */
	public void remove() {
		channelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	/** 添加频道到最后 */
	public void addItem(ChannelItem channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	/** 设置最后一个频道是否显示 */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	/** 获取频道列表 */
	public List<ChannelItem> getChannnelLst() {
		return channelList;
	}
}
