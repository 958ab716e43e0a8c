/*
 * Presents the lead statuses held in ApplicationYgl as an expandable list and returns the one the
 * user picks to the calling activity as a result Intent. initData fills groupList and childList
 * before the adapter is built, and the adapter reads both lists directly on every call. Group
 * position 5 is the only group given children, the inactive-reason names. Clicking any other group
 * returns its name at once. A click on group 5 only stores its name in leadStatusInfo and lets the
 * row expand, so a later child click can append a reason before returnSelection sends the text
 * back with RESULT_OK and closes the screen.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

public class LeadStatus extends CoreActivity implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Group labels, one per entry of ApplicationYgl.leadStatusList and in the same order; a
     * label's index is its group position in the list view.
     */
    private ArrayList<String> groupList;
    /**
     * Child labels per group, index-aligned with groupList; every inner list is empty except index
     * 5, which holds the inactive-reason names.
     */
    private ArrayList<List<String>> childList;
    private ExpandableListView expandableListView;
    private LeadStatusExpandableListAdapter adapter;

    /**
     * Intent extra key declared for callers; nothing in this class reads it.
     */
    public static final String EXTRA_BOOLEAN_RUN_AS_SELECTOR = "EXTRA_BOOLEAN_RUN_AS_SELECTOR";
    /**
     * Result extra key under which returnSelection puts the chosen status text.
     */
    public static final String EXTRA_STRING_SELECTED_NAME = "EXTRA_STRING_SELECTED_NAME";
    /**
     * Status text built up from clicks: the group name, then optionally ": " plus a reason, then
     * optionally ": " plus typed text, e.g. "Deactivated: R: note".
     */
    public String leadStatusInfo;

    public CustomHeadView mCustomHeadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_status);

        expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
        // The lists must be filled before the adapter is created and attached, because the
        // adapter's counts read groupList and childList directly.
        initData();
        adapter = new LeadStatusExpandableListAdapter(this);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);

        // setHeadView dereferences mCustomHeadView, which findViews assigns, so these two calls
        // must stay in this order.
        findViews();
        setHeadView();
    }

    private void findViews() {
        mCustomHeadView = (CustomHeadView) this.findViewById(R.id.customHeadView);
    }

    private void setHeadView() {
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Uses the same slide-right transition as onBackPressed and returnSelection, so
                // every way out of the screen animates alike.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        mCustomHeadView.mTitleImageView.setText("Lead Status");
    }

    /**
     * The argument is used only for the null check; the Intent always carries the current
     * leadStatusInfo field, and every caller here passes that same field.
     */
    private void returnSelection(String object) {
        if (object != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_STRING_SELECTED_NAME, leadStatusInfo);
            this.setResult(RESULT_OK, data);
            this.finish();
            this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    void initData() {
        groupList = new ArrayList<String>();
        // With no status list loaded, the user is sent to Login and the method returns early,
        // leaving groupList empty and childList unset.
        if (ApplicationYgl.leadStatusList == null) {
            Intent intent = new Intent(this, Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        } else if (ApplicationYgl.leadStatusList.size() == 0) {
            Intent intent = new Intent(this, Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        for (int i = 0; i < ApplicationYgl.leadStatusList.size(); i++) {
            groupList.add(ApplicationYgl.leadStatusList.get(i).getName());
        }

        childList = new ArrayList<List<String>>();
        for (int i = 0; i < groupList.size(); i++) {
            ArrayList<String> childTemp;
            // Only index 5 gets the inactive reasons as children, so a different order of
            // leadStatusList changes which status is the expandable one.
            if (i == 5) {
                childTemp = new ArrayList<String>();
                for (int j = 0; j < ApplicationYgl.leadInactiveReasonsList.size(); j++) {
                    childTemp.add(ApplicationYgl.leadInactiveReasonsList.get(j).getName());
                }
            } else {
                childTemp = new ArrayList<String>();
            }
            childList.add(childTemp);
        }
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
        // Cleared on every group click so text from an earlier selection never carries into the
        // new one.
        leadStatusInfo = null;
        // Group 5 does not return yet: it only records its name, mapping "Deactivate" to
        // "Deactivated", and a child click completes the text.
        if (groupPosition == 5) {
            leadStatusInfo = groupList.get(groupPosition);
            if (leadStatusInfo.equals("Deactivate")) {
                leadStatusInfo = "Deactivated";
            }
        } else {
            leadStatusInfo = groupList.get(groupPosition);
            Log.i("leadStatusInfo", "leadStatusInfo");
            returnSelection(leadStatusInfo);
        }
        // Returning false keeps the default expand/collapse; groups other than 5 have no children,
        // so nothing opens for them.
        return false;
    }

    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
                                final int childPosition, long id) {
        // The child at position 5 asks for free text in a dialog; any other child returns at once
        // as "group: reason".
        if (childPosition == 5) {
            // The reason is appended before the dialog opens so that Cancel can strip it off
            // again.
            leadStatusInfo = leadStatusInfo
                    + ": " + childList.get(groupPosition).get(childPosition);
            final EditText inputServer = new EditText(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(inputServer);
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Cancel keeps only the text before the first ": ", e.g. "Deactivated:
                            // R" becomes "Deactivated", so the user can choose another reason.
                            String[] leadStatusArray = leadStatusInfo.split(": ");
                            leadStatusInfo = leadStatusArray[0];
                        }
                    });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Typed text is appended only when non-empty; blank input still returns the
                    // status with just the reason.
                    if (!inputServer.getText().toString().equals("")) {
                        leadStatusInfo = leadStatusInfo + ": "
                                + inputServer.getText().toString();
                    }
                    returnSelection(leadStatusInfo);
                }
            });
            builder.show();
        } else {
            leadStatusInfo = leadStatusInfo
                    + ": " + childList.get(groupPosition).get(childPosition);
            returnSelection(leadStatusInfo);
        }
        return false;
    }

    /**
     * Back closes the screen without calling setResult, so the caller receives RESULT_CANCELED and
     * no selection.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Keeps no copy of its own; it indexes the activity's groupList and childList on every call,
     * so the two must stay index-aligned.
     */
    class LeadStatusExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public LeadStatusExpandableListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on initData having added exactly one child list per group.
            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are the positions themselves; hasStableIds returning true depends on the lists not
         * being reordered while shown.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LeadStatusHolder groupHolder;
            // Holder pattern: a new row inflates its layout and caches its views in the tag; a
            // recycled row reuses the cached views.
            if (convertView == null) {
                groupHolder = new LeadStatusHolder();
                convertView = inflater.inflate(R.layout.leadstatus_group, null);
                groupHolder.textView = (TextView) convertView.findViewById(R.id.group);
                groupHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                groupHolder.textView.setTextSize(15);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (LeadStatusHolder) convertView.getTag();
            }
            groupHolder.textView.setText(getGroup(groupPosition).toString());
            // Only group 5 shows an expand or collapse icon; other rows clear the image because a
            // recycled view may still hold group 5's icon.
            if (groupPosition == 5) {
                if (isExpanded) {
                    groupHolder.imageView
                            .setImageResource(R.drawable.lead_status_expanded);
                } else {
                    groupHolder.imageView
                            .setImageResource(R.drawable.lead_status_collapse);
                }
            } else {
                groupHolder.imageView.setImageDrawable(null);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows reuse convertView but look the TextView up again on each call instead of
            // caching it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.active_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.item);
            textView.setTextSize(13);
            textView.setText(getChild(groupPosition, childPosition).toString());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Cached views of one group row, stored as that row's tag.
     */
    class LeadStatusHolder {
        TextView textView;
        ImageView imageView;
    }
}
