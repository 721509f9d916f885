/*
 * Search screen that keeps a history of past keywords in the "shoppingChat" preferences as one
 * comma-separated string under "searchList", shown in a grid through SearchAdapter. A search from
 * the search icon or the Enter key opens GoodsDetailActivity when the text carries a URL span;
 * otherwise it opens GoodsListActivity with the text as the keyword and adds new keywords to the
 * history. searchList and searchStr are updated together in memory, and only searchStr is written
 * back, in onDestroy.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private GridView gv_search;
	private List<String> searchList;
	private String searchStr;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private SearchAdapter searchAdapter;
	private String search;
	private String searchNotice;
	private TextView tv_empty;
	private TextView tv_link_search;

	@Override
	protected void initView() {

		preferences = this.getSharedPreferences("shoppingChat", Context.MODE_PRIVATE);

		setContentView(R.layout.activity_search);

		gv_search = (GridView) findViewById(R.id.gv_search);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_link_search = (TextView) findViewById(R.id.tv_link_search);

		initTitle();
		tv_title.setVisibility(View.GONE);
		ll_search.setVisibility(View.VISIBLE);
		et_search.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		preferences = this.getSharedPreferences("shoppingChat", Context.MODE_PRIVATE);
		editor = preferences.edit();
		searchList = new ArrayList<String>();
		// Each entry is followed by a comma; for example "shoes,bag," splits into shoes and bag
		// because split drops the trailing empty string.
		searchStr = preferences.getString("searchList", "");// 逗号分隔的搜索历史

		if (!"".equals(searchStr)) {
			String[] search = searchStr.split(",");
			for (int i = 0; i < search.length; i++) {
				searchList.add(search[i]);
			}
		}

		// The clear-history view is shown only when there is history to clear.
		if (searchList.size() == 0) {
			tv_empty.setVisibility(View.GONE);
		} else {
			tv_empty.setVisibility(View.VISIBLE);
		}

		searchNotice = getStringResource(R.string.search_notice);

		searchAdapter = new SearchAdapter(this, searchList);
		gv_search.setAdapter(searchAdapter);
	}

	@Override
	protected void initEvent() {
		tv_right.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		tv_empty.setOnClickListener(this);
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					// searchNotice works as placeholder text: it is removed when the field gains
					// focus and put back when the field loses focus while empty.
					if (et_search.getText().toString().equals(searchNotice)) {
						et_search.setText("");
						et_search.setGravity(Gravity.LEFT);
					}
				} else {

					if (et_search.getText().toString().equals("")) {
						et_search.setText(searchNotice);
					}
				}
			}
		});

		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter triggers the search only on key down, so one press does not search twice;
				// returning false lets the field handle the key as well.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					
					search();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_right:
			et_search.setText("");
			finish();
			break;
		case R.id.iv_search:
			search();
			break;
		case R.id.tv_empty:
			// Clearing empties both the list and the stored string; refresh then hides tv_empty
			// because the list is now empty.
			tv_empty.setVisibility(View.VISIBLE);
			searchList.clear();
			searchStr = "";
			refresh();
			break;
		}
	}

	public void search() {
		search = et_search.getText().toString().trim();
		// Trimmed text equal to the placeholder counts as empty, and only shows the notice as a
		// toast.
		if (!search.equals("") && !search.equals(searchNotice)) {
			
			String searchLink = "";
			
			// The field's text is copied into tv_link_search; if that view's text is Spannable,
			// the URL of its last URLSpan becomes searchLink.
			tv_link_search.setText(et_search.getText());
			CharSequence text = tv_link_search.getText();
			if (text instanceof Spannable) {

				int end = text.length();
				Spannable sp = (Spannable) tv_link_search.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					searchLink = url.getURL();
				}
			}
			if (!searchLink.equals("")) {//是链接
				Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
        		intent.putExtra("url", searchLink);//复制过来的链接url带参数
        		startActivity(intent);
			} else {//非链接
				Intent intent = new Intent(this, GoodsListActivity.class);
	            intent.putExtra("keyword", search);//搜索关键字
	            startActivity(intent);
	            
	            // Only keywords not already in the list are appended, so searching "bag" twice
	            // adds one entry; links are never added to the history.
	            if (!searchList.contains(search)) {//非重复，显示在历史记录列表中，并更新数据
					searchList.add(search);
					searchStr += search + ",";
					refresh();
				}
			}
			et_search.setText("");
			tv_search.setText("");
		} else {
			showShortToast(searchNotice);
		}
	}

	public void refresh() {
		searchAdapter.notifyDataSetChanged();
		if (searchList.size() == 0) {
			tv_empty.setVisibility(View.GONE);
		} else {
			tv_empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The history is written only here, so changes made during this visit are saved when the
		// activity is destroyed.
		editor.putString("searchList", searchStr);
		editor.commit();
		super.onDestroy();
	}
}
