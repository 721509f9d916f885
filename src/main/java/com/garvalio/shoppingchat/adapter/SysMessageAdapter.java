/*
 * Shows stored system messages, one row per Notice, with its content and time text. Rows use the
 * holder pattern: the two TextViews are looked up once when a row is inflated, kept in the row's
 * tag, and reused whenever the list recycles that row.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.bean.Notice;

import java.util.List;

/**
 * 系统消息列表适配器
 */
public class SysMessageAdapter extends BaseAdapter {
	private List<Notice> noticeList;
	private LayoutInflater inflater;

	public SysMessageAdapter(Context context, List<Notice> noticeList) {
		super();
		this.noticeList = noticeList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sysmessage_item, null);
			holder = new ViewHolder();
			holder.tv_sysmessage_content = (TextView) convertView
					.findViewById(R.id.tv_sysmessage_content);
			holder.tv_sysmessage_time = (TextView) convertView
					.findViewById(R.id.tv_sysmessage_time);
			// The else branch reads this tag back; a recycled view without a ViewHolder tag would
			// fail that cast.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice notice = noticeList.get(position);
		holder.tv_sysmessage_content.setText(notice.getContent());
		// The time string is shown exactly as stored, with no reformatting.
		holder.tv_sysmessage_time.setText(notice.getTime());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_sysmessage_content;
		TextView tv_sysmessage_time;
	}
}
