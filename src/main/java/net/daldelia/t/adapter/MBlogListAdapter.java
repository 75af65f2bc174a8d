/*
 * Binds a paged list of microblog posts to list rows, adding a trailing "more" footer row when the
 * list reports a further page. getCount refreshes m_listCount, which getItem and getItemViewType
 * then use to tell the footer from post rows, so getCount has to run before rows are bound.
 * getView inflates a view and caches its child views in a holder for each row kind, then fills a
 * post row with author, relative time, highlighted text, an optional forwarded original, images
 * and like, forward and comment buttons. The click handlers read their post back from view tags.
 * Display preferences read in the constructor can be changed later through the setters.
 */
package net.daldelia.t.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.daldelia.t.R;
import net.daldelia.t.data.param.MBlogDetailParam;
import net.daldelia.t.data.param.MblogListToMblogDetail;
import net.daldelia.t.models.Channel;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.models.MBlogList;
import net.daldelia.t.task.DigMblogAsyncTask;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Constants;
import net.daldelia.t.utils.MBlogHelper;
import net.daldelia.t.utils.Utils;
import net.daldelia.t.view.TextViewFixTouchConsume;

public class MBlogListAdapter extends BaseAdapter {

	/**
	 * Points at the most recently bound footer view, set both when it is inflated and when it is
	 * rebound, so outside code can reach the footer.
	 */
	public View viewMore;
	private Context context;
	/**
	 * When non-null, forwarding and the detail screen are opened with this value and a true flag;
	 * when null, forward gets false and null.
	 */
	public String qid;
	/**
	 * Passed to the image loaders for the avatar, VIP badge and post pictures.
	 */
	private Handler handler;
	/**
	 * Read from the browse_mode preference, default 1: mode 3 hides avatar and VIP badge, and only
	 * mode 1 shows post and forwarded images.
	 */
	private int browseMode;
	private float fontSizeContent;
	private Bitmap loadbitmapDefault;// 显示的默认图片
	private Bitmap headbitmapDefault;// 显示的默认头像
	private int year, month, date;
	private MBlog mblog = null;
	private MBlogList mblogs = null;
	private final int TYPE_MBLOG_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	private final int VIEW_TYPE_COUNT = 2;
	protected ApiUtils.MBlogListType listType = ApiUtils.MBlogListType.MBlogListTypeHome;
	/**
	 * Number of posts as of the last getCount call; the footer row sits at exactly this index.
	 */
	private int m_listCount = 0;
	/**
	 * Footer layout; any replacement passed to setMoreResId must contain views with ids tvMore and
	 * pbMoreWait, because getView looks both up.
	 */
	private int moreResId = R.layout.more_list_item_view;

	public MBlogListAdapter(Context context, Handler handler,
			MBlogList mblogs, ApiUtils.MBlogListType type) {
		this.context = context;
		this.handler = handler;
		this.mblogs = mblogs;
		this.listType = type;

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		// Defaults apply when the preferences were never written: browse mode 1 and a content text
		// size of 15.0.
		browseMode = settings.getInt("browse_mode", 1);
		fontSizeContent = settings.getFloat("mblog_font_size",
				15.0f);

		// Both placeholder bitmaps are decoded once here and shared by every row while its real
		// images load.
		loadbitmapDefault = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.default_pic);
		headbitmapDefault = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.portrait);
	}

	/**
	 * Prints the current time twice to standard output, once through SimpleDateFormat and once
	 * from Calendar fields; Calendar.MONTH counts from 0, so the second line's month is one less
	 * than the first's.
	 */
	public static void main(String[] args) {
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String time = format.format(date);
		System.out.println(time);
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		System.out.println(year + "/" + month + "/" + day + " " + hour + ":"
				+ min + ":" + sec);
	}

	/**
	 * These setters only change fields; rows show the new value the next time getView binds them.
	 */
	public void setContentFontSize(float size) {
		this.fontSizeContent = size;
	}

	public void setBrowseMode(int browseMode) {
		this.browseMode = browseMode;
	}

	public void setMBlogList(MBlogList mblogs) {
		this.mblogs = mblogs;
	}

	/**
	 * Removes by index from the shared list; m_listCount, and so the footer position, only catches
	 * up at the next getCount call.
	 */
	public void deleteItem(int p) {
		mblogs.listMBlog.remove(p);
	}

	public void setListType(ApiUtils.MBlogListType listType) {
		this.listType = listType;
	}

	public void setMoreResId(int moreResInt) {
		this.moreResId = moreResInt;
	}

	/**
	 * Counts one row per post plus a footer when page_next is beyond page. For example, 20 posts
	 * with page 1 and page_next 2 give 21 rows, position 20 being the footer; with page_next equal
	 * to page the count is 20. A null or empty list gives 0, so no footer shows even if more pages
	 * exist.
	 */
	@Override
	public int getCount() {
		int count = 0;

		if (mblogs != null) {
			m_listCount = mblogs.listMBlog.size();
			if (m_listCount > 0) {
				if (mblogs.page_next > mblogs.page)
					count = m_listCount + 1;
				else
					count = m_listCount;
			}
		}

		return count;
	}

	/**
	 * Returns null for the footer position, and for any index at or past the count cached by the
	 * last getCount.
	 */
	@Override
	public MBlog getItem(int i) {
		if (i < m_listCount)
			return mblogs.listMBlog.get(i);
		else
			return null;
	}

	/**
	 * Looks up a parent post by id in the list's listParentMBlog map, returning null when the map
	 * is null, empty or lacks the id.
	 */
	public MBlog getForwardMBlog(String strId) {
		if (mblogs.listParentMBlog != null
				&& mblogs.listParentMBlog.size() > 0) {
			if (mblogs.listParentMBlog.containsKey(strId))
				return mblogs.listParentMBlog.get(strId);
			else
				return null;
		}
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The position itself serves as the row id, so ids shift when an item is removed.
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits exactly one past the last blog. Type values must stay within
		// 0..VIEW_TYPE_COUNT-1 so the list recycles each row into a view of the same kind.
		if (position == m_listCount) {
			return TYPE_MORE_ITEM;
		} else {
			return TYPE_MBLOG_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Binds row i in two phases: a missing view is inflated for its row kind and its child views
	 * are cached in a holder stored as the tag; then the holder's views are refilled from current
	 * data, since a recycled view still shows an earlier row.
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		int type = getItemViewType(i);

		if (view == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService("layout_inflater");

			switch (type) {
			case TYPE_MORE_ITEM:
				// A freshly inflated footer returns right here and skips the rebinding step below;
				// only a recycled footer reaches that step and gets its wait spinner hidden.
				view = li.inflate(moreResId, null);

				MoreItemViewHolder moreItem = new MoreItemViewHolder();
				moreItem.tvMore = (TextView) view.findViewById(R.id.tvMore);
				moreItem.pbMoreWait = (ProgressBar) view
						.findViewById(R.id.pbMoreWait);
				view.setTag(moreItem);
				viewMore = view;
				return view;

			case TYPE_MBLOG_ITEM:
				view = li.inflate(R.layout.mblog_item_view, null);
				MBlogViewHolder item = new MBlogViewHolder();
				item.tvIsLongText = (TextView) view
						.findViewById(R.id.tv_isLongText);
				item.tvRootIsLongText = (TextView) view
						.findViewById(R.id.tv_rootIsLongText);
				item.tvNick = (TextView) view.findViewById(R.id.tvNick);
				item.ivImageIcon = (ImageView) view
						.findViewById(R.id.ivImageIcon);
				item.tvTime = (TextView) view.findViewById(R.id.tvTime);
				item.tvContent = (TextView) view.findViewById(R.id.tvContent);
				item.tvMblogImageTips = (TextView) view
						.findViewById(R.id.tvMblogImageTips);
				item.ivMblog = (ImageView) view.findViewById(R.id.ivMblog);
				item.rlMblogImage = (RelativeLayout) view
						.findViewById(R.id.rlMBlogImage);

				item.rlForward = (RelativeLayout) view
						.findViewById(R.id.rlForward);
				item.tvForwardContent = (TextView) view
						.findViewById(R.id.tvForwardContent);
				item.rlForwardMBlogImage = (RelativeLayout) view
						.findViewById(R.id.rlForwardMBlogImage);
				item.tvForwardMBlogImageTips = (TextView) view
						.findViewById(R.id.tvForwardMBlogImageTips);
				item.ivForwardMBlog = (ImageView) view
						.findViewById(R.id.ivForwardMBlog);
				item.ivForwardNums = (ImageView) view
						.findViewById(R.id.ivForwardMBlog);

				item.rlFrom = (RelativeLayout) view.findViewById(R.id.rlFrom);
				item.tvMBlogFrom = (TextView) view
						.findViewById(R.id.tvMBlogFrom);
				item.ll_fromChannel = (LinearLayout) view
						.findViewById(R.id.ll_fromChannel);
				item.tv_whichChannel = (TextView) view
						.findViewById(R.id.tv_whichChannel);

				item.tvCommentNums = (TextView) view
						.findViewById(R.id.tvCommentNums);
				item.ivCommentNums = (ImageView) view
						.findViewById(R.id.ivCommentNums);
				item.tvForwardNums = (TextView) view
						.findViewById(R.id.tvForwardNums);
				item.ivForwardNums = (ImageView) view
						.findViewById(R.id.ivForwardNums);
				item.tvDigNums = (TextView) view.findViewById(R.id.tvDigNums);
				item.ivDigNums = (ImageView) view.findViewById(R.id.ivDigNums);

				// The avatar and VIP badge are looked up inside the included face layout rather
				// than the row root.
				item.include_faceAndVip = view
						.findViewById(R.id.include_faceAndVip);
				item.ivVipPic = (ImageView) item.include_faceAndVip
						.findViewById(R.id.ivVipPic);
				item.ivAuthor = (ImageView) item.include_faceAndVip
						.findViewById(R.id.ivAuthor);

				item.rlDig = (RelativeLayout) view.findViewById(R.id.rl_dig);
				item.ivDig = (ImageView) view.findViewById(R.id.iv_isDig);
				item.tvDigNum = (TextView) view
						.findViewById(R.id.tv_mblogDetailDigNum);
				// Each post row loads its own copy of the +1 animation, which the like click
				// starts.
				item.animation = AnimationUtils.loadAnimation(context,
						R.anim.dig_num_add_one);
				item.tv_digNumAddOne = (TextView) view
						.findViewById(R.id.tv_addOneDigAda);

				item.rlCom = (RelativeLayout) view.findViewById(R.id.rl_Com);
				item.ivCom = (ImageView) view.findViewById(R.id.iv_isCom);
				item.tvComNum = (TextView) view
						.findViewById(R.id.tv_mblogDetailComNum);

				item.rlRec = (RelativeLayout) view.findViewById(R.id.rl_Rec);
				item.ivRec = (ImageView) view.findViewById(R.id.iv_isRec);
				item.tvRecNum = (TextView) view
						.findViewById(R.id.tv_mblogDetailRecNum);

				view.setTag(item);
				break;
			default:
				break;
			}
		}

		switch (type) {
		case TYPE_MORE_ITEM:
			MoreItemViewHolder moreItem = (MoreItemViewHolder) view.getTag();
			// Hides the wait spinner each time a recycled footer is rebound.
			moreItem.pbMoreWait.setVisibility(ProgressBar.GONE);
			viewMore = view;
			break;
		case TYPE_MBLOG_ITEM:
			final MBlogViewHolder holder = (MBlogViewHolder) view.getTag();
			// The post is stored on the button and read back on click, so the listener, replaced
			// on every bind, acts on the post the row currently shows.
			holder.rlDig.setTag(getItem(i));
			holder.rlDig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checks run in order: not logged in, own post, already liked, otherwise the
					// like proceeds. The already-liked check is skipped while the label reads the
					// 赞 placeholder, which the binding below shows whenever digcounts is 0, even
					// if isDiged is true.
					if (!Constants.IS_LOGIN) {
						Toast.makeText(context, "您还没有登录,请登录再进行此操作",
								Toast.LENGTH_SHORT).show();
					} else if (((MBlog) view.getTag()).uid
							.equals(AccountUtils.account.uid)) {
						Utils.showToast(context,
								R.string.can_not_dig_owm_mblog,
								Toast.LENGTH_SHORT);
					} else if (!holder.tvDigNum.getText().toString()
							.equals("赞") && ((MBlog) view.getTag()).isDiged) {
						Utils.showToast(context, R.string.diged_mblog,
								Toast.LENGTH_SHORT);
					} else {
						// 抖动
						Utils.Shake(context, holder.rlDig, true);
						// 赞数目设置
						((MBlog) view.getTag()).digcounts = ((MBlog) view
								.getTag()).digcounts + 1;
						// The incremented count goes into the shared post object, so rebinding
						// this row later still shows it; the row's count, colour, icon and
						// disabled state all change before DigMblogAsyncTask is started with
						// ADD_DIG and the post's tid.
						holder.tvDigNum.setText(((MBlog) view.getTag()).digcounts
								+ "");
						// 赞num+1显示adanimation
						holder.tv_digNumAddOne.setVisibility(TextView.VISIBLE);
						holder.tv_digNumAddOne.startAnimation(holder.animation);
						// text color
						holder.tvDigNum.setTextColor(Color.RED);
						// 更改赞的图标
						holder.ivDig
								.setBackgroundResource(R.drawable.icon_for_active);
						// 设置digbutton为false
						holder.rlDig.setEnabled(false);

						// 1秒后隐藏+1提示
						new Handler()
								.postDelayed(
										new Runnable() {

											@Override
											public void run() {
												// A Handler created without arguments inside the
												// click uses the calling thread's looper, so hiding
												// the +1 label after 1000 ms happens back on that
												// thread.
												holder.tv_digNumAddOne
														.setVisibility(TextView.GONE);
											}
										}, 1000);
						((MBlog) view.getTag()).isDiged = true;
						// 异步网络请求赞
						new DigMblogAsyncTask(context, holder.rlDig,
								holder.ivDig, holder.tvDigNum,
								holder.tv_digNumAddOne, holder.animation,
								(MBlog) view.getTag())
								.execute("ADD_DIG",
										((MBlog) view.getTag()).tid);

						// 1秒后隐藏+1提示
						new Handler()
								.postDelayed(
										new Runnable() {

											@Override
											public void run() {
												holder.tv_digNumAddOne
														.setVisibility(TextView.GONE);
											}
										}, 1000);
					}
				}
			});

			// The forward button also carries its post as the tag, so a recycled row forwards the
			// right tid.
			holder.rlRec.setTag(getItem(i));
			holder.rlRec.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (!Constants.IS_LOGIN) {
						Toast.makeText(context, "您还没有登录,请登录再进行此操作",
								Toast.LENGTH_SHORT).show();
					} else {
						// A set qid switches forwarding to its true-flag form with that qid;
						// otherwise false and null are passed.
						if (qid != null) {
							Utils.forward(context,
									((MBlog) view.getTag()).tid, true, qid);
						} else {
							Utils.forward(context,
									((MBlog) view.getTag()).tid, false, null);
						}
					}

				}
			});

			// Two keyed tags carry the post and the row index to the click handler; the keys are
			// resource ids, so they stay apart from each other and from the plain tag.
			holder.rlCom.setTag(R.integer.commblog,
					getItem(i));
			holder.rlCom.setTag(R.integer.compositon, i);

			holder.rlCom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!Constants.IS_LOGIN) {
						Toast.makeText(context, "您还没有登录,请登录再进行此操作",
								Toast.LENGTH_SHORT).show();
					} else {
						MBlog mBlog = (MBlog) view
								.getTag(R.integer.commblog);
						int position = (Integer) view
								.getTag(R.integer.compositon);
						
						MBlog rootMBlog = null;
						// A post with no root_topic opens the detail screen with a null root.
						if (mBlog.root_topic != null) {
							rootMBlog = mBlog.root_topic;
						}
						
						// Stores one less than the clicked row index before opening the detail
						// screen; row 5 stores 4 and row 0 stores -1.
						MblogListToMblogDetail.whichPosition
						= position - 1;

						Utils.showMBlogDetail(context, new MBlogDetailParam(
								mBlog, rootMBlog), qid != null, qid);

					}
				}
			});

			// Post rows have i below m_listCount, so getItem returns a list entry here rather than
			// the footer's null.
			final MBlog blog = getItem(i);

			// With no likes the label becomes the 赞 placeholder and the button stays enabled
			// whatever isDiged holds; otherwise isDiged picks the red, disabled look or the
			// enabled one. Every branch sets colour, icon and enabled state, so nothing carries
			// over from a recycled row.
			if (blog.digcounts == 0) {
				holder.tvDigNum.setText("赞");

				holder.ivDig.setBackgroundResource(R.drawable.icon_for_enable);
				holder.rlDig.setEnabled(true);
				holder.tvDigNum.setTextColor(0xff8c5f42);
			} else {
				holder.tvDigNum.setText(blog.digcounts + "");

				if (blog.isDiged) {
					holder.tvDigNum.setTextColor(Color.RED);
					holder.ivDig
							.setBackgroundResource(R.drawable.icon_for_active);
					holder.rlDig.setEnabled(false);
				} else {
					holder.ivDig
							.setBackgroundResource(R.drawable.icon_for_enable);
					holder.tvDigNum.setTextColor(0xff8c5f42);
					holder.rlDig.setEnabled(true);
				}
			}

			// Outside browse mode 3 the avatar is loaded and its tag holds the uid, which the
			// click handler reads to open that user's profile.
			if (browseMode != 3) {
				Utils.setSmallHeadImage(context, blog.face, blog.face,
						holder.ivAuthor, handler, headbitmapDefault);
				holder.ivAuthor.setTag(blog.uid);
				holder.ivAuthor.setVisibility(ImageView.VISIBLE);
				holder.ivAuthor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Constants.IS_LOGIN) {
							Toast.makeText(context, "您还没有登录,请登录再进行此操作",
									Toast.LENGTH_SHORT).show();
						} else
							Utils.showUserInfo(context, (String) v.getTag());
					}
				});

				String vipPic = blog.vip_pic;

				// A null vip_pic hides the badge, so a recycled row does not keep the previous
				// author's badge.
				if (vipPic == null) {
					holder.ivVipPic.setVisibility(ImageView.GONE);
				} else {
					Utils.setVipImage(context, vipPic, vipPic,
							holder.ivVipPic, handler);
					holder.ivVipPic.setVisibility(ImageView.VISIBLE);
				}
			} else {
				holder.ivAuthor.setVisibility(ImageView.GONE);
				holder.ivVipPic.setVisibility(ImageView.GONE);
			}

			holder.tvNick.setText(blog.nick);
			// Only browse mode 1 with at least one image shows the picture block; the count badge
			// needs two or more images, so 3 images show "3" and 1 shows no badge.
			if (browseMode == 1 && blog.image_list != null
					&& blog.image_list.size() > 0) {
				holder.ivImageIcon.setVisibility(ImageView.VISIBLE);
				holder.rlMblogImage.setVisibility(ImageView.VISIBLE);
				holder.ivMblog.setVisibility(ImageView.VISIBLE);
				int imgCount = blog.image_list.size();
				if (imgCount > 1) {
					holder.tvMblogImageTips.setText(imgCount + "");
					holder.tvMblogImageTips.setVisibility(TextView.VISIBLE);
				} else {
					holder.tvMblogImageTips.setVisibility(TextView.GONE);
				}
				String imgUrlSmall;

				// The first image's URL becomes the thumbnail, while both full URL lists are
				// stored as tags for the viewer opened on click.
				imgUrlSmall = MBlogHelper.getFirstMBlogImageUrl(
						blog.image_list, 101);
				Utils.setSmallPhoto(context, imgUrlSmall, imgUrlSmall,
						holder.ivMblog, handler, loadbitmapDefault);

				ArrayList<String> imgUrlSmallList = MBlogHelper
						.getMBlogImageUrlList(blog.image_list,
								101);

				// 中分辨率图片
				ArrayList<String> imgUrlMiddleList = MBlogHelper
						.getMBlogImageUrlList(blog.image_list,
								102);

				holder.ivMblog.setTag(R.id.tag_small, imgUrlSmallList);
				holder.ivMblog.setTag(R.id.tag_middle, imgUrlMiddleList);

				holder.ivMblog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reads the lists back from the clicked view's tags, so a recycled image
						// view opens the current row's pictures.
						ArrayList<String> imgUrlMiddleList = (ArrayList<String>) view
								.getTag(R.id.tag_middle);
						ArrayList<String> imgUrlSmallList = (ArrayList<String>) view
								.getTag(R.id.tag_small);
						Utils.showInImageViewer(context, imgUrlMiddleList,
								imgUrlSmallList);
					}
				});
			} else {
				holder.ivImageIcon.setVisibility(ImageView.GONE);
				holder.rlMblogImage.setVisibility(ImageView.GONE);
				holder.ivMblog.setVisibility(ImageView.GONE);
				holder.tvMblogImageTips.setVisibility(TextView.GONE);
			}

			// 时间
			String sStartTime = Utils.formatDate(blog.addtime, context);

			holder.tvTime.setTextColor(context.getResources().getColorStateList(
					R.color.time));
			holder.tvTime.setText(sStartTime);

			// start_msec is divided by 1000 and multiplied back, dropping the sub-second part
			// before it is formatted with the pattern below.
			Long start_msec = new Long(blog.addtime);

			Long now_msec = System.currentTimeMillis();

			Long between = now_msec - start_msec;

			String time_start = Long.toString(start_msec / 1000);

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年MM月dd日HH时mm分ss秒");
			long start_sec = Long.valueOf(time_start);
			String re_StrTime = sdf
					.format(new Date(start_sec * 1000L));

			// Fields are cut from fixed positions of the formatted string: year at 0-3, month at
			// 5-6, day at 8-9, hour at 11-12 and minute at 14-15, each padded to two digits with
			// one unit character between them.
			String month_s = re_StrTime.substring(5).substring(0, 2);

			String date_s = re_StrTime.substring(8).substring(0, 2);
			System.out.println("时间是：" + date_s + "号");

			String year_s = re_StrTime.substring(0, 4);

			String hour_s = re_StrTime.substring(11).substring(0, 2);

			int hour_S = Integer.valueOf(hour_s);
			hour_S = hour_S + 8;

			String min_s = re_StrTime.substring(14).substring(0, 2);

			Date now = new Date();
			DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String time = format.format(now);

			// Today's year, month (plus 1 because Calendar counts from 0), day and hour come from
			// the default calendar.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int date = cal.get(Calendar.DATE);
			int now_hour = cal.get(Calendar.HOUR_OF_DAY);
			String theDate = "";
			theDate = date + "";

			int Date_s = Integer.valueOf(date_s);

			// Calendar days from the post's date to today's. For example, posted yesterday gives 1,
			// which shows "昨天", also across a month's end; the same day of last month gives 28 to 31.
			int days_ago = (int) ChronoUnit.DAYS.between(Instant.ofEpochMilli(start_msec)
					.atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());

			theDate = Integer.toString(date);

			// Branches are tried in order, with between in milliseconds. A post 10 minutes old
			// (600000 ms) takes the first branch and keeps formatDate's text in the highlight
			// colour; one 2 hours old on today's date shows 今天 HH:mm; days_ago of 1 or 2 shows 昨天
			// or 前天. A post under a minute old matches none of these and reaches the last branch.
			if (between > 60 * 1000 && between <= 60 * 30 * 1000) {
				ColorStateList colorStateList = context
						.getResources()
						/* 高亮 */.getColorStateList(R.color.highlight_time);
				holder.tvTime.setTextColor(colorStateList);// 1-30分钟内发布的
			} else if (days_ago == 0 && between > 60 * 30 * 1000) {
				holder.tvTime.setText("今天" + " " + hour_s + ":" + min_s);
			} else if (days_ago == 1) {
				holder.tvTime.setText("昨天 " + hour_s + ":" + min_s);
			} else if (days_ago == 2) {
				holder.tvTime.setText("前天" + " " + hour_s + ":" + min_s);
			} else if (year - Integer.valueOf(year_s) == 1) {
				holder.tvTime.setText("去年" + month_s + "月" + date_s + "日 " + hour_s
						+ ":" + min_s);
			} else {
				ColorStateList colorStateList = context.getResources()
						.getColorStateList(R.color.time);
				holder.tvTime.setTextColor(colorStateList);
			}

			String content = blog.raw_content;
			// Rows in a comment list prefix the text with the reply string and the name being
			// replied to.
			if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
				content = context.getString(R.string.reply) + blog.tousername
						+ " : " + content;
			}

			// highlightContent returns a Spannable whose links the custom movement method makes
			// clickable, with a transparent highlight on press.
			Spannable span = MBlogHelper.getInstance(context)
					.highlightContent(content);
			holder.tvContent.setText(span);
			holder.tvContent.setTextSize(fontSizeContent);
			holder.tvContent.setLinkTextColor(context.getResources()
					.getColor(R.color.mblog_link));
			holder.tvContent
					.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
							.getInstance());
			holder.tvContent.setHighlightColor(context.getResources().getColor(
					R.color.transparent));
			// setMovementMethod makes a text view focusable; turning that off afterwards keeps the
			// text from taking focus away from the list row.
			holder.tvContent.setFocusable(false);

			// A positive longtextid shows the long-text marker; every other value hides it.
			if (blog.longtextid > 0) {
				holder.tvIsLongText.setVisibility(TextView.VISIBLE);
			} else {
				holder.tvIsLongText.setVisibility(TextView.GONE);
			}

			String strRootId = blog.roottid;
			// Comment lists take the parent id instead of roottid to decide whether an original
			// post is shown.
			if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
				strRootId = blog.parent_id;
			}
			int nRootId = 0;
			// A null or non-numeric id makes parseInt throw, leaving 0, which hides the forwarded
			// block below.
			try {
				nRootId = Integer.parseInt(strRootId);
			} catch (NumberFormatException e) {
			}
			if (nRootId > 0) {
				MBlog forwardBlog = blog.root_topic;
				// Even with a valid id, a missing root_topic hides the forwarded block.
				if (forwardBlog != null) {
					holder.rlForward.setVisibility(RelativeLayout.VISIBLE);
					// The original is shown as "@nick : text" with its newlines removed before
					// highlighting.
					String sForward = "@" + forwardBlog.nick + " : " + forwardBlog.raw_content;
					Spannable spanRoot = MBlogHelper.getInstance(context)
							.highlightContent(
									MBlogHelper.romoveNewLine(sForward));
					holder.tvForwardContent.setText(spanRoot);
					holder.tvForwardContent.setTextSize(fontSizeContent);
					holder.tvForwardContent.setLinkTextColor(context
							.getResources().getColor(R.color.mblog_link));
					holder.tvForwardContent
							.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
									.getInstance());
					holder.tvForwardContent.setHighlightColor(context
							.getResources().getColor(R.color.transparent));
					holder.tvForwardContent.setFocusable(false);

					if (forwardBlog.longtextid > 0) {
						holder.tvRootIsLongText.setVisibility(TextView.VISIBLE);
					} else {
						holder.tvRootIsLongText.setVisibility(TextView.GONE);
					}
					// The forwarded images follow the same rules as the post's own: browse mode 1,
					// at least one image, and a count badge only for two or more.
					if (browseMode == 1 && forwardBlog.image_list != null
							&& forwardBlog.image_list.size() > 0) {
						holder.ivForwardMBlog
								.setVisibility(ImageView.VISIBLE);
						holder.rlForwardMBlogImage
								.setVisibility(ImageView.VISIBLE);
						int forwardImgCount = forwardBlog.image_list.size();
						if (forwardImgCount > 1) {
							holder.tvForwardMBlogImageTips
									.setText(forwardImgCount + "");
							holder.tvForwardMBlogImageTips
									.setVisibility(TextView.VISIBLE);
						} else {
							holder.tvForwardMBlogImageTips
									.setVisibility(TextView.GONE);
						}

						// 小分辨率图片
						String forwardMImgUrlSmall = MBlogHelper
								.getFirstMBlogImageUrl(
										forwardBlog.image_list,
										101);
						Utils.setSmallPhoto(context, forwardMImgUrlSmall,
								forwardMImgUrlSmall, holder.ivForwardMBlog,
								handler, loadbitmapDefault);

						ArrayList<String> imgUrlSmallList1 = MBlogHelper
								.getMBlogImageUrlList(forwardBlog.image_list,
										101);

						// 中分辨率图片
						ArrayList<String> imgUrlMiddleList1 = MBlogHelper
								.getMBlogImageUrlList(forwardBlog.image_list,
										102);

						holder.ivForwardMBlog.setTag(R.id.tag_small,
								imgUrlSmallList1);
						holder.ivForwardMBlog.setTag(R.id.tag_middle,
								imgUrlMiddleList1);

						holder.ivForwardMBlog
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										ArrayList<String> imgUrlMiddleList = (ArrayList<String>) view
												.getTag(R.id.tag_middle);
										ArrayList<String> imgUrlSmallList = (ArrayList<String>) view
												.getTag(R.id.tag_small);
										Utils.showInImageViewer(context,
												imgUrlMiddleList,
												imgUrlSmallList);
									}
								});
					} else {
						holder.ivForwardMBlog.setVisibility(ImageView.GONE);
						holder.rlForwardMBlogImage
								.setVisibility(ImageView.GONE);
						holder.tvForwardMBlogImageTips
								.setVisibility(TextView.GONE);
					}
				} else {
					holder.rlForward.setVisibility(RelativeLayout.GONE);
				}
			} else {
				holder.rlForward.setVisibility(RelativeLayout.GONE);
			}

			holder.tvMBlogFrom.setText(blog.from_string);

			// 频道

			if (blog.ch_name != null) {

				// A channel name replaces the source line with a clickable channel link; without
				// one the source line shows and the link area is hidden.
				holder.tvMBlogFrom.setVisibility(TextView.GONE);

				holder.tv_whichChannel.setText(blog.ch_name);// 从xxx频道转发
				holder.ll_fromChannel.setVisibility(LinearLayout.VISIBLE);

				// 设置OnClickListener
				holder.tv_whichChannel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a Channel from the post's channel fields; blog is the row's
						// current post because the listener is replaced on every bind.
						Channel channel = new Channel();
						channel.ch_id = blog.ch_id + "";
						channel.ch_name = blog.ch_name;
						channel.purview = blog.ch_purview;
						Utils.showChannelMBlogList(context, channel);
					}
				});
			} else {
				holder.ll_fromChannel.setVisibility(LinearLayout.GONE);
				holder.tvMBlogFrom.setVisibility(TextView.VISIBLE);
			}

			// All three action areas are made visible again on every bind, since a recycled view
			// may come from a comment list row where they were hidden.
			holder.rlCom.setVisibility(RelativeLayout.VISIBLE);
			holder.tvComNum.setVisibility(TextView.VISIBLE);
			holder.ivCom.setVisibility(ImageView.VISIBLE);

			// Zero counts show the placeholder labels 评论 and 转发 instead of a number.
			if (blog.replys == 0) {
				holder.tvComNum.setText("评论");
			} else {
				holder.tvComNum.setText(String.valueOf(blog.replys));
			}

			holder.rlRec.setVisibility(RelativeLayout.VISIBLE);
			holder.tvRecNum.setVisibility(TextView.VISIBLE);
			holder.ivRec.setVisibility(ImageView.VISIBLE);
			if (blog.forwards == 0) {
				holder.tvRecNum.setText("转发");
			} else {
				holder.tvRecNum.setText(String.valueOf(blog.forwards));
			}

			holder.rlDig.setVisibility(RelativeLayout.VISIBLE);
			holder.tvDigNum.setVisibility(TextView.VISIBLE);
			holder.ivDig.setVisibility(ImageView.VISIBLE);

			// In a comment list the action areas, forwarded block, source line and count views are
			// all hidden.
			if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
				holder.rlRec.setVisibility(RelativeLayout.GONE);
				holder.rlCom.setVisibility(RelativeLayout.GONE);
				holder.rlDig.setVisibility(RelativeLayout.GONE);
				holder.rlForward.setVisibility(RelativeLayout.GONE);
				holder.tvMBlogFrom.setVisibility(ImageView.GONE);
				holder.ivCommentNums.setVisibility(ImageView.GONE);
				holder.ivForwardNums.setVisibility(ImageView.GONE);
				holder.tvCommentNums.setVisibility(TextView.GONE);
				holder.tvForwardNums.setVisibility(TextView.GONE);
			}

			break;
		}

		return view;
	}

	/**
	 * Views of the footer row, found once when it is inflated.
	 */
	public class MoreItemViewHolder {
		ProgressBar pbMoreWait;
		TextView tvMore;
	}
	/**
	 * Child views of a post row, found once at inflation and reused on every later rebind of that
	 * view.
	 */
	public class MBlogViewHolder {
		TextView tvIsLongText;
		TextView tvRootIsLongText;
		TextView tvNick;
		TextView tvTime;
		TextView tvCommentNums;
		TextView tvForwardNums;
		TextView tvDigNums;
		TextView tvContent;
		TextView tvForwardContent;
		TextView tvMBlogFrom;
		TextView tv_whichChannel;
		TextView tvComNum;
		TextView tvDigNum;
		TextView tvRecNum;
		LinearLayout ll_fromChannel;
		RelativeLayout rlMblogImage;
		RelativeLayout rlForwardMBlogImage;
		RelativeLayout rlForward;
		RelativeLayout rlFrom;
		RelativeLayout rlDig;
		RelativeLayout rlRec;
		RelativeLayout rlCom;
		TextView tv_digNumAddOne;
		Animation animation;
		TextView tvForwardMBlogImageTips;
		ImageView ivDig;
		ImageView ivRec;
		ImageView ivCom;
		ImageView ivImageIcon;
		ImageView ivMblog;
		ImageView ivForwardMBlog;
		ImageView ivCommentNums;
		ImageView ivDigNums;
		ImageView ivForwardNums;
		ImageView ivAuthor;
		ImageView ivVipPic;
		TextView tvMblogImageTips;
		View include_faceAndVip;
		MBlog blog;
	}
}
