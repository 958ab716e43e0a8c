/*
 * Shows a popup inflated from popup_alert_camera with take-photo, choose-photo and cancel buttons.
 * The caller's listener receives clicks from the first two and must tell them apart, for example
 * by view id. Cancel, or a release above the popup_layout_camera panel, dismisses the window.
 */
package com.rentenex.yougotlistings.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rentenex.yougotlistings.R;

public class CustomPopupWindowForCamera extends PopupWindow {

    private View mMenuView;

    public Button btn_TakePhotos;
    public Button btn_ChoosePhotos;
    public Button btn_Cancel;

    public CustomPopupWindowForCamera(Activity context, OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setContentView below makes the popup its container.
        mMenuView = inflater.inflate(R.layout.popup_alert_camera, null);
        btn_TakePhotos = (Button) mMenuView
                .findViewById(R.id.btn_take_photos);
        btn_ChoosePhotos = (Button) mMenuView
                .findViewById(R.id.btn_choose_photos);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_Cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });

        btn_TakePhotos.setOnClickListener(itemsOnClick);
        btn_ChoosePhotos.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take input focus while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // A fully transparent background drawable, so only the inflated layout's own drawing
        // shows.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge in mMenuView coordinates, the same frame as event.getY(); a
                // release above it counts as a tap outside the panel.
                int height = mMenuView.findViewById(R.id.popup_layout_camera).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches mMenuView, including ones
                // inside the panel that no child handled.
                return true;
            }
        });

    }

}
