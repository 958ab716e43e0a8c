/*
 * Shows group chat comments, one AgencyPostComments per row, and reuses rows through a ViewHolder
 * tag. A comment whose agentId matches the logged-in user's id from SettingsManager is labelled
 * "me", gets no avatar and leans right. A comment from an id found in the agents map gets that
 * agent's cached avatar, scaled and rounded, plus the agent's full name, all left-aligned. Any
 * other row hides all four views. The dip2px and toRoundBitmap helpers serve the alignment and
 * avatar work.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.Agencies;
import com.rentenex.yougotlistings.data.AgencyPostComments;
import com.rentenex.yougotlistings.data.Agents;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.FileCache;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupChatAdapter extends ExPushedDynamicListAdapter {

	public Context mContext;
	/**
	 * Agents by agentId; when this is null or lacks a comment's agentId, that row is hidden.
	 */
	private HashMap<String, Agents> agents;

	private HashMap<String, Agencies> agencies;

	private SettingsManager mSettingsManager;

	/**
	 * Cached child views of a row, stored as the row view's tag.
	 */
	public class ViewHolder {
		public ImageView mAgentAvater;
		public TextView mGroupChatName;
		public TextView mComment;
		public ImageView mGroupDividerLine;
	}

	public GroupChatAdapter(Context context, ArrayList<AgencyPostComments> objects,
			HashMap<String, Agents> agents,
			HashMap<String, Agencies> agencies) {
		// Copies the given comments into a new list, so later changes to the caller's list are not
		// seen by the adapter.
		super(context, R.layout.groupchat_item,
				R.id.mGroupChatName, new ArrayList<AgencyPostComments>(
						objects));
		this.mContext = context;
		this.agents = agents;
		this.agencies = agencies;
		mSettingsManager = SettingsManager.getInstance(context);
	}

	/**
	 * Creates an empty map on the first call when none was given, so callers can fill the same
	 * instance that getView reads.
	 */
	public HashMap<String, Agents> getAgents() {
		if (agents == null) {
			agents = new HashMap<String, Agents>();
		}
		return agents;
	}

	public HashMap<String, Agencies> getAgencies() {
		if (agencies == null) {
			agencies = new HashMap<String, Agencies>();
		}
		return agencies;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.mAgentAvater = (ImageView) convertView
					.findViewById(R.id.agentAvatar);
			holder.mGroupChatName = (TextView) convertView
					.findViewById(R.id.mGroupChatName);
			holder.mComment = (TextView) convertView
					.findViewById(R.id.mComment);
			holder.mGroupDividerLine = (ImageView) convertView
					.findViewById(R.id.groupDividerLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With a null or empty list, the new or recycled row is returned as is.
		if (mData == null ? false : mData.size() > 0) {
			for(int i = 0; i<mData.size(); i++){
				Log.i("data", mData.get(i).agentId);
			}

			// Requires getUser to return a user and every comment's agentId to be non-null, since
			// equals is called on it.
			if (mData.get(position).agentId.equals(mSettingsManager.getUser().id)) {//当agentId就是当前登陆人id
				holder.mAgentAvater.setVisibility(View.GONE);
				holder.mGroupChatName.setVisibility(View.VISIBLE);
				holder.mGroupChatName.setText("me");
				holder.mGroupChatName.setGravity(Gravity.RIGHT);
				holder.mComment.setVisibility(View.VISIBLE);
				holder.mComment.setText(mData.get(position).comments);
				
				final Paint textPaint = holder.mComment.getPaint();
				Rect meBounds = new Rect();
				Rect agentBounds = new Rect();
				float m =  meBounds.height();
				float n =  agentBounds.height();
				DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				final WindowManager winManager = (WindowManager) mContext
						.getSystemService("window");
				final int width = mDisplayMetrics.widthPixels;
				
				
				// Own comments are left-aligned when the text has a line break, is wider than the
				// display minus 60dp, or already wraps; only a short single line goes right. For
				// example, at density 2.0 on a 720px display, text measured over 600px is
				// left-aligned.
				if(mData.get(position).comments.contains("\n")){                   //当comments中有换行符时，左对齐
					holder.mComment
					.setGravity(Gravity.LEFT);
				}else if(textPaint.measureText(mData.get(position).comments) > 
						winManager.getDefaultDisplay().getWidth() - dip2px(mContext,60)
						){                                                            //text wider than the screen minus 60dp: left-align
					holder.mComment
					.setGravity(Gravity.LEFT);
				}else if(holder.mComment.getLineCount()>1){
					holder.mComment
					.setGravity(Gravity.LEFT);
				}else{
					holder.mComment
					.setGravity(Gravity.RIGHT);                               //short single line: right-align
				}
				
				
				Log.i("holder.mComment", mData.get(position).comments);
				
				// Own rows pad the divider on the left; other agents' rows pad it on the right.
				holder.mGroupDividerLine.setPadding(20, 0, 0,
						0);
				holder.mGroupDividerLine.setVisibility(View.VISIBLE);
			} else if (agents != null && agents.get(mData.get(position).agentId) != null) {
				// A null bitmap from FileCache hides the avatar view below.
				Bitmap mBitmap = FileCache.getInstance()
						.getBmp(
								agents.get(
										mData
												.get(position).agentId).avatar);
				if (mBitmap != null) {
					if (mBitmap.getWidth() != 0
							&& mBitmap.getHeight() != 0) {
						final WindowManager winManager = (WindowManager) mContext
								.getSystemService("window");
						Display d = winManager.getDefaultDisplay();
						int w;
						int h;
						// The longer side becomes 45px on displays under 480x800 and 75px
						// otherwise, and integer division keeps the aspect ratio: a 200x100 image
						// on a large display becomes 75x37.
						if (d.getWidth() < 480
								&& d.getHeight() < 800) {
							if (mBitmap.getWidth() > mBitmap
									.getHeight()) {
								w = 45;
								h = 45 * mBitmap.getHeight()
										/ mBitmap.getWidth();
							} else {
								h = 45;
								w = 45 * mBitmap.getWidth()
										/ mBitmap.getHeight();
							}
						} else {
							if (mBitmap.getWidth() > mBitmap
									.getHeight()) {
								w = 75;
								h = 75 * mBitmap.getHeight()
										/ mBitmap.getWidth();
							} else {
								h = 75;
								w = 75 * mBitmap.getWidth()
										/ mBitmap.getHeight();
							}
						}
						mBitmap = Bitmap
								.createScaledBitmap(mBitmap, w,
										h, true);
						// Rounding runs after scaling, so it works on the small bitmap.
						mBitmap = toRoundBitmap(mBitmap);
					}
				}
				if (mBitmap != null) {
					holder.mAgentAvater.setVisibility(View.VISIBLE);
					holder.mAgentAvater.setImageBitmap(mBitmap);
				} else {
					holder.mAgentAvater.setImageBitmap(null);
					holder.mAgentAvater.setVisibility(View.GONE);
				}

				if (agents != null) {
					if (agents.get(mData.get(position).agentId) != null) {
						holder.mGroupChatName.setVisibility(View.VISIBLE);
						holder.mGroupChatName.setGravity(Gravity.LEFT);
						// The name is firstName, a space, then lastName; a null part prints as
						// "null".
						holder.mGroupChatName.setText(agents.get(
								mData.get(position).agentId).firstName
								+ " " + agents.get(
										mData.get(position).agentId).lastName);
					} else if (agencies.get(mData.get(position).agentId) != null) {
						holder.mGroupChatName.setVisibility(View.VISIBLE);
						holder.mGroupChatName.setGravity(Gravity.LEFT);
						holder.mGroupChatName
								.setText("" + agencies.get(mData
										.get(position).agentId).name);
					}
				}
				holder.mComment.setVisibility(View.VISIBLE);
				holder.mComment.setText(mData.get(position).comments);
				holder.mComment
				.setGravity(Gravity.LEFT);
				holder.mGroupDividerLine.setPadding(0, 0, 20,
						0);
				holder.mGroupDividerLine.setVisibility(View.VISIBLE);
			} else {
				// Hides every view so a recycled row shows nothing from an earlier comment.
				holder.mAgentAvater.setVisibility(View.GONE);
				holder.mGroupChatName.setVisibility(View.GONE);
				holder.mComment.setVisibility(View.GONE);
				holder.mGroupDividerLine.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Converts dp to pixels at the screen density and adds 0.5 so the int cast rounds: 60dp at
	 * density 1.5 gives 90.5, then 90.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Returns the drawable's bitmap, or null for a null drawable; a drawable that is not a
	 * BitmapDrawable throws ClassCastException.
	 */
	public Bitmap drawToBmp(Drawable d) {
		Bitmap bitmap = null;
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}

	public Bitmap scaleBmp(Bitmap bitmap) {
		if (bitmap != null) {
			if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
				final WindowManager winManager = (WindowManager) mContext
						.getSystemService("window");
				Display d = winManager.getDefaultDisplay();
				if (d.getWidth() < 480 && d.getHeight() < 800) {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						int h = 45 * bitmap.getHeight() / bitmap.getWidth();
					} else {
						int w = 45 * bitmap.getWidth() / bitmap.getHeight();
					}
				} else {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						int h = 75 * bitmap.getHeight() / bitmap.getWidth();
					} else {
						int w = 75 * bitmap.getWidth() / bitmap.getHeight();
					}
				}
			}

		}
		return bitmap;
	}

	/**
	 * Crops the bitmap to a square and draws it inside a rounded square whose corner radius is
	 * half the side plus 5. A wider-than-tall image keeps its centre, and a taller one keeps its
	 * top square. For example, 75x37 gives roundPx 23, clip 19, source rect 19,0 to 56,37 and a
	 * 37x37 result, while 45x90 takes 0,0 to 45,45.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = (width / 2) + 5;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = (height / 2) + 5;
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

		final int color = -12434878;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas and draws the rounded shape; SRC_IN then draws
		// the bitmap only where that shape left pixels, so everything outside it stays
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

}
