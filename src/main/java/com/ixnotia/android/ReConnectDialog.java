/*
 * A full-width, centred single-button notice shared through getInstance, dimmed more strongly
 * behind it than the two-button permissions popup. Text goes in with setContent once the dialog
 * has been shown, since tv_content is looked up in onCreate; a tap on the confirm button reports
 * its label through OnItemClickListener.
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

public class ReConnectDialog extends Dialog implements View.OnClickListener{
	/**
	 * Static holder of the last dialog and so of its Context, replaced when getInstance gets
	 * another Context.
	 */
	private static ReConnectDialog mInstance;
	public View mDialogView;
	public OnItemClickListener mOnItemClickListener;
	private TextView tv_content;
	/**
	 * Keeps the dialog of the last Context passed; another Context (e.g. a recreated activity) gets a
	 * new dialog on its own window.
	 */
	public static synchronized  ReConnectDialog getInstance(Context context) {
		// Dialog wraps the Context in a ContextThemeWrapper because a theme id is always passed,
		// so the base Context is the one the caller gave.
		if (mInstance == null || ((ContextWrapper) mInstance.getContext()).getBaseContext() != context) {
			mInstance = new ReConnectDialog(context);
		}
		return mInstance;
	}

	public ReConnectDialog(Context context) {
		this(context, 0);
	}

	public ReConnectDialog(Context context, int themeResId) {
		super(context, R.style.alert_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reconnect_dialog);
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		getWindow().setDimAmount(0.8f);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		// 确认按钮
		mDialogView.findViewById(R.id.tv_commit).setOnClickListener(this);
		tv_content = mDialogView.findViewById(R.id.tv_content);

	}

	@Override
	protected void onStart() {
	}

	/**
	 * Back presses and outside taps call cancel(), which does nothing here, so the notice stays up
	 * until dismiss() is called.
	 */
	@Override
	public void cancel() {
	}

	public void setContent(String content) {

		tv_content.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the view's queue; a null content shows as "null" because of the string
				// concatenation.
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
			// Only the confirm button is wired to this handler, so the text passed on is always
			// its label.
			TextView tv_item=(TextView)v;
			mOnItemClickListener.onClick(tv_item.getText().toString());
		}
	}

	public ReConnectDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
		return this;
	}
}
