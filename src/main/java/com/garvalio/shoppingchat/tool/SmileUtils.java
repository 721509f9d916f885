/*
 * Puts an ImageSpan of the matching drawable over each emoticon token found in a text. The
 * characters themselves stay unchanged, and a token that appears in the list is drawn as its icon.
 */
package com.garvalio.shoppingchat.tool;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.garvalio.shoppingchat.R;

/**
 * 表情:文本中的表情符号(方括号中的短词,如"[微笑]")显示为对应图片 ee_1 … ee_35
 */
public class SmileUtils {

	/**
	 * TOKENS and ICONS are parallel arrays: the token at index i is drawn with the icon at the
	 * same index, so both must keep the same length and order.
	 */
	private static final String[] TOKENS = { "[微笑]", "[大笑]", "[眨眼]", "[惊讶]", "[吐舌]",
			"[得意]", "[生气]", "[困惑]", "[害羞]", "[难过]", "[大哭]", "[无语]", "[天使]",
			"[抓狂]", "[发呆]", "[呕吐]", "[偷笑]", "[睡觉]", "[思考]", "[闭嘴]", "[亲亲]",
			"[疑问]", "[墨镜]", "[流汗]", "[爱心]", "[心碎]", "[星星]", "[月亮]", "[太阳]",
			"[礼物]", "[拥抱]", "[握手]", "[鲜花]", "[咖啡]", "[蛋糕]" };

	private static final int[] ICONS = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3,
			R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8,
			R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12,
			R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16,
			R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
			R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24,
			R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28,
			R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32,
			R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35 };

	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		String s = text.toString();
		for (int i = 0; i < TOKENS.length; i++) {
			// Each token is searched for in turn, and every occurrence gets a span. Because each
			// new search starts at the end of the last match, "[微笑][微笑]" gets two spans.
			int start = s.indexOf(TOKENS[i]);
			while (start >= 0) {
				int end = start + TOKENS[i].length();
				spannable.setSpan(new ImageSpan(context, ICONS[i]), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = s.indexOf(TOKENS[i], end);
			}
		}
		return spannable;
	}
}
