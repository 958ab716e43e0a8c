/*
 * Renders rows of an agency feed list in which each "PO" entry is resolved through chained
 * lookups: its siteNewsId picks an AgencyPost, whose agentId picks an Agents record, whose
 * agencyId can pick an Agencies record. getView fills a recycled row from these maps and shows the
 * agent's name for the signed-in user's own agency or the agency's name otherwise, a time relative
 * to the "loadingTime" entry, and the post content. Avatars come from the file cache or from
 * AsyncImageLoader, and each one passes through scaleBmp and then toRoundBitmap before display.
 * The maps are kept by reference, so changes made to them show on the next getView.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.Agencies;
import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.data.AgencyPost;
import com.rentenex.yougotlistings.data.Agents;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncImageLoader;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgencyFeedsChatsAdapter extends PushedDynamicListAdapter
{
	/**
	 * Searched by tag inside the async image callback to find the avatar view of a row that is
	 * still on screen.
	 */
	private ListView listView;
	private HashMap<String, AgencyPost> agencyPost;
	private HashMap<String, Agents> agents;
	private HashMap<String, Agencies> agencies;
	public Context mContext;
	/**
	 * Read only under the key "loadingTime", as the reference time for relative timestamps.
	 */
	private HashMap<String, String> loadingTime;
	/**
	 * Read only under the key "refreshNum", whose string value is parsed as a row count for the
	 * reminder icon.
	 */
	private HashMap<String, String> refreshNum;
	private List<Object> endData;
	private List<Object> showData;
	/**
	 * Cached per row as the row view's tag so recycled rows skip findViewById; mCommentColors
	 * keeps the comment's original colors so a row that was turned red for a deleted post can be
	 * restored.
	 */
	public class ViewHolder
	{
		public ImageView mAgentAvater;
		public TextView mAgencyFeedChatName;
		public ImageView mClockImage;
		public TextView mPushedTime;
		public ImageView mChatReminder;
		public TextView mComment;
		public ColorStateList mCommentColors;
	}

	private String num;
	private AsyncImageLoader asyncImageLoader;
	private SettingsManager mSettingsManager;

	/**
	 * The feed list is copied into a new ArrayList before it reaches the superclass, so later
	 * changes to the caller's list are not seen, while every map is kept by reference.
	 */
	public AgencyFeedsChatsAdapter(Context context, ListView listView, List<AgencyFeed> data, HashMap<String, AgencyPost> agencyPost,
			HashMap<String, Agents> agents, HashMap<String, Agencies> agencies, HashMap<String, String> loadingTime,
			HashMap<String, String> refreshNum, String num)
	{
		super(context, R.layout.agencyfeed_chats_item, R.id.mAgencyFeedChatName, new ArrayList<Object>(data));
		mContext = context;
		this.listView = listView;
		this.agencyPost = agencyPost;
		this.agents = agents;
		this.agencies = agencies;
		this.loadingTime = loadingTime;
		this.refreshNum = refreshNum;
		asyncImageLoader = new AsyncImageLoader();
		mSettingsManager=SettingsManager.getInstance(context);
	}

	/**
	 * This getter and the ones below create an empty collection on first use when the field is
	 * null, and otherwise return the same object, so a caller's edits reach getView directly.
	 */
	public HashMap<String, AgencyPost> getAgencyPost()
	{
		if (agencyPost == null)
			agencyPost = new HashMap<String, AgencyPost>();
		return agencyPost;
	}

	public HashMap<String, Agents> getAgents()
	{
		if (agents == null)
			agents = new HashMap<String, Agents>();
		return agents;
	}

	public HashMap<String, Agencies> getAgencies()
	{
		if (agencies == null)
			agencies = new HashMap<String, Agencies>();
		return agencies;
	}

	public HashMap<String, String> getLoadingTime()
	{
		if (loadingTime == null)
			loadingTime = new HashMap<String, String>();
		return loadingTime;
	}

	public HashMap<String, String> getRefreshNum()
	{
		if (refreshNum == null)
			refreshNum = new HashMap<String, String>();
		return refreshNum;
	}

	public String getNum()
	{
		return "";
	}

	public List<Object> getEndData()
	{
		if (endData == null)
			endData = new ArrayList<Object>();
		return endData;
	}

	public List<Object> getShowData()
	{
		if (showData == null)
			showData = new ArrayList<Object>();
		return showData;
	}

	/**
	 * Binds a row by reusing convertView and its ViewHolder; mInflater, mResource and mData are
	 * inherited from the superclass.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.mAgentAvater = (ImageView) convertView.findViewById(R.id.agentAvatar);
			holder.mAgencyFeedChatName = (TextView) convertView.findViewById(R.id.mAgencyFeedChatName);
			holder.mClockImage = (ImageView) convertView.findViewById(R.id.clockImage);
			holder.mPushedTime = (TextView) convertView.findViewById(R.id.mPushedTime);
			holder.mChatReminder = (ImageView) convertView.findViewById(R.id.newChatReminder);
			holder.mComment = (TextView) convertView.findViewById(R.id.mComment);
			holder.mCommentColors = holder.mComment.getTextColors();
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (mData != null && mData.size() > 0)
		{
			AgencyFeed feedData = (AgencyFeed) mData.get(position);
			// Only "PO" entries that carry a siteNewsId are drawn as posts; any other entry gets a
			// blank row with the avatar hidden.
			if (feedData.type.equals("PO") && feedData.siteNewsId != null)
			{

				// A siteNewsId with no entry in agencyPost is shown as a deleted conversation in
				// red, with the avatar, name and time cleared.
				if (agencyPost.get(feedData.siteNewsId) != null)
				{
					holder.mAgentAvater.setVisibility(View.VISIBLE);
					// tag lets the async callback find this row's avatar view
					holder.mAgentAvater.setTag(agents.get(agencyPost.get(feedData.siteNewsId).agentId).avatar + position);
					// On a cache hit the avatar is scaled and rounded synchronously.
					Bitmap cacheBitmap = com.rentenex.yougotlistings.tools.FileCache.getInstance().getBmp(
							agents.get(agencyPost.get(feedData.siteNewsId).agentId).avatar);
					if (cacheBitmap != null)
					{
						cacheBitmap = scaleBmp(cacheBitmap);
						cacheBitmap = toRoundBitmap(cacheBitmap);
						holder.mAgentAvater.setImageBitmap(cacheBitmap);
					}
					else
					{
						// On a miss, loadDrawable may return a drawable at once, which is used
						// below, and may also call back later. The callback saves the bitmap to
						// FileCache under its URL so the next bind hits the cache, then looks the
						// view up by URL plus position. If the row has been recycled for another
						// position its tag differs, findViewWithTag returns null, and the image is
						// not set on the wrong row.
						final int mPosition = position;
						Drawable cachedImage = asyncImageLoader.loadDrawable(
								agents.get(agencyPost.get(feedData.siteNewsId).agentId).avatar, mPosition, new AsyncImageLoader.ImageCallback()
								{
									public void imageLoaded(Drawable imageDrawable, int position, String imageUrl)
									{
										Bitmap bitmap = drawToBmp(imageDrawable);
										com.rentenex.yougotlistings.tools.FileCache.getInstance().savaBmpData(imageUrl, bitmap);
										ImageView img = (ImageView) listView.findViewWithTag(imageUrl + position);
										if (img != null)
										{

											if (bitmap != null)
												bitmap = scaleBmp(bitmap);
											if (bitmap != null)
												bitmap = toRoundBitmap(bitmap);
											if (bitmap != null)
												Log.i("right here", "right here");
											if (bitmap != null)
												img.setImageBitmap(bitmap);
										}
									}

								});

						if (cachedImage != null)
						{
							Bitmap bitmap = drawToBmp(cachedImage);
							bitmap = scaleBmp(bitmap);
							bitmap = toRoundBitmap(bitmap);
							holder.mAgentAvater.setImageBitmap(bitmap);
						}
					}
					// When the agent's agencyId equals the signed-in user's accountId the row
					// shows "first last"; otherwise it shows the name of the agent's agency.
					if (agents.get(agencyPost.get(feedData.siteNewsId).agentId).agencyId.equals(mSettingsManager.getUser().accountId))
					{
						holder.mAgencyFeedChatName.setText(agents.get(agencyPost.get(feedData.siteNewsId).agentId).firstName + " "
								+ agents.get(agencyPost.get(feedData.siteNewsId).agentId).lastName);
					}
					else
					{
						holder.mAgencyFeedChatName.setText(agencies.get(agents.get(agencyPost.get(feedData.siteNewsId).agentId).agencyId).name);
					}
					holder.mClockImage.setVisibility(View.VISIBLE);
					// Without a loading time the raw date string is shown instead of a relative
					// span.
					if (loadingTime.get("loadingTime") != null)
					{
						holder.mPushedTime.setText(Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
					}
					else
					{
						holder.mPushedTime.setText(feedData.date);
					}
					// Restores the colors saved at inflation, undoing the red set on a
					// deleted-post row that this view may have shown before.
					holder.mComment.setTextColor(holder.mCommentColors);
					holder.mComment.setText(agencyPost.get(feedData.siteNewsId).content);
				}
				else
				{
					holder.mAgentAvater.setVisibility(View.GONE);
					holder.mAgencyFeedChatName.setText("");
					holder.mClockImage.setVisibility(View.INVISIBLE);
					holder.mPushedTime.setText("");
					holder.mComment.setTextColor(Color.RED);
					holder.mComment.setText("This conversation has been deleted");
				}
			}
			else
			{
				holder.mAgentAvater.setVisibility(View.GONE);
				holder.mAgencyFeedChatName.setText("");
				holder.mClockImage.setVisibility(View.INVISIBLE);
				holder.mPushedTime.setText("");
				holder.mComment.setText("");
			}
		}
		// The count is parsed with Integer.valueOf, which throws NumberFormatException on
		// non-numeric text. For example, "3" marks rows 0, 1 and 2.
		if (refreshNum != null && refreshNum.get("refreshNum") != null)
		{
			Log.i("AgencyFeedsChatsAdapter", "AgencyFeedsChatsAdapter " + refreshNum.get("refreshNum") + refreshNum.size());
			if (position < Integer.valueOf(refreshNum.get("refreshNum")))
			{
				holder.mChatReminder.setVisibility(View.VISIBLE);
				// The from and to deltas are equal, so the animation does not move the icon while
				// it runs for 3 seconds.
				TranslateAnimation translateAnimation = new TranslateAnimation(0.1f, 0.1f, 0.1f, 0.1f);
				translateAnimation.setDuration(3000L);
				holder.mChatReminder.startAnimation(translateAnimation);
				holder.mChatReminder.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Casts to BitmapDrawable, so any other Drawable type throws ClassCastException; a null
	 * drawable yields null.
	 */
	public Bitmap drawToBmp(Drawable drawable)
	{
		Bitmap bitmap = null;
		if (drawable != null)
		{
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}

	/**
	 * Fits the bitmap into a square box while keeping its aspect ratio. The longer side becomes
	 * the box size and the shorter side is scaled with integer arithmetic. A null bitmap, or one
	 * with a zero width or height, is returned unchanged.
	 */
	public Bitmap scaleBmp(Bitmap bitmap)
	{
		if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0)
		{
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			int dmWidth = 75;
			int dmHeight = 75;
			Log.i("mDisplayMetrics.widthPixels", "" + d.getWidth());
			Log.i("mDisplayMetrics.heightPixels", "" + d.getHeight());
			// The 45-pixel box is used only when the display is both narrower than 480 and shorter
			// than 800; otherwise the box is 75. For example, a 200x100 bitmap on a small screen
			// becomes 45x22, because 100*45/200 = 22.
			if (d.getWidth() < 480 && d.getHeight() < 800)
			{
				dmWidth = 45;
				dmHeight = 45;

				if (bitmap.getWidth() > bitmap.getHeight())
					dmHeight = bitmap.getHeight() * dmWidth / bitmap.getWidth();
				else
					dmWidth = bitmap.getWidth() * dmHeight / bitmap.getHeight();
			}
			else
			{
				dmWidth = 75;
				dmHeight = 75;
				// On the larger box a 100x150 bitmap becomes 50x75, because 100*75/150 = 50.
				if (bitmap.getWidth() > bitmap.getHeight())
					dmHeight = bitmap.getHeight() * dmWidth / bitmap.getWidth();
				else
					dmWidth = bitmap.getWidth() * dmHeight / bitmap.getHeight();
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, dmWidth, dmHeight, true);
		}
		return bitmap;

	}

	/**
	 * Crops to a square of the shorter side and masks it with a rounded rectangle. A landscape
	 * bitmap is cropped around its horizontal center, while a portrait bitmap keeps its top
	 * square.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height)
		{
			// Integer division comes first, so a width of 75 gives 37 + 5 = 42.
			roundPx = width / 2 + 5;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		}
		else
		{
			roundPx = height / 2 + 5;
			// For a 100x80 bitmap the clip is 10, so the source rect is 10..90 by 0..80, the
			// output is 80x80 and roundPx is 45.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the canvas to fully transparent, so pixels outside the rounded shape stay
		// transparent after the SRC_IN draw.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
		// SRC_IN keeps source pixels only where the rounded rect left coverage, so the paint color
		// above only needs to be opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

		return output;
	}

}
