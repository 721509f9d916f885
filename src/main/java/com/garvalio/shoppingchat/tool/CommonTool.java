/*
 * Static helpers shared across screens: null-tolerant reads from org.json objects, small text and
 * unit conversions, a local-hour check, a random request token, image-loader display options, a
 * writable storage directory, manifest meta-data lookup and a one-line preview for chat messages.
 * The class has no fields, so no call depends on an earlier one. Only getRootFilePath reaches the
 * application singleton; every other helper that needs a Context takes it as a parameter.
 */
package com.garvalio.shoppingchat.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonTool {

	/**
	 * 取JSON中的文本值,对象为空、无此键或值为null时返回null
	 */
	public static String getJsonString(JSONObject object, String key) {
		// A missing key and an explicit JSON null both give null, so callers never receive the
		// text "null". Any other value is turned into text, so the number 5 becomes "5".
		if (object == null || key == null || object.isNull(key)) {
			return null;
		}
		return String.valueOf(object.opt(key));
	}

	/**
	 * 文本转JSONObject,不是JSON对象时返回null
	 */
	public static JSONObject parseFromJson(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Text that does not parse as a JSON object, such as a JSON array, throws
			// JSONException and is returned as null instead of being thrown on.
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject getJsonObj(JSONObject object, String key) {
		// optJSONObject gives null both for a missing key and for a value of another type.
		return object == null ? null : object.optJSONObject(key);
	}

	public static JSONArray getJsonArry(JSONObject object, String key) {
		return object == null ? null : object.optJSONArray(key);
	}

	/**
	 * null转为""
	 */
	public static String format(String text) {
		return text == null ? "" : text;
	}

	public static String getString(Context context, int id) {
		return context.getString(id);
	}

	/**
	 * 隐藏手机号中间四位,如13812345678显示为138****5678
	 */
	public static String subString(String mobile) {
		if (mobile == null) {
			return "";
		}
		// Shorter input is shown unmasked. Longer input keeps its first three and last four
		// characters, so a 12-character value has its middle five replaced by four stars.
		if (mobile.length() < 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前时间是否为白天 [NOTICE_TIME_BEGIN, NOTICE_TIME_END)
	 */
	public static boolean isDay() {
		// HOUR_OF_DAY runs from 0 to 23 in the device time zone, and the end hour itself already
		// counts as not day.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= Constant.NOTICE_TIME_BEGIN && hour < Constant.NOTICE_TIME_END;
	}

	/**
	 * 请求用的随机token
	 */
	public static String getRandom() {
		// A random UUID has 36 characters including four hyphens, so the token is 32 hex
		// characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 小图地址:服务器不提供尺寸不同的图片,原样返回
	 */
	public static String getSmallPic(String url) {
		return url;
	}

	/**
	 * 中图地址:服务器不提供尺寸不同的图片,原样返回
	 */
	public static String getMiddlePic(String url) {
		return url;
	}

	/**
	 * 图片加载配置,加载中、地址为空和失败时都显示drawableId
	 */
	public static DisplayImageOptions getOptions(int drawableId) {
		return new DisplayImageOptions.Builder().showStubImage(drawableId)
				.showImageForEmptyUri(drawableId).showImageOnFail(drawableId)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 可写的文件夹(拍照、裁剪用),以"/"结尾
	 */
	public static String getRootFilePath() {
		Context context = MyApplication.getInstance();
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalFilesDir can still return null; the next check covers that by falling
			// back to internal storage.
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 读取manifest中application的meta-data
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 消息摘要:文本消息为其内容,其他类型为对应的文字
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return getString(context, R.string.picture);
		case VOICE:
			return getString(context, R.string.voice);
		default:
			return "";
		}
	}
}
