/*
 * Shows one system notice: initData reads the "id" extra set by the list screen, loads that notice
 * through NoticeDao and fills the title and content views. The back row finishes the screen.
 */
package com.garvalio.shoppingchat.activity;

import android.view.View;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.bean.Notice;
import com.garvalio.shoppingchat.bean.NoticeDao;

public class SysMessageDetailActivity extends BaseActivity implements View.OnClickListener{

	private String id;
	private TextView tv_sys_content, tv_sys_title;
	private Notice notice;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_sys_message_detail);
		tv_sys_title = (TextView) findViewById(R.id.tv_sys_title);
		tv_sys_content = (TextView) findViewById(R.id.tv_sys_content);
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_sysmessage));
	}
	
	@Override
	protected void initData() {
		id = getIntent().getStringExtra("id");
		NoticeDao noticeDao = new NoticeDao(getApplicationContext());
		notice = noticeDao.getById(id);
		// An unknown id returns null here, which leaves both text views with their layout text.
		if(notice != null){
			tv_sys_title.setText(notice.getTitle());
			tv_sys_content.setText(notice.getContent());
		}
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
