/*
 * A full-width, centred popup with a message and two buttons, shared through getInstance. A caller
 * takes the instance, shows it, sets its text with setContent and learns which button was tapped
 * through OnItemClickListener, which receives the tapped button's label. The layout and tv_content
 * are only set up in onCreate, which runs on the first show, so setContent has to come after show.
 */
package com.ixnotia.android;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnotia.platforms.supports.R;

public class PermissionsDialog extends Dialog implements View.OnClickListener{
	/**
	 * Static, so it holds the last dialog, and with it the Context it was made with, until a call
	 * with a different Context replaces it.
	 */
	private static PermissionsDialog mInstance;
	public View mDialogView;
	public OnItemClickListener mOnItemClickListener;
	private TextView tv_content;
	/**
	 * Keeps the dialog of the last Context given; a caller with another Context (e.g. a recreated
	 * activity) gets a new dialog on its own window.
	 */
	public static synchronized  PermissionsDialog getInstance(Context context) {
		// The cast works because Dialog wraps the given Context in a ContextThemeWrapper when a
		// theme id is passed, and the constructors always pass one; that wrapper's base is the
		// caller's Context.
		if (mInstance == null || ((ContextWrapper) mInstance.getContext()).getBaseContext() != context) {
			mInstance = new PermissionsDialog(context);
		}
		return mInstance;
	}

	public PermissionsDialog(Context context) {
		this(context, 0);
	}

	public PermissionsDialog(Context context, int themeResId) {
		super(context, R.style.alert_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.permissons_dialog);
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		getWindow().setDimAmount(0.6f);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		mDialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		mDialogView.findViewById(R.id.tv_commit).setOnClickListener(this);
		tv_content = mDialogView.findViewById(R.id.tv_content);

	}

	@Override
	protected void onStart() {
	}

	/**
	 * Back presses and taps outside go through cancel(), so with this empty body they leave the
	 * dialog showing and only dismiss() closes it.
	 */
	@Override
	public void cancel() {
	}

	public void setContent(String content) {
		// Posting defers the update to the view's queue; the text is built as ""+content, so a
		// null content shows as the word null.
		tv_content.post(new Runnable() {
			@Override
			public void run() {
				tv_content.setText(""+content);
			}
		});
	}

	public interface OnItemClickListener {
		void onClick(String text);
	}

	@Override
	public void onClick(View v) {
		if (null != mOnItemClickListener) {
			// Both buttons land here; the cast assumes each is a TextView, and the listener tells
			// them apart only by their label text.
			TextView tv_item=(TextView)v;
			mOnItemClickListener.onClick(tv_item.getText().toString());
		}
	}

	public PermissionsDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
		return this;
	}
}
