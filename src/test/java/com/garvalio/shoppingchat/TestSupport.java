package com.garvalio.shoppingchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: running the main looper until a server answer has arrived, and following a started activity. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the splash screen until it starts the next screen (after the server's answer and its two seconds). */
	public static Intent afterSplash(Activity splash) {
		Intent[] next = new Intent[1];
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (next[0] = nextStarted(splash)) != null;
		});
		return next[0];
	}

	/** How many receivers of the activity's class (its own inner receiver classes) are registered. */
	public static int receivers(Activity activity) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers())
			if (w.getBroadcastReceiver().getClass().getEnclosingClass() == activity.getClass())
				n++;
		return n;
	}

	/** The intent the activity started last, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts, shows and returns the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
