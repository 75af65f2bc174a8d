/*
 * Runs one sample text through MBlogHelper.highlightContent and reads each kind of span back by
 * its position and type.
 */
package net.daldelia.t.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import net.daldelia.t.MBlogListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MBlogHelperTest {
	/** @nick and #topic# open their post lists, a web address is a URLSpan, a [face] is coloured. */
	@Test
	public void postTextLinks() {
		Application app = RuntimeEnvironment.getApplication();
		// Positions in this text: "@张三" covers indexes 0 to 3, and the first '#' is at index 6.
		String text = "@张三 说 #天气# 看 http://t.cn/a?b=1 [微笑]";
		Spannable span = MBlogHelper.getInstance(app).highlightContent(text);
		View widget = new View(app);

		// Only one clickable span overlaps the nick, so the whole "@张三" is a single link.
		ClickableSpan[] nick = span.getSpans(0, 3, ClickableSpan.class);
		assertEquals(1, nick.length);
		// Clicking starts an activity through the application, and Robolectric records it for
		// reading below.
		nick[0].onClick(widget);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ApiUtils.MBlogListType.MBlogListTypeUser, started.getSerializableExtra(MBlogListActivity.EXTRA_LIST_TYPE));
		// The params are a key and its value, and the nick is given without its '@'.
		assertArrayEquals(new String[] { "nick", "张三" }, started.getStringArrayExtra(MBlogListActivity.EXTRA_PARAMS));

		int topicAt = text.indexOf('#');
		// One character at the '#' is enough to reach the topic's span, and taking [0] relies on
		// only one clickable span overlapping there.
		span.getSpans(topicAt, topicAt + 1, ClickableSpan.class)[0].onClick(widget);
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(ApiUtils.MBlogListType.MBlogListTypeTopic, started.getSerializableExtra(MBlogListActivity.EXTRA_LIST_TYPE));
		assertArrayEquals(new String[] { "topic", "天气" }, started.getStringArrayExtra(MBlogListActivity.EXTRA_PARAMS));

		URLSpan[] urls = span.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, urls.length);
		// The span covers the whole address, including its query "?b=1".
		assertEquals("http://t.cn/a?b=1", urls[0].getURL());
		ForegroundColorSpan[] faces = span.getSpans(0, text.length(), ForegroundColorSpan.class);
		// There is one colour span in the whole text and its range is exactly "[微笑]", so neither
		// the nick nor the topic uses this span type.
		assertEquals(1, faces.length);
		assertEquals("[微笑]", text.substring(span.getSpanStart(faces[0]), span.getSpanEnd(faces[0])));
	}
}
