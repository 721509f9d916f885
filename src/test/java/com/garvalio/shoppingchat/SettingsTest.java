/*
 * Checks the settings screen, building a new SetingActivity in each test. The update check must
 * find no new version and keep its badge hidden. The cache test fills both image caches, then
 * confirms the clear dialog. The chat test logs in and receives one message, then first cancels
 * and later confirms the clear dialog.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.activity.SetMessageActivity;
import com.garvalio.shoppingchat.activity.SetingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (its FAQ entry is in AccountScreensTest): message settings, update check, image cache, clearing every chat. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void entriesOpenTheirScreensAndUpdateCheckFindsNothingNew() {
		SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
		set.findViewById(R.id.set_ll_message).performClick();
		assertEquals(SetMessageActivity.class.getName(), TestSupport.nextStarted(set).getComponent().getClassName());
		// The new-version badge is hidden before the check as well, so a check that finds nothing
		// leaves the screen unchanged.
		assertEquals(View.GONE, set.findViewById(R.id.tv_new_version).getVisibility());
		set.findViewById(R.id.set_ll_update).performClick();
		assertEquals("已经是最新版本！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesImageCaches() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		// The memory cache gets a 2×2 bitmap under key "pic".
		loader.getMemoryCache().put("pic", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// The disc cache maps the same key to a file, which is created empty; mkdirs is needed
		// because the cache folder may not exist yet.
		File cached = loader.getDiscCache().get("pic");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
		set.findViewById(R.id.set_ll_cache).performClick();
		// The caches are only cleared from the dialog's positive button, not by the row click
		// itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the clear posted, so the toast and both caches are checked after it
		// has finished.
		shadowOf(getMainLooper()).idle();
		assertEquals(set.getString(R.string.cleanCacheOver), ShadowToast.getTextOfLatestToast());
		assertNull(loader.getMemoryCache().get("pic"));
		assertFalse(cached.exists());
	}

	@Test
	public void clearChatsOnlyAfterConfirm() {
		EMChatManager chat = EMChatManager.getInstance();
		// The test starts logged out, so MainActivity is built before the login below.
		chat.logout();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The callback does nothing; the assertions further down rely on the login taking effect
		// without waiting for it.
		chat.login("1", "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody("你好"));
		msg.setReceipt("1");
		// A message sent from user "2" with receipt "1" counts as one unread message for the
		// logged-in user.
		chat.sendMessageFrom("2", msg);
		assertEquals(1, main.getUnreadMsgCountTotal());

		SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
		View empty = set.findViewById(R.id.set_ll_empty);
		empty.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the dialog: the one conversation and its unread count
		// stay.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, chat.getAllConversations().size());
		assertEquals(1, chat.getUnreadMsgsCount());

		empty.performClick();
		// The positive button removes every conversation and brings the unread count to 0, then
		// shows the cleanOver toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(chat.getAllConversations().isEmpty());
		assertEquals(0, chat.getUnreadMsgsCount());
		assertEquals(set.getString(R.string.cleanOver), ShadowToast.getTextOfLatestToast());
	}
}
