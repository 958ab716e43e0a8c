/*
 * Inflates attach_detail_item into this LinearLayout and exposes its size and name TextViews as
 * public fields for callers to fill; both constructors run the same setup.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;

public class CustomAttachmentView extends LinearLayout {

    public TextView mAttachSize;
    public TextView mAttachName;

    public Context mContext;

    public CustomAttachmentView(Context context) {
        super(context);
        mContext = context;
        setAttachContentView(mContext);
    }

    public CustomAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttachContentView(mContext);
    }

    public void setAttachContentView(Context context) {

        // attachToRoot is true, so the returned view is this layout itself and the lookups search
        // its newly added children.
        View attachView = LayoutInflater.from(context).inflate(R.layout.attach_detail_item, this, true);
        mAttachSize = (TextView) attachView.findViewById(R.id.attachSize);
        mAttachName = (TextView) attachView.findViewById(R.id.attachName);
    }


}
