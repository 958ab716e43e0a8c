/*
 * Shows one email for a lead: its date, subject, sender or recipient name, HTML body and
 * attachments. Each onResume starts an AsyncOperation. The operation fetches EmailDetailInfo in
 * onOperation, and onOperationCompleted copies its parts into fields and calls showEmailDetail.
 * Tapping an attachment opens it from external storage if it is already there; otherwise
 * DownloadAttachAsyncTask downloads it and then opens it. For emails whose source is LEAD, a
 * header button shows a send chooser addressed to the receiver. Both the back button and the back
 * key start LeadDetailFragmentActivity on its third page.
 */
package com.rentenex.yougotlistings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.Attachment;
import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.data.EmailDetailInfo;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomAttachmentView;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.richfaces.json.JSONException;

/**
 * @description show the detail info of the email
 * <ol>
 *    <li> iview: head view, body view (email detail, webView, attach)
 *    <li> <b>back:</b> return to the lead detail, page 3
 *    <li> <b>reply to the sender:</b> right-top icon, shown for lead emails, opens a send chooser
 * </ol>
 */

@SuppressLint ("DefaultLocale")
public class EmailDetails extends CoreActivity implements AsyncOperation.AsyncOperationPartner {

    // Built from the fetched email in onOperationCompleted. showEmailDetail and replyEmail read
    // its date, subject, source, message and attachment info.
    public EmailDetail mEmailDetail;
    public EmailDetailInfo mEmailDetailInfo;
    public String emailId;
    public String leadName;
    public String baseAttachUrl;
    public TextView mCreateDateEmailDetail;
    public TextView mSubjectEmailDetail;
    public TextView toNameEmailDetailPrompt;
    public TextView mToNameEmailDetail;
    private SettingsManager mSettingsManager;
    public LinearLayout mEmailDetailView;
    public ImageView mEmailDetailDivider;
    public WebView mMessage;
    public TextView mAttachSize;
    public CustomHeadView mCustomHeadView;
    // Address put into EXTRA_EMAIL when replying; it comes from the fetched EmailDetailInfo.
    public String emailReceiver;
    // Filled only while empty. Because each onResume fetches again and calls showEmailDetail, this
    // stops attachment views from being added twice.
    private ArrayList<Attachment> mEmailAttachment;
    private final int OPERATION_GET_EMAIL = 1;
    public static final String LEAD_SOURCE = "LEAD";
    public static final String AGENT_SOURCE = "AGENT";
    // mDestroyed and mPaused are set in the lifecycle callbacks and reported to AsyncOperation
    // through isDestroyed and isPaused.
    private boolean mDestroyed;
    private boolean mPaused;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        this.setContentView (R.layout.email_details);
        mSettingsManager = SettingsManager.getInstance (this);
        findViews ();
        setHeadView ();
    }

    /**
     * get the data passed in
     */
    public void getIntentData () {
        mEmailDetail = (EmailDetail) getIntent ().getSerializableExtra ("emailDetail");
        baseAttachUrl = getIntent ().getStringExtra ("baseAttachUrl");
        emailId = getIntent ().getStringExtra ("emailId");
        emailReceiver = getIntent ().getStringExtra ("emailReceiver");
    }

    /**
     * find views in this layout
     */
    public void findViews () {
        mCustomHeadView = (CustomHeadView) findViewById (R.id.customHeadView);
        mCreateDateEmailDetail = (TextView) findViewById (R.id.createDateEmailDetail);
        mSubjectEmailDetail = (TextView) findViewById (R.id.subjectEmailDetail);
        toNameEmailDetailPrompt = (TextView) findViewById (R.id.toNameEmailDetailPrompt);
        mToNameEmailDetail = (TextView) findViewById (R.id.toNameEmailDetail);
        mEmailDetailDivider = (ImageView) findViewById (R.id.emailDetailDivider);
        mMessage = (WebView) findViewById (R.id.message);
        mAttachSize = (TextView) findViewById (R.id.attachSize);
        mEmailDetailView = (LinearLayout) findViewById (R.id.mEmailDetail);
        mEmailAttachment = new ArrayList<Attachment> ();
    }

    /**
     * set head view
     */
    public void setHeadView () {
        mCustomHeadView = (CustomHeadView) findViewById (R.id.customHeadView);
        mCustomHeadView.mBackView.setVisibility (View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource (R.drawable.general_back);

        mCustomHeadView.mBackView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                returnToEmails ();
            }
        });

        mCustomHeadView.mTitleImageView.setText ("Email");
        mCustomHeadView.mAddDeleteCameraView.setImageResource (R.drawable.general_reply_email);
        // Stays hidden until onOperationCompleted finds the email's source is LEAD.
        mCustomHeadView.mAddDeleteCameraView.setVisibility (View.INVISIBLE);
        mCustomHeadView.mAddDeleteCameraView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                replyEmail ();
            }
        });
    }

    @Override
    protected void onResume () {
        super.onResume ();
        mPaused = false;
        AsyncOperation operations = new AsyncOperation (this, OPERATION_GET_EMAIL);
        // The fetch runs on every resume. The flag passed to start is true only while no
        // EmailDetailInfo has been loaded yet.
        operations.start (mEmailDetailInfo == null);
    }

    @Override
    protected void onPause () {
        super.onPause ();
        mPaused = true;
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        mDestroyed = true;
    }

    public void replyEmail () {
        // Plain-text send intent with the receiver and the original subject, shown as a chooser
        // with no title.
        Intent intent = new Intent (android.content.Intent.ACTION_SEND);
        intent.setType ("text/plain");
        intent.putExtra (android.content.Intent.EXTRA_EMAIL, new String[]{emailReceiver});
        intent.putExtra (android.content.Intent.EXTRA_SUBJECT, mEmailDetail.subject);
        startActivity (Intent.createChooser (intent, null));
    }

    /**
     * show data in the view
     */
    @SuppressLint ("SetJavaScriptEnabled")
    public void showEmailDetail () {
        // createDate must have a "T" and a "." after it, or the split and substring fail. For
        // example "…T14:05:30.123" becomes "14:05:30", then "2:05pm". Hour 00 gives "0:05am" and
        // hour 12 gives "12:05pm".
        String[] dateTime = mEmailDetail.createDate.split ("T");
        int position = dateTime[1].indexOf (".");
        String[] time = dateTime[1].substring (0, position).split (":");
        StringBuilder hm = new StringBuilder ();
        if (Integer.parseInt (time[0]) < 12) {
            hm.append (Integer.parseInt (time[0])).append (":").append (time[1]).append ("am");
        } else {
            int hour = Integer.parseInt (time[0]);
            hm.append (hour == 12 ? 12 : hour - 12).append (":").append (time[1]).append ("pm");
        }

        mCreateDateEmailDetail.setText (Tools.timeFormatReverse (dateTime[0]) + " " + hm.toString ());
        mSubjectEmailDetail.setText (mEmailDetail.subject);

        // Both LEAD and AGENT sources show leadName; only the label differs. Any other source
        // leaves the label and name as they are in the layout.
        if (mEmailDetail.source.equals (LEAD_SOURCE)) {
            toNameEmailDetailPrompt.setText ("From: ");
            mToNameEmailDetail.setText (leadName);
        }

        if (mEmailDetail.source.equals (AGENT_SOURCE)) {
            toNameEmailDetailPrompt.setText ("Send To: ");
            mToNameEmailDetail.setText (leadName);
        }

        mEmailDetailDivider.setVisibility (View.VISIBLE);
        // The body is loaded as HTML with JavaScript off and a null base URL.
        mMessage.getSettings ().setJavaScriptEnabled (false);
        mMessage.loadDataWithBaseURL (null, mEmailDetail.message, "text/html", "UTF-8", null);

        // Attachment JSON entries that fail to parse are logged and skipped. If every entry fails,
        // the list stays empty and the next call tries again.
        if (mEmailAttachment == null || mEmailAttachment.size () <= 0) {
            if (mEmailDetail.attachmentsInfo != null && mEmailDetail.attachmentsInfo.length () > 0) {
                for (int i = 0; i < mEmailDetail.attachmentsInfo.length (); i++) {
                    try {
                        mEmailAttachment.add (new Attachment (mEmailDetail.attachmentsInfo.getJSONObject (i)));
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                }

                for (int i = 0; i < mEmailAttachment.size (); i++) {
                    final Attachment temp = mEmailAttachment.get (i);
                    CustomAttachmentView mAttachmentView = new CustomAttachmentView (this);
                    mAttachmentView.mAttachSize.setText (Tools.filesize (temp.size.intValue ()));
                    mAttachmentView.mAttachName.setText (temp.oldFileName);
                    mAttachmentView.setOnClickListener (new View.OnClickListener () {

                        @Override
                        public void onClick (View arg0) {
                            // The local copy is looked up by newFileName, the same name
                            // DownloadAttachAsyncTask saves to. oldFileName is only the name shown
                            // to the user.
                            String path = Environment
                                    .getExternalStorageDirectory ()
                                    + "/YouGotListings/EmailAttach/" + temp.newFileName;
                            File file = new File (path);
                            if (file.exists ()) {
                                openFile (file);
                            } else {
                                // save to sdcard
                                Toast
                                        .makeText (EmailDetails.this,
                                                "Save To /sdcard/YouGotListings/EmailAttach",
                                                Toast.LENGTH_SHORT)
                                        .show ();

                                DownloadAttachAsyncTask task = new DownloadAttachAsyncTask ();
                                // Params in the order doInBackground reads them: base URL, email
                                // id, user id, original file name, the literal "ATTACH", then the
                                // stored file name.
                                task.execute (baseAttachUrl, emailId, mSettingsManager.getUser ().id,
                                        temp.oldFileName, "ATTACH", temp.newFileName);
                            }
                        }
                    });

                    mEmailDetailView.addView (mAttachmentView);
                }
            }
        }
    }

    // Opens the file with whatever app handles its MIME type; the new-task flag goes with the view
    // intent.
    private void openFile (File file) {
        Intent intent = new Intent ();
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction (android.content.Intent.ACTION_VIEW);
        String type = getMIMEType (file);
        intent.setDataAndType (Uri.fromFile (file), type);
        startActivity (intent);
    }

    // set MIME
    private String getMIMEType (File file) {
        String type = "";
        String fileName = file.getName ();
        String end = fileName.substring (fileName.lastIndexOf (".") + 1, fileName.length ())
                .toLowerCase (Locale.US);

        if (end.equals ("m4a") || end.equals ("mp3") || end.equals ("mid") || end.equals ("xmf")
                || end.equals ("ogg") || end.equals ("wav")) {
            type = "audio";
        } else if (end.equals ("3gp") || end.equals ("mp4")) {
            type = "video";
        } else if (end.equals ("jpg") || end.equals ("gif") || end.equals ("png")
                || end.equals ("jpeg") || end.equals ("bmp")) {
            type = "image";
        } else {
            type = "*";
        }
        type += "/*";
        return type;
    }

    // Downloads one attachment in the background, then opens it or reports failure. The file path
    // is rebuilt from params[5].
    class DownloadAttachAsyncTask extends AsyncTask<String, Void, Void> {

        ConnectionManager.ApiCallResultForFile mResult;
        String attachName;
        private CustomProgressDialog mDialogLoading;

        @Override
        protected void onPreExecute () {
            if (mDialogLoading == null) {
                mDialogLoading = CustomProgressDialog.createDialog (EmailDetails.this);
                mDialogLoading.setMessage ("Loading...");
            }
        }

        @Override
        protected Void doInBackground (String... params) {

            // Stored so onPostExecute can find the downloaded file at the same path the click
            // handler checks.
            attachName = params[5];
            mResult = ConnectionManager.getInstance (EmailDetails.this).getAttachment (params[0],
                    params[1], params[2], params[3], params[4], params[5]);
            return null;
        }

        @Override
        protected void onPostExecute (Void result) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss ();
                mDialogLoading = null;
            }

            String path = Environment.getExternalStorageDirectory ()
                    + "/YouGotListings/EmailAttach/" + attachName;
            File file = new File (path);
            if (mResult.isOK ()) {
                openFile (file);
            } else {
                // A failed download removes any file left at that path, so the next tap downloads
                // again instead of opening a broken file.
                file.delete ();
                Toast.makeText (EmailDetails.this, "Download failed", Toast.LENGTH_SHORT).show ();
            }
        }

    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //        asyncoperation
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Context getContext () {
        return EmailDetails.this;
    }

    @Override
    public String getOperationName (int operationId) {
        // Only OPERATION_GET_EMAIL has a name, the loading string; any other id returns null.
        String operationName = null;
        switch (operationId) {
            case OPERATION_GET_EMAIL: {
                operationName = getString (R.string.loading);
                break;
            }
            default:
                break;
        }
        return operationName;
    }

    @Override
    public boolean isDestroyed () {
        return mDestroyed;
    }

    @Override
    public boolean isPaused () {
        return mPaused;
    }

    @Override
    public void onOperation (int operationId) {
        // The fetch reads agentId, leadId and emailId straight from the launching intent. The lead
        // id is passed as the user id argument.
        String agentId = getIntent ().getStringExtra ("agentId");
        String userId = getIntent ().getStringExtra ("leadId");
        String emailId = getIntent ().getStringExtra ("emailId");

        switch (operationId) {
            case OPERATION_GET_EMAIL: {
                mEmailDetailInfo = ConnectionManager.getInstance (this).getEmailDetailInfo (agentId, userId, emailId);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onOperationCompleted (final int operationId) {
        switch (operationId) {
            case OPERATION_GET_EMAIL: {
                // If the fetch returned null, nothing is shown and the screen keeps its layout
                // defaults.
                if (mEmailDetailInfo != null) {
                    mEmailDetail = new EmailDetail (mEmailDetailInfo.email);
                    baseAttachUrl = mEmailDetailInfo.downloadUrl;
                    emailId = getIntent ().getStringExtra ("emailId");
                    emailReceiver = mEmailDetailInfo.emailReceiver;
                    leadName = mEmailDetailInfo.leadName;

                    if (mEmailDetail != null && mEmailDetail.source.equals (LEAD_SOURCE)) {
                        mCustomHeadView.mAddDeleteCameraView.setVisibility (View.VISIBLE);
                    }
                    showEmailDetail ();
                }
                break;
            }
            default:
                break;
        }
    }

    // return to lead detail
    private void returnToEmails () {
        Intent intent = new Intent (EmailDetails.this, LeadDetailFragmentActivity.class);
        // leadId must be a numeric string; Integer.valueOf throws on a missing or non-numeric
        // extra. CLEAR_TOP brings back an existing lead detail screen on page 3.
        intent.putExtra ("id", Integer.valueOf (getIntent ().getStringExtra ("leadId")).intValue ());
        intent.putExtra ("page", 3);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity (intent);
        finish ();
        overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
    }

    /*
	 * return to the lead detail activity
	 */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // The back key does the same as the head back button. Other keys go to the default
        // handling.
        boolean onKeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent (EmailDetails.this, LeadDetailFragmentActivity.class);
            intent.putExtra ("id", Integer.valueOf (getIntent ().getStringExtra ("leadId")).intValue ());
            intent.putExtra ("page", 3);
            intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity (intent);
            finish ();
            overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
            onKeyDown = false;
        } else {
            onKeyDown = super.onKeyDown (keyCode, event);
        }
        return onKeyDown;
    }

}
