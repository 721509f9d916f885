/*
 * Shows a short or long Toast with the given text in the given context.
 */
package com.garvalio.shoppingchat.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class MyToast {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
