/*
 * Lists the stored system notices from NoticeDao and opens the detail screen for a tapped one.
 * Opening the list also tells the home screen, if it exists, to mark messages read; the back row
 * finishes the screen.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.SysMessageAdapter;
import com.garvalio.shoppingchat.bean.Notice;
import com.garvalio.shoppingchat.bean.NoticeDao;

import java.util.ArrayList;
import java.util.List;

public class SysMessageActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView lv_sysmessage;
	private SysMessageAdapter sysMessageAdapter;
	private List<Notice>  sysNoticeList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sysmessage);
		lv_sysmessage = (ListView) findViewById(R.id.lv_sysmessage);
		empty = findViewById(R.id.empty);
		// With no notices, the list shows the empty view instead.
		lv_sysmessage.setEmptyView(empty);
		
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_sysmessage));
	}
	
	@Override
	protected void initData() {
		NoticeDao noticeDao = new NoticeDao(getApplicationContext());
		sysNoticeList = new ArrayList<Notice>();
		// The list from getList replaces the new ArrayList. The adapter and the click handler
		// share this one list, so a click position maps to the row shown.
		sysNoticeList = noticeDao.getList();
		sysMessageAdapter = new SysMessageAdapter(this, sysNoticeList);
		lv_sysmessage.setAdapter(sysMessageAdapter);
		
		if (HomeActivity.homeActivity != null) {
			HomeActivity.homeActivity.setMessageRead();
		}
		
		//点击查看消息详情
		lv_sysmessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SysMessageActivity.this,SysMessageDetailActivity.class);
				// The notice id goes under the key "id", which SysMessageDetailActivity reads back
				// as a string extra.
				intent.putExtra("id", sysNoticeList.get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:
			finish();
			break;

		default:
			break;
		}
	}

}
