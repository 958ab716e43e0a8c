/*
 * Shows the notes (comments) attached to one lead as a list, with a header row for typing and
 * adding a new note. The arguments from create carry the lead id, page number and a serializable
 * result fetched beforehand; onResume parses that result into Comment objects and showNotes copies
 * them into the NoteAdapter's list. The Add button runs OPERATION_ADD_COMMENTS through
 * AsyncOperation: the network calls sit in onOperation and their results are applied in
 * onOperationCompleted. A successful add clears the text and calls updateNote, which reloads
 * through OPERATION_GET_COMMENTS, and a REFRESH_NOTE message from the adapter starts the same
 * reload.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.adapters.NoteAdapter;
import com.rentenex.yougotlistings.data.Comment;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.view.NoteHeadView;

import java.util.ArrayList;
import java.util.List;

import org.richfaces.json.JSONException;

/**
 * A PageFragment which shows Notes list.
 */
public class NotePageFragment extends Fragment implements AsyncOperation.AsyncOperationPartner {
    
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";
    public static final String LEAD_ID = "lead_id";
    public static final String NOTE = "note";
    /**
     * The fragment's page number, which is set to the argument value for
     * {@link #ARG_PAGE}.
     */
    private int mPageNumber;
    public View noNetworkConnection;
    public ImageView noNetworkJump;
    /** No NetWork */
    public TextView noNetworkPrompt;
    /**
     * View
     */
    private ListView mCommentsListView;
    private NoteHeadView mHeaderView;
    private EditText mHeaderNote;
    private Button mAddNoteBtn;

    /**
     * Data
     */
    private static Handler mHandler;
    private int mLeadId;
    private boolean mDestroyed;
    private boolean mPaused;
    /**
     * Message
     */
    private static final String TAG = "NotePageFragment";
    private RefreshHandler mRefreshHandler;
    private static final int REFRESH_NOTE = 1;
    private static final int NO_NETWORK = 2;
    private static final int OK_NETWORK = 3;

    /**
     * AsyncOperation
     */
    private final int OPERATION_GET_COMMENTS = 1;
    private final int OPERATION_ADD_COMMENTS = 2;
    ListAdapter adapter;

    private ArrayList<Comment> mComments;
    private ConnectionManager.ApiCallResultForJsonArray mCommentJsonArray;

    private SettingsManager mSettingsManager;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given note.
     */
    public static NotePageFragment create(int pageNumber, int lead_id,
            ConnectionManager.ApiCallResultForJsonArray commentcall, Handler handler) {
        // The handler goes into a static field, so every instance shares it and each later create
        // call replaces it.
        mHandler = handler;
        NotePageFragment fragment = new NotePageFragment();
        Bundle args = new Bundle();
        args.putInt(LEAD_ID, lead_id);
        args.putInt(ARG_PAGE, pageNumber);
        // The result must be Serializable to go into the bundle; onCreate reads it back and
        // onResume shows it as the first data.
        args.putSerializable(NOTE, commentcall);
        fragment.setArguments(args);
        return fragment;
    }

    public NotePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through create; without arguments getArguments() returns
        // null here.
        mLeadId = getArguments().getInt(LEAD_ID);
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mCommentJsonArray = (ConnectionManager.ApiCallResultForJsonArray) getArguments().getSerializable(NOTE);
    }

    /**
     * Set by updateNote before a reload so that the reload replaces mComments rather than
     * appending to it; showNotes resets it to false.
     */
    private boolean updateNote = false;

    private boolean updateNotes = false;
    private boolean mSavedSucceed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.note_slide_page, container, false);
        mSettingsManager = SettingsManager.getInstance(getActivity());
        Log.i(TAG, "onCreateView");
        mCommentsListView = (ListView) root.findViewById(R.id.mNotePageListView);
        noNetworkPrompt = (TextView) root.findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView) root.findViewById(R.id.noNetworkJump);
        noNetworkConnection = root.findViewById(R.id.noNetworkConnection);
        // The banner opens the wireless settings screen only when isConnectInternet finds no
        // available network; with a network, a click does nothing.
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isConnectInternet()) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                } 
            }
        });
        mHeaderView = new NoteHeadView(getActivity());
        mHeaderNote = (EditText) mHeaderView.findViewById(R.id.mNote);
        mAddNoteBtn = (Button) mHeaderView.findViewById(R.id.mAddNoteBtn);
        // The header is added before setAdapter, so the ListView wraps NoteAdapter in a
        // HeaderViewListAdapter, which showNotes unwraps.
        mCommentsListView.addHeaderView(mHeaderView);

        // Created before getDataAdapter so the adapter receives a non-null handler for its
        // REFRESH_NOTE messages.
        mRefreshHandler = new RefreshHandler();
        adapter = getDataAdapter();
        mCommentsListView.setAdapter(adapter);
        // onResume runs after onCreateView and fills this list, so it must exist before the
        // fragment resumes.
        mComments = new ArrayList<Comment>();
        setNoteListener();
        return root;
    }

    private void setNoteListener() {
        mAddNoteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new AsyncOperation(NotePageFragment.this, OPERATION_ADD_COMMENTS).start(true);
            }
        });
    }

    public ListAdapter getDataAdapter() {
        // The adapter starts with an empty list, and the lead id is passed as a string.
        return new NoteAdapter(getActivity(), new ArrayList<>(), String.valueOf(mLeadId), mRefreshHandler);
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public String getOperationName(int operation) {
        // Both operations show the same loading text; any other code gets null.
        switch (operation) {
        case OPERATION_GET_COMMENTS:
            return getString(R.string.loading);
        case OPERATION_ADD_COMMENTS:
            return getString(R.string.loading);
        default:
            return null;
        }
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void onOperation(int operation) {
        // When there is no stored user or user id, an empty string is sent as the user id.
        User u = mSettingsManager.getUser();
        // Reset on every run so that a failed add, or a load, never leaves an earlier success in
        // place.
        mSavedSucceed = false;
        switch (operation) {
        case OPERATION_GET_COMMENTS:
            // Cleared first, so a lead id of 0 leaves null, which onOperationCompleted treats as
            // nothing to show.
            mCommentJsonArray = null;
            if (mLeadId != 0) {
                mCommentJsonArray = ConnectionManager.getInstance(getActivity()).getComments(
                        u != null && u.id != null ? u.id : "", String.valueOf(mLeadId), "NLD");
            }
            break;
        case OPERATION_ADD_COMMENTS:
            String note = mHeaderNote.getText().toString();
            Log.i(TAG, String.valueOf(mLeadId));
            mSavedSucceed = ConnectionManager.getInstance(getActivity()).addComments(
                    u != null && u.id != null ? u.id : "", String.valueOf(mLeadId), "NLD", note);
            break;
        default:
            break;
        }
    }

    @Override
    public void onOperationCompleted(int operation) {
        switch (operation) {
        case OPERATION_GET_COMMENTS:
            // A null result leaves the list as it is, and updateNote stays true until the next
            // showNotes call. An empty result after an update empties the list.
            if (mCommentJsonArray != null && mCommentJsonArray.json != null && mCommentJsonArray.json.length() > 0) {
                // Without updateNote, parsed notes are appended to what mComments already holds: 3
                // held plus 2 fetched shows 5.
                if (updateNote) {
                    mComments.clear();
                }
                // An element that fails to parse is logged and skipped, and the remaining elements
                // are still added.
                for (int i = 0; i < mCommentJsonArray.json.length(); i++) {
                    try {
                        mComments.add(new Comment(mCommentJsonArray.json.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showNotes();
            } else if (updateNote && mCommentJsonArray != null && mCommentJsonArray.json != null) {
                mComments.clear();
                showNotes();
            }
            break;
        case OPERATION_ADD_COMMENTS:
            // On failure the typed text stays in the field and the list is not reloaded.
            if (mSavedSucceed) {
                mHeaderNote.setText("");
                updateNote();
            }
            break;
        default:
            break;
        }
    }

    private void updateNote() {
        Log.i(TAG, "OPERATION_ADD_COMMENTS");
        // The flag must be set before the load starts, so that its completion replaces the list
        // rather than appending to it.
        updateNote = true;
        new AsyncOperation(this, OPERATION_GET_COMMENTS).start(false);
    }

    @SuppressWarnings("unchecked")
    private void showNotes() {
        // The cast depends on the header added in onCreateView; without it the ListView would
        // return NoteAdapter directly and this cast would fail.
        NoteAdapter adapter = (NoteAdapter) ((HeaderViewListAdapter) mCommentsListView.getAdapter())
                .getWrappedAdapter();
        List<Object> targetlist = adapter.getData();
        // The adapter's list is rebuilt from mComments on every call, and the branch below resets
        // updateNote so that later loads append again.
        targetlist.clear();
        if (updateNote) {
            targetlist.clear();
            updateNote = false;
        }
        for (int i = 0; i < mComments.size(); ++i) {
            targetlist.add(mComments.get(i));
        }
        Log.i(TAG, "showNotes" + targetlist.size());
        // The data list was changed in place, so the adapter must be told to redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * The no-argument constructor binds the handler to the thread that creates it, here the one
     * running onCreateView; only REFRESH_NOTE is acted on and any other code is ignored.
     */
    class RefreshHandler extends Handler {

        public RefreshHandler() {

        }

        public RefreshHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_NOTE:
                updateNote();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // After a reload, mCommentJsonArray holds the latest fetch, so each resume rebuilds from
        // it; clearing first keeps repeated resumes from duplicating notes.
        if (mCommentJsonArray != null && mCommentJsonArray.json != null && mCommentJsonArray.json.length() > 0) {
            mComments.clear();
            for (int i = 0; i < mCommentJsonArray.json.length(); i++) {
                try {
                    mComments.add(new Comment(mCommentJsonArray.json.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showNotes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by AsyncOperation through isPaused.
        mPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by AsyncOperation through isDestroyed.
        mDestroyed = true;
    }

    /**
     * Returns true only when there is an active network and it reports itself available, and false
     * when there is no active network; it needs the fragment to be attached, since it uses
     * getActivity().
     */
    public boolean isConnectInternet() {
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            netSataus = networkInfo.isAvailable();
        }
        return netSataus;
    }
}
