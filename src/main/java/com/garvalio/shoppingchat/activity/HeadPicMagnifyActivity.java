/*
 * Shows one image full size from the URL in the "headPicMagnify" extra, and closes when the image
 * is tapped.
 */
package com.garvalio.shoppingchat.activity;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;

/**
 * 头像放大
 */
public class HeadPicMagnifyActivity extends BaseActivity {
	private ImageView iv_headPic;
	private String url;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_head_pic_magnify);
		iv_headPic = (ImageView) findViewById(R.id.iv_headPic_magnify);
		url = getIntent().getStringExtra("headPicMagnify");
		// A null or empty URL leaves the view blank instead of passing it to the loader.
		if(url!=null && !url.equals("")){
			ImageLoader.getInstance().displayImage(url, iv_headPic);
		}
		iv_headPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Enter animation 0 means none; the closing screen plays head_out.
				overridePendingTransition(0, R.anim.head_out);
			}
		});
	}
}
