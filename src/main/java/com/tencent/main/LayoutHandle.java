package com.tencent.main;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

/**
 * Message 1 asks every child of the kept view container to lay out again.
 */
public class LayoutHandle extends Handler {
	private RelativeLayout mView;

	public void setView(RelativeLayout view) {
		mView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// setView must have been called before message 1 arrives; other message codes are ignored.
		if (msg.what == 1) {
			for (int i = 0; i < mView.getChildCount(); ++i) {
				mView.getChildAt(i).requestLayout();
			}
		}
	}
}
