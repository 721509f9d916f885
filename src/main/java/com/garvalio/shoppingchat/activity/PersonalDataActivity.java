/*
 * Shows and edits the logged-in user's profile, and replaces the user's avatar. initView shows the
 * cached avatar from preferences and requests the profile; processSuccessResult fills the fields
 * when method is "getData". The finish click sends name, age and sign only when they differ from
 * the loaded values, and on success the handler stores the nickname, updates the chat nick and
 * broadcasts "loginResult". An avatar goes from a popup to the gallery (request 1) or camera
 * (request 2), then to a 150x150 crop (request 3), is written to head.jpg and posted by
 * uploadFile, while the loading flag blocks a second upload.
 */
package com.garvalio.shoppingchat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.tool.HttpTool;
import com.garvalio.shoppingchat.tool.MD5Tool;
import com.garvalio.shoppingchat.widget.CircularImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人资料页面类
 */
public class PersonalDataActivity extends BaseActivity implements OnClickListener {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private  ProgressDialog pd ;
	/**
	 * Tag read by processSuccessResult to tell responses apart; the initial "portrait" matches
	 * neither of its branches.
	 */
	private String  method = "portrait";
	/**
	 * Message code queued to handler after a profile edit succeeds.
	 */
	private final int FINISH_SUCCEED = 0x01;
	/**
	 * Filled on the finish click; the handler later reads realName to store the nickname.
	 */
	private String realName,userAge,userEmail,userExplain;//修改后的值
	private String dataRealName,dataAge,dataEmaile,dataMobile,dataLogo,dataSign,dataRelation;//接口返回值
	private String userId;
	private TextView tv_email,tv_userName;
	private EditText et_name,et_age,et_explain;
	private CircularImage iv_portrait;
	private Button bt_portrait ; //头像
	/**
	 * Shared between takePhoto and request case 2, which reopens the same path; case 1 and case 3
	 * overwrite it.
	 */
	private String img_path;
	private String img_1 = "";//上传后返回的头像地址
	/**
	 * Set to 1 by uploadFile and back to 0 in either HTTP callback or when the file is missing;
	 * onClick opens the popup only while it is 0.
	 */
	private int loading = 0;//上传标志
	@Override
	protected void initView() {
		setContentView(R.layout.activity_personaldata);
		// The "shoppingChat" preferences give the cached "headPic" here, and the handler writes
		// "nickname" into them.
		preferences = getSharedPreferences("shoppingChat", MODE_PRIVATE);
		editor = preferences.edit();
		// Only uploadFile shows this dialog; both upload callbacks dismiss it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("图片上传中....");

		iv_portrait = (CircularImage) findViewById(R.id.personal_iv_portrait);
		bt_portrait = (Button) findViewById(R.id.personal_bt_portrait);

		et_name = (EditText) findViewById(R.id.personal_et_name);
		et_age = (EditText) findViewById(R.id.personal_et_age);
		tv_userName = (TextView) findViewById(R.id.personal_tv_userName);
		tv_email = (TextView) findViewById(R.id.personal_et_email);
		et_explain = (EditText) findViewById(R.id.personal_et_explain);

		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_personalData));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getStringResource(R.string.finish));

		 // The cached avatar is shown at once; the getData branch replaces it with the server's
		 // logo.
		 dataLogo = preferences.getString("headPic","");
		 ImageLoader.getInstance().displayImage(dataLogo,iv_portrait, CommonTool.getOptions(R.drawable.user_head));

		// Must be set before getServer so processSuccessResult parses the reply as profile data.
		method = "getData";
		Map<String, String> map = new HashMap<String, String>();
		String myUri = "http://app.shop.example/index.php/Member/Index/index";
		getServer(myUri, map, true,"get");

	}

	@Override
	protected void initEvent() {

		ll_left.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		bt_portrait.setOnClickListener(this);
		tv_right.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_iv_portrait://修改头像
			// The image and the button apply the same guard, so neither opens the popup during an
			// upload.
			if(loading == 0){
				showPopu();
			}else {
				showShortToast("正在上传头像，请稍等！");
			}
			break;
		case R.id.personal_bt_portrait://修改头像
			if(loading == 0){
				showPopu();
			}else {
				showShortToast("正在上传头像，请稍等！");
			}
			break;
		case R.id.ll_left:
			finish();
			break;
		case R.id.tv_right://完成
			// Only the name is trimmed, so a trailing space in age or sign counts as a change.
			realName = et_name.getText().toString().trim();
			userAge = et_age.getText().toString();
			userEmail = tv_email.getText().toString();
			userExplain = et_explain.getText().toString();
			// An empty age counts as unchanged because getData shows an age of "0" as blank.
			// Example: the server sends age "0", the field stays blank, userAge is "", and no
			// request goes out. If the profile has not loaded yet, dataRealName is null, equals
			// returns false, and the edit is sent. Email is not compared, since it is only
			// displayed.
			if(realName.equals(dataRealName)&&(userAge.equals(dataAge)||userAge.equals(""))&&userExplain.equals(dataSign)){
				showShortToast(getStringResource(R.string.data_amend_succeed));
			}else {
				// Tags the reply so processSuccessResult takes the edit branch.
				method = "personalData";
				Map<String, String> map = new HashMap<String, String>();
				map.put("realName", realName);
				map.put("age", userAge);
				map.put("sign", userExplain);
				String myUri = "http://app.shop.example/index.php/Member/Index/editInfo";
				getServer(myUri, map, true,"upload");
			}

			break;
		default:

			break;
		}

	}

	@Override
	protected void processSuccessResult(String res) {
		if(method.equals("personalData")){
			// Queues the nickname save and broadcast to the handler.
			handler.sendEmptyMessage(FINISH_SUCCEED);
			showShortToast(getStringResource(R.string.data_amend_succeed));
			// The header then shows the new name instead of any mobile-number fallback.
			tv_userName.setText(realName);
		}
		if(method.equals("getData")){
			// All profile values come from the "data" object of the reply.
			JSONObject inner = CommonTool.getJsonObj(CommonTool.parseFromJson(res), "data");
			 dataRealName = CommonTool.getJsonString(inner, "realName");
			 dataAge = CommonTool.getJsonString(inner, "age");
			 dataSign = CommonTool.getJsonString(inner, "sign");
			 dataEmaile = CommonTool.getJsonString(inner, "email");
			 dataMobile = CommonTool.getJsonString(inner, "mobile");
			 dataLogo = CommonTool.getJsonString(inner, "logo");
			 dataRelation = CommonTool.getJsonString(inner, "relation");

			// With no real name, the header shows the mobile number passed through
			// CommonTool.subString.
			if(dataRealName != null && !dataRealName.equals("")){
				tv_userName.setText(dataRealName);
			}else{
				tv_userName.setText(CommonTool.subString(dataMobile));
			}

			tv_email.setText(dataEmaile);
			et_name.setText(dataRealName);
			et_explain.setText(dataSign);
			// An age of "0" is shown as blank, which the finish check treats as unchanged.
			if(dataAge.equals("0")){
				et_age.setText("");
			}else {
				et_age.setText(dataAge);
			}
			ImageLoader.getInstance().displayImage(dataLogo,iv_portrait, CommonTool.getOptions(R.drawable.user_head));
		}

	}

	/**
	 * Saves realName as "nickname", pushes it to the chat nick, and sends the same
	 * "loginResult"/"success" broadcast that a finished avatar upload sends.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_SUCCEED:
				editor = preferences.edit();
				editor.putString("nickname", realName);
				editor.commit();
				EMChatManager.getInstance().updateCurrentUserNick(realName);
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("loginResult");
				intentBroadcast.putExtra("login", "success");
				PersonalDataActivity.this.sendBroadcast(intentBroadcast);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Anchors a full-width chooser at the bottom of the window; each of its three buttons
	 * dismisses it.
	 */
	private void showPopu() {
		View contentView = getLayoutInflater().inflate(R.layout.photo_choose,
				null);
		final PopupWindow window = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// Translucent black backdrop behind the chooser buttons.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation(bt_portrait, Gravity.BOTTOM, 0, 0);

		Button bt_album = (Button) contentView.findViewById(R.id.bt_album);
		Button bt_camera = (Button) contentView.findViewById(R.id.bt_camera);
		Button bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);

		bt_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result comes back as request code 1.
				getPhoto();
				window.dismiss();
			}
		});
		bt_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result comes back as request code 2.
				takePhoto();
				window.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}

	/*
	 * 从相册获取
	 */
	void getPhoto() {

		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 1);

	}

	/*
	 * 从相机获取
	 */
	private void takePhoto() {

		// The camera writes the full-size photo to head.jpg, which request case 3 later overwrites
		// with the cropped image.
		img_path = CommonTool.getRootFilePath()+"head.jpg";
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(img_path)));
		startActivityForResult(intent2, 2);

	}

	/*
	 * 处理相册、相机和剪裁的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Request codes are 1 for gallery, 2 for camera and 3 for crop.
		switch (requestCode) {
		/* 相册 */
		case 1:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询图片在多媒体数据库中的记录
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				// 获得图片路径列的索引值，文档或云端的图片没有这一列，这时直接剪裁uri
				int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				// 最后根据索引值获取图片路径
				img_path = column_index < 0 ? uri.toString() : cursor.moveToFirst() ? cursor.getString(column_index) : null;
				// img_path is null only when the cursor has the column but no row. The path just
				// gates the crop, which always gets the original uri.
				if (img_path != null && !img_path.equals("")) {
					// 剪裁
					startPhotoZoom(uri, 150);

				}else {
					showShortToast("还没有选择图片！");
					return;
				}

			}

			break;

		/* 相机 */
		case 2:
			// img_path still holds the file that takePhoto gave the camera.
			if (resultCode == RESULT_OK) {
				File pictrue = new File(img_path);
				startPhotoZoom(Uri.fromFile(pictrue), 150);
			}

			break;
		/* 生成bitmap */
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {

					// The crop returns the bitmap itself in the "data" extra because
					// startPhotoZoom asks for return-data.
					Bitmap photo = extras.getParcelable("data");
					try {
						// The cropped avatar always replaces head.jpg.
						img_path = CommonTool.getRootFilePath()+"head.jpg";
						File file = new File(img_path);
						if (file.exists()) {
							file.delete();
							file.exists();
						} else {
							file.exists();
						}
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						// PNG is lossless, so the quality value 80 has no effect; the file keeps
						// its .jpg name.
						photo.compress(Bitmap.CompressFormat.PNG, 80, fOut);
						try {
							fOut.flush();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							fOut.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						try {
							// Runs after the stream is closed, so uploadFile sees the final file
							// length.
							uploadFile(img_path,"http://app.shop.example/index.php/Member/Index/editLogo");
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			break;
		}

		// Reached for every request code except a gallery pick with no path.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Decodes a downsampled bitmap, appends a re-encoded copy to app-private storage under the
	 * same file name, and shows it. Names ending "jpg" give JPEG at quality 20, names ending "png"
	 * give PNG. Any other name writes nothing but still displays the bitmap.
	 */
	public void cropPhoto(ImageView iv ,String filepath) {

		try {
			Bitmap bitmap = compressImageFromFile(filepath);

			File f = new File(filepath);
			FileOutputStream out = this.openFileOutput(
					filepath.substring(filepath.lastIndexOf("/") + 1),
					MODE_APPEND);
			if (f.getName().endsWith("jpg"))
				bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
			else if (f.getName().endsWith("png"))
				bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
			out.flush();
			out.close();
			iv.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传文件到服务器
	 * @param path 需要上传的文件路径
	 * @param url 请求的url
	 */
	public void uploadFile(String path ,String url) throws Exception {

		// Set before the file check, so every exit path below must reset it.
		loading = 1;
		showShortToast("正在上传图片，请稍等！");

		Map<String, String> map = new HashMap<String, String>();
		String random = CommonTool.getRandom();
		// signature = MD5(MD5(sha1(random) + authKey) + userId); random goes along as "token".
		String signature = MD5Tool.Md5(MD5Tool.sha1(random) + authKey);
		String userId = MyApplication.getInstance().getCurrentUserId();
		signature = MD5Tool.Md5(signature + userId);
		map.put("userId", userId);
		map.put("token", random);
		map.put("signature", signature);

		final File file = new File(path);


		// A missing or empty file skips the request entirely.
		if (file.exists() && file.length() > 0) {
			if(pd != null && !pd.isShowing()){
				pd.show();
			}
			RequestParams params = new RequestParams(map);
			// The image is posted as the multipart field "Filedata".
			params.put("Filedata",file);

			HttpTool.post(url, params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Reset before parsing, so a failed parse still frees the avatar buttons.
					loading = 0;
					if(responseBody!=null){
						String resultStr = new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(resultStr);
							int status = Integer.parseInt(CommonTool.getJsonString(jsonObject, "status"));
							// Any status other than 1 shows the server's "info" message.
							if (status != 1) {
								showShortToast(CommonTool.getJsonString(jsonObject, "info"));
							} else {
								showShortToast("修改头像成功！");
								JSONObject data = CommonTool.getJsonObj(jsonObject, "data");
								img_1 = CommonTool.getJsonString(data, "logo");

								// The returned logo URL is stored in the application, displayed,
								// and announced with the "loginResult" broadcast.
								MyApplication.getInstance().setHeadPic(img_1);
								ImageLoader.getInstance().displayImage(img_1,iv_portrait, CommonTool.getOptions(R.drawable.user_head));
								Intent intentBroadcast = new Intent();
								intentBroadcast.setAction("loginResult");
								intentBroadcast.putExtra("login", "success");
								PersonalDataActivity.this.sendBroadcast(intentBroadcast);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					// Dismissed even when the body is null.
					if (pd.isShowing()) {
						pd.dismiss();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showShortToast("网络连接失败，请检查网络后重新上传！");
					// On network failure the view falls back to the default head image.
					iv_portrait.setImageResource(R.drawable.user_head);
					loading = 0;
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
		}else{
			showShortToast("文件不存在！");
			loading = 0;
		}

	}
	/**
	 * 开启剪裁
	 *
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Asks a crop activity for a square of size by size pixels; the result arrives as request
		// code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Decodes in two passes: first only the bounds, then with an integer sample size that brings
	 * the longer side near 150. Example: 600x400 gives 600/150 = 4; 100x400 gives (int)(400/150) =
	 * 2; a square image matches neither branch and decodes at full size.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		// With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 150f;// 目标高度
		float ww = 150f;// 目标宽度
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps the sample size at least 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		return bitmap;
	}


}
