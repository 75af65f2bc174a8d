package net.daldelia.t.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daldelia.t.R;
import net.daldelia.t.models.Topic;

/** Post text and post images: links in the text, sized image URLs. */
public class MBlogHelper {
	/** @nick, #topic#, a web address and [face], as they appear in a post's text. */
	static final Pattern NICK = Pattern.compile("@([\\u4e00-\\u9fa5\\w\\-]+)");
	static final Pattern TOPIC = Pattern.compile("#([^#\\r\\n]+)#");
	static final Pattern URL = Pattern.compile("https?://[\\w\\-.~:/?&=%+!*]+");
	static final Pattern FACE = Pattern.compile("\\[[^\\[\\]\\s]+\\]");

	private Context context;

	private MBlogHelper(Context context) {
		this.context = context;
	}

	public static MBlogHelper getInstance(Context context) {
		return new MBlogHelper(context.getApplicationContext());
	}

	/**
	 * The text with clickable spans: @nick opens that user's posts (by nick), #topic# the topic's
	 * posts, a web address the browser; a [face] is coloured. The view sets the link colour.
	 */
	public Spannable highlightContent(String content) {
		SpannableString span = new SpannableString(content);
		Matcher m = NICK.matcher(content);
		while (m.find()) {
			final String nick = m.group(1);
			span.setSpan(new PlainClickableSpan() {
				@Override
				public void onClick(View widget) {
					Utils.showMBlogList(widget.getContext(), ApiUtils.MBlogListType.MBlogListTypeUser,
							nick, "nick", nick);
				}
			}, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		m = TOPIC.matcher(content);
		while (m.find()) {
			final Topic topic = new Topic();
			topic.topicName = m.group(1);
			span.setSpan(new PlainClickableSpan() {
				@Override
				public void onClick(View widget) {
					Utils.showTopicMBlogList(widget.getContext(), topic);
				}
			}, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		m = URL.matcher(content);
		while (m.find()) {
			span.setSpan(new URLSpan(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int faceColor = context.getResources().getColor(R.color.mblog_link);
		m = FACE.matcher(content);
		while (m.find()) {
			span.setSpan(new ForegroundColorSpan(faceColor), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** The first image's URL at sizeCode (101 small, 102 middle). */
	public static String getFirstMBlogImageUrl(ArrayList<String> imageList, int sizeCode) {
		return sizedUrl(imageList.get(0), sizeCode);
	}

	public static ArrayList<String> getMBlogImageUrlList(ArrayList<String> imageList, int sizeCode) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String url : imageList) {
			urls.add(sizedUrl(url, sizeCode));
		}
		return urls;
	}

	/** Line breaks become spaces. */
	public static String romoveNewLine(String s) {
		return s.replaceAll("[\\r\\n]+", " ");
	}

	private static String sizedUrl(String url, int sizeCode) {
		return url + (url.contains("?") ? "&" : "?") + "size=" + sizeCode;
	}

	/** A link in the link colour, not underlined. */
	private abstract static class PlainClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
