/*
 * Lists the Comment notes of one lead. Each row shows the date part of updateDate converted to
 * local time, plus the note text, with delete and edit buttons. All rows share two click
 * listeners, and each getView stores the row position in the button tags so a listener can find
 * its Comment. Delete asks for confirmation, runs DeleteNoteAsyncTask with the comment id, removes
 * the comment from the list at once, and sends REFRESH_NOTE to the caller's Handler after the
 * server call. Edit opens NoteUpdate with the lead id, comment id and text.
 */
package com.rentenex.yougotlistings.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentenex.yougotlistings.NoteUpdate;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.Comment;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NoteAdapter extends PushedDynamicListAdapter {
	private static final String TAG = "NoteAdapter";
	private Context mContext;
	
	/**
	 * Self-reference so the dialog's anonymous listener can call remove on this adapter.
	 */
	private NoteAdapter mNoteAdapter = null; 
	private String mLeadId;
	private SettingsManager mSettingsManager;
	
	/**
	 * Message code sent to mHandler once a deletion request has finished.
	 */
	private static final int REFRESH_NOTE = 1;
	private Handler mHandler; 
   
	public class ViewHolder {
	    public TextView mNoteTime, mNoteInfo;
	    public ImageButton mNoteDelete, mNoteEdit;
	}

	public NoteAdapter(Context context, List<Comment> data, String leadId, Handler handler) {
	    super(context, R.layout.note_item, R.id.mNoteTime, new ArrayList<Object>(data));
	    mContext = context;
	    mNoteAdapter = this;   
	    mLeadId = leadId;
	    mHandler = handler;
	    mSettingsManager = SettingsManager.getInstance(context);
	}
	
    @SuppressWarnings("null")
	public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
    
        // Listeners are attached only when a view is created. They read the position from the tag,
        // so a recycled view only needs its tags refreshed.
        if (convertView == null) {
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.mNoteTime = (TextView) view.findViewById(R.id.mNoteTime);
            holder.mNoteInfo = (TextView) view.findViewById(R.id.mNoteInfo);
            holder.mNoteDelete = (ImageButton) view.findViewById(R.id.mNoteDelete);
            holder.mNoteEdit = (ImageButton) view.findViewById(R.id.mNoteEdit);
            holder.mNoteDelete.setOnClickListener(mOnDeleteClickListener);
            holder.mNoteEdit.setOnClickListener(mOnEditClickListener);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Refreshed on every call, because a recycled view may last have shown another position.
        holder.mNoteDelete.setTag(Integer.valueOf(position));
        holder.mNoteEdit.setTag(Integer.valueOf(position));
        // Fill in specific data
        if(mData != null && mData.size() > 0) {
        	Comment mComment = (Comment)mData.get(position);
        	
        	if (mComment.updateDate != null){
        		Log.i(TAG, "UTC: " + mComment.updateDate);
	        	// updateDate is read as UTC in "yyyy-MM-dd HH:mm:ss" form and printed again in the
	        	// device's default zone. For example, 23:30 UTC becomes 01:30 of the next day in a
	        	// UTC+2 zone, so the date shown moves forward by one day.
	        	SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // input utc 
	            Date date = null;
	            try {
	            	date = inputFormat.parse(mComment.updateDate);
	            } catch (ParseException e) {
	                e.printStackTrace();
	            }
	            // If parsing fails, date stays null and the time text is not set for this row.
	            if (date != null) {
		            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		            outputFormat.setTimeZone(TimeZone.getDefault());
		            String outputText = outputFormat.format(date.getTime());
		            Log.i(TAG, "local: " + outputText);
		        	
		            // Splitting on the space keeps only the date half of the local timestamp.
		            String[] noteDateArray = outputText.split(" ");
		            holder.mNoteTime.setText(Tools.timeFormatReverse(noteDateArray[0]));
	            }
        	} else {
        		holder.mNoteTime.setText("");
        	}
            
            holder.mNoteInfo.setText((CharSequence)mComment.comments);
        }
        return view;
    }
    
    View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {
	    // All rows share this one field. It is set on each click and read later, when "Yes" is
	    // pressed.
	    int position;
	    @Override
	    public void onClick(View v) {
	    	position = ((Integer)v.getTag()).intValue();
	    	AlertDialog alertDialog = new AlertDialog.Builder(mContext)
	        .setMessage("Delete this Note?")
	        .setNegativeButton("No", new DialogInterface.OnClickListener() {           
	            public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
	            }
	        })
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
	            	
	            	// The comment is looked up when "Yes" is pressed, using the position saved at
	            	// the click.
	            	Comment deleteComment = (Comment) getItem(position);  
	            	new DeleteNoteAsyncTask().execute(deleteComment.id);
	            	// The row leaves the list right away, before the server call completes.
	            	// ArrayAdapter.remove also notifies the list that the data changed.
	            	mNoteAdapter.remove(deleteComment);
	            }
	            
	        })
	        .create();
	    	
	    	alertDialog.show();
	    }
    };
    
    View.OnClickListener mOnEditClickListener = new View.OnClickListener() {
    	@Override    	
	    public void onClick(View v) {
	    	// The row position comes from the tag that getView put on the edit button.
	    	int position = ((Integer)v.getTag()).intValue();	
	    	Comment deleteComment = (Comment) getItem(position);
	    	
	    	Intent intent = new Intent(getContext(), NoteUpdate.class);
	    	intent.putExtra("leadId", mLeadId);
	    	intent.putExtra("commentId", deleteComment.id);
	    	intent.putExtra("comment", deleteComment.comments); 
	    	getContext().startActivity(intent);
			((Activity)getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
	    }
    };
    
    class DeleteNoteAsyncTask extends AsyncTask<String, Void, Void> {
		private CustomProgressDialog mDialogLoading;
		
		protected void onPreExecute() {
			// The loading dialog is created only once per task instance.
			if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog.createDialog(getContext());
				mDialogLoading.setMessage("Deleting");
			}
		}

		protected Void doInBackground(String... params) {
			User u = mSettingsManager.getUser(); 
			// When no user with an id is stored, an empty string is sent as the user id.
			ConnectionManager.getInstance(getContext()).deleteComment(u != null && u.id != null ? u.id : "", params[0]);
			return null;
		}
		
		/**
		 * The dialog is dismissed and REFRESH_NOTE is posted on the UI thread. mHandler must be
		 * non-null, or this line throws.
		 */
		protected void onPostExecute(Void result) {
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}
			Message msg = new Message();
			msg.what = REFRESH_NOTE; 
			mHandler.sendMessage(msg);
		}
	}

}
