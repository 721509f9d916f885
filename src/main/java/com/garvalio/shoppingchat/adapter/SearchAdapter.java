/*
 * Lists past search words and turns each row into a shortcut. A tap copies the row's word into the
 * owning SearchActivity's et_search box and then calls its search(). The adapter reads the
 * caller's list directly, so changes to that list show once the list view is refreshed.
 */
package com.garvalio.shoppingchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.SearchActivity;

import java.util.List;

/**
 * 搜索历史适配器：点击一条历史记录即再次搜索它
 */
public class SearchAdapter extends BaseAdapter {

	private SearchActivity activity;
	private List<String> searchList;
	private LayoutInflater inflater;

	public SearchAdapter(SearchActivity activity, List<String> searchList) {
		this.activity = activity;
		this.searchList = searchList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, null);
		}
		TextView tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
		final String word = searchList.get(position);
		tv_search_name.setText(word);
		// A new listener is attached on every bind, so a recycled row always searches the word it
		// currently shows, not the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 放入搜索框后按搜索界面自己的方式搜索
				((EditText) activity.findViewById(R.id.et_search)).setText(word);
				// setText runs first, so the box already holds the word when search() is called.
				activity.search();
			}
		});
		return convertView;
	}
}
