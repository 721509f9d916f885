/*
 * Binds channels to grid cells that show their names, and supports moving cells between grids. A
 * cell is hidden in two cases: it sits at remove_position while being moved away, or it is the
 * last cell while isVisible is false. The second case lets a channel added with addItem stay
 * hidden until setVisible(true) and a redraw. setRemove must be called before remove.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.bean.ChannelItem;

import java.util.List;

/**
 * 其他频道适配器(点击添加到用户频道)
 */
public class TypeOtherAdapter extends BaseAdapter {

	private List<ChannelItem> channelList;
	private LayoutInflater inflater;
	/** 正在移走的频道位置，-1表示没有移动 */
	public int remove_position = -1;
	/** 最后一个(刚添加的)频道是否显示 */
	private boolean isVisible = true;

	public TypeOtherAdapter(Context context, List<ChannelItem> channelList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.type_item, null);
		}
		TextView tv_type_name = (TextView) convertView
				.findViewById(R.id.tv_type_name);
		tv_type_name.setText(getItem(position).getName());
		boolean hidden = position == remove_position
				|| (!isVisible && position == channelList.size() - 1);
		// INVISIBLE keeps the cell's space, so other cells do not shift. Visibility is set on
		// every bind, so a recycled cell never keeps a stale hidden state.
		convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/** 设置正在移走的频道位置 */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** 移除正在移走的频道 */
	public void remove() {
		// While remove_position is still -1 this throws IndexOutOfBoundsException, so setRemove
		// must come first.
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
		// This does not call notifyDataSetChanged; the change shows on the next redraw.
		isVisible = visible;
	}

	/** 获取频道列表 */
	public List<ChannelItem> getChannnelLst() {
		return channelList;
	}
}
