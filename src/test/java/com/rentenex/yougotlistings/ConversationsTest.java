package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.fragment.DashboardFragment;
import com.rentenex.yougotlistings.view.CustomFootView;
import com.rentenex.yougotlistings.view.CustomHeadView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Conversations: the agency's posts, a new post, a thread and its comments. */
public class ConversationsTest extends AppTest {

	/** Each test starts with the seed state again. */
	@After
	public void restart() throws Exception {
		reseed(seed -> {});
	}

	/** Opens Conversations from the slide menu and returns its view once the first load has shown. */
	private static View openFromMenu(Dashboard dashboard) {
		dashboard.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.dashboardConvs).performClick();
		return loaded(dashboard);
	}

	private static View loaded(Dashboard dashboard) {
		View[] v = new View[1];
		idleUntil(() -> (v[0] = dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()) != null
				&& (rows(list(v[0])) > 0 || v[0].findViewById(R.id.noChat).getVisibility() == View.VISIBLE));
		return v[0];
	}

	private static ListView list(View v) {
		return (ListView) v.findViewById(R.id.mPushedChatsListView);
	}

	/** The rows of a list, without its header and footer. */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	private static TextView footer(ListView list) {
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
	}

	@Test
	public void browseLoadMoreAndRefresh() throws Exception {
		seedPosts(21);
		ListView list = list(openFromMenu(loginToDashboard()));
		assertEquals(20, rows(list));
		assertEquals("Bob Stone", text(list, 1, R.id.mAgencyFeedChatName));
		assertEquals("Post 21", text(list, 1, R.id.mComment));

		footer(list).performClick();
		idleUntil(() -> rows(list) == 21);
		assertEquals("1", ((AgencyFeed) list.getItemAtPosition(21)).siteNewsId);
		// nothing older: the footer goes
		footer(list).performClick();
		idleUntil(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(21, rows(list));

		pull(list);
		idleUntil(() -> rows(list) == 20 && footer(list).getVisibility() == View.VISIBLE);
		assertEquals("Load more", footer(list).getText().toString());
	}

	@Test
	public void noConversationsPromptsToStartOne() throws Exception {
		seedPosts(0);
		Dashboard dashboard = loginToDashboard();
		View v = openFromMenu(dashboard);
		assertEquals(View.GONE, list(v).getVisibility());
		v.findViewById(R.id.startConversation).performClick();
		assertEquals(EditChat.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startAConversation() {
		Dashboard dashboard = loginToDashboard();
		View v = openFromMenu(dashboard);
		((CustomHeadView) v.findViewById(R.id.customHeadView)).mAddDeleteCameraView.performClick();
		EditChat edit = start(EditChat.class, shadowOf(dashboard).getNextStartedActivity());

		// a text of spaces is not sent
		Dialog before = ShadowDialog.getLatestDialog();
		edit.mChatInfo.setText("   ");
		edit.mChatSend.performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(edit.isFinishing());

		edit.mChatInfo.setText("Open house\non Sunday\n2 to 4");
		edit.mChatSend.performClick();
		idleUntil(edit::isFinishing);
		pull(list(v));
		idleUntil(() -> rows(list(v)) == 2);
		assertEquals("Ann Lee", text(list(v), 1, R.id.mAgencyFeedChatName));
		assertEquals("Open house\non Sunday\n2 to 4", text(list(v), 1, R.id.mComment));

		// the server gone, a post fails and the screen keeps it
		server.stop();
		((CustomHeadView) v.findViewById(R.id.customHeadView)).mAddDeleteCameraView.performClick();
		EditChat failed = start(EditChat.class, shadowOf(dashboard).getNextStartedActivity());
		failed.mChatInfo.setText("Still there?");
		failed.mChatSend.performClick();
		idleUntil(() -> "Post failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failed.isFinishing());
		assertEquals("Still there?", failed.mChatInfo.getText().toString());
	}

	/** Taps the first post of the list and opens the thread that the app starts for it. */
	private static ListView openThread(Dashboard dashboard, ListView feeds) {
		feeds.performItemClick(feeds.getChildAt(1), 1, feeds.getItemIdAtPosition(1));
		return (ListView) start(GroupChat.class, shadowOf(dashboard).getNextStartedActivity()).findViewById(R.id.mGroupChatsListView);
	}

	@Test
	public void openAThreadAndComment() {
		Dashboard dashboard = loginToDashboard();
		// the dashboard's tile of new conversations
		DashboardFragment tiles = (DashboardFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		idleUntil(() -> tiles.newConversations == 1);
		tiles.newConvCountLayout.performClick();
		ListView thread = openThread(dashboard, list(loaded(dashboard)));
		assertEquals(2, rows(thread));
		assertEquals("Bob Stone", text(thread, 1, R.id.mGroupChatName));
		assertEquals("Anyone have a 2 bed in Back Bay under 2500?", text(thread, 1, R.id.mComment));
		assertEquals("I have two in Back Bay", text(thread, 2, R.id.mComment));

		// a blank comment is not sent; the next one shows in the thread
		CustomFootView foot = (CustomFootView) ((View) thread.getParent()).findViewById(R.id.customFootView);
		foot.mEditText.setText("  ");
		foot.mButton.performClick();
		foot.mEditText.setText("Call me\nafter 5\nthanks");
		foot.mButton.performClick();
		idleUntil(() -> rows(thread) == 3 && foot.mEditText.length() == 0);
		assertEquals("Call me\nafter 5\nthanks", text(thread, 3, R.id.mComment));
		// the back end holds that one comment alone (its tasks ran before this load)
		ListView again = openThread(dashboard, list(openFromMenu(dashboard)));
		assertEquals(3, rows(again));
		assertEquals("Call me\nafter 5\nthanks", text(again, 3, R.id.mComment));

		// the server gone, the comment fails and the thread gives way to the banner
		server.stop();
		foot.mEditText.setText("Still there?");
		foot.mButton.performClick();
		idleUntil(() -> thread.getVisibility() == View.GONE);
		assertEquals("Server cannot be reached. Please try again later.",
				((TextView) ((View) thread.getParent()).findViewById(R.id.noNetworkPrompt)).getText().toString());
	}
}
