/*
 * Checks the tool classes' pure rules directly: JSON reading, the phone-number check and masking,
 * the quiet-hours day test, message digests and smiley spans.
 */
package com.garvalio.shoppingchat.tool;

import static org.junit.Assert.*;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garvalio.shoppingchat.Constant;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: JSON reading, phone check, quiet-hours day test, masking, digests, smileys. */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

	@Test
	public void jsonReading() throws Exception {
		JSONObject o = new JSONObject("{\"n\":5,\"s\":\"x\",\"z\":null}");
		// getJsonString turns the number into text. It gives null for a missing key, a JSON null
		// or a null object, and parseFromJson gives null for non-JSON or null text.
		assertEquals("5", CommonTool.getJsonString(o, "n"));
		assertEquals("x", CommonTool.getJsonString(o, "s"));
		assertNull(CommonTool.getJsonString(o, "missing"));
		assertNull(CommonTool.getJsonString(o, "z"));
		assertNull(CommonTool.getJsonString(null, "n"));
		assertNull(CommonTool.parseFromJson("<html>error</html>"));
		assertNull(CommonTool.parseFromJson(null));
		assertEquals(5, CommonTool.parseFromJson("{\"n\":5}").getInt("n"));
	}

	@Test
	public void phoneCheckAndMasking() {
		// A valid number has 11 digits, all of them digits, with a leading 1; the three failures
		// each break one of these rules.
		assertTrue(RegularTool.isPhoneNumberValid("13800000001"));
		assertFalse(RegularTool.isPhoneNumberValid("1380000000"));
		assertFalse(RegularTool.isPhoneNumberValid("23800000001"));
		assertFalse(RegularTool.isPhoneNumberValid("1380000000a"));
		assertFalse(RegularTool.isPhoneNumberValid(null));
		// Masking keeps the first three and the last four digits and stars the four between them.
		assertEquals("138****0001", CommonTool.subString("13800000001"));
	}

	/** Puts the local clock at hour:30 today by choosing the default time zone; the real clock is left alone. */
	private static boolean isDayAt(int hour) {
		long minute = System.currentTimeMillis() / 60000 % 1440;
		// The offset moves the local clock to hour:30. For example, at UTC minute 600 (10:00) with
		// hour 8, the offset is ((510−600) mod 1440 + 1440) mod 1440 = 1350. That is above 720, so
		// it becomes −90 minutes, and local time is 8:30.
		long offset = ((hour * 60 + 30 - minute) % 1440 + 1440) % 1440;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "test"));
		return CommonTool.isDay();
	}

	@Test
	public void isDayAtTheEdgesOfQuietHours() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Probing at half past each hour shows that day runs from NOTICE_TIME_BEGIN up to, but
			// not including, NOTICE_TIME_END.
			assertFalse(isDayAt(Constant.NOTICE_TIME_BEGIN - 1));
			assertTrue(isDayAt(Constant.NOTICE_TIME_BEGIN));
			assertTrue(isDayAt(Constant.NOTICE_TIME_END - 1));
			assertFalse(isDayAt(Constant.NOTICE_TIME_END));
		} finally {
			// The default time zone is shared by the whole JVM, so it is restored even when an
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void textDigestAndSmileys() {
		Context c = RuntimeEnvironment.getApplication();
		EMMessage text = EMMessage.createSendMessage(EMMessage.Type.TXT);
		text.addBody(new TextMessageBody("hi[微笑]"));
		// The digest of a text message is its text unchanged, smiley code included.
		assertEquals("hi[微笑]", CommonTool.getMessageDigest(text, c));
		Spanned s = SmileUtils.getSmiledText(c, "hi[微笑][x]");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		// Only the known code gets an image span, and the unknown "[x]" stays as plain text. The
		// span covers characters 2 to 6, the four characters of "[微笑]".
		assertEquals(1, spans.length);
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals(6, s.getSpanEnd(spans[0]));
	}
}
