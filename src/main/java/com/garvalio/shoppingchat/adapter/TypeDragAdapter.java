/*
 * Adds editing to the channel grid. The base class binds names and hides moving cells; this
 * subclass shows a delete icon on each cell while isEdit is true and reorders items during a drag.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.HomeActivity;
import com.garvalio.shoppingchat.bean.ChannelItem;

import java.util.List;

/**
 * 用户频道适配器(可拖动排序，编辑状态下可删除)；移动频道的部分与其他频道相同
 */
public class TypeDragAdapter extends TypeOtherAdapter {

	private HomeActivity homeActivity;
	/** 是否处于编辑状态 */
	public boolean isEdit = false;

	public TypeDragAdapter(Context context, HomeActivity homeActivity,
			List<ChannelItem> channelList) {
		super(context, channelList);
		this.homeActivity = homeActivity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ImageView iv_type_delete = (ImageView) convertView
				.findViewById(R.id.iv_type_delete);
		// isEdit is read only here, so after changing it the grid must be redrawn, for example
		// with notifyDataSetChanged, before icons appear or vanish.
		if (isEdit) {
			iv_type_delete.setVisibility(View.VISIBLE);
			iv_type_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is rebuilt on every bind, so the position it captures always
					// matches the cell it is on.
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
		// This removes the item and then inserts it. For [A,B,C,D], exchange(0,2) gives [B,C,A,D],
		// because dropPosition indexes the already shortened list.
		ChannelItem item = getChannnelLst().remove(dragPosition);
		getChannnelLst().add(dropPosition, item);
		notifyDataSetChanged();
	}
}
