package com.quavidor.shakti.custom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * This class is for displaying progress dialog(spinner)
 */
public class CustomProgressDialog extends View {

	private Dialog mDialog;
	private TextView mTextView;
	private AnimationDrawable mAnimation;
	private String mTitleText;
	private boolean mIsFullScreen = true;
	/**
	 * Fixed at false, so every isCustomDialog() branch takes the ProgressDialog path and the
	 * custom dialog, text view and animation are not touched.
	 */
	private static final boolean USE_CUSTOM_DIALOG = false;
	private android.app.ProgressDialog mProgressDialog;

	Context mContext;

	public CustomProgressDialog(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		createDialog();
	}

	/**
	 * This constructor accepts the current application Context
	 * @param context
	 */
	public CustomProgressDialog(Context context) {
		super(context);
		// Only the XML-inflation constructors leave mIsFullScreen at its default of true.
		this.mIsFullScreen = false;
		this.mContext = context;
		createDialog();
	}

	public CustomProgressDialog(Context context, boolean cancelable) {
		super(context);
		this.mIsFullScreen = false;
		this.mContext = context;
		createDialog(cancelable);
	}
	
	/**
	 * Constructor that is used to inflate a view from an XML file
	 * @param context The current context for the view
	 * @param attrs The attributes of the XML tag
	 */
	public CustomProgressDialog(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private boolean isCustomDialog() {
		return USE_CUSTOM_DIALOG;
	}

	private void createDialog() {
		mProgressDialog = new android.app.ProgressDialog(mContext);
		// Window features must be requested before the dialog's content is set, so this comes
		// straight after construction and before any show().
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back press closes the dialog, but a touch outside does not, so a stray tap cannot drop
		// the spinner.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	private void createDialog(boolean cancelable) {
		mProgressDialog = new android.app.ProgressDialog(mContext);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One flag drives both back-press and touch-outside cancelling, so a non-cancelable dialog
		// ignores both.
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setCanceledOnTouchOutside(cancelable);
	}

	private void setDialogMessage(String message) {
		if (isCustomDialog()) {
			if (!TextUtils.isEmpty(message)) {
				mTextView.setText(message);
				mTextView.setVisibility(View.VISIBLE);
			}
		} else {
			// Unlike the custom branch, an empty or null message is passed through and clears the
			// text.
			mProgressDialog.setMessage(message);
		}
	}
	
	private void setDialogMessage(SpannableStringBuilder message) {
		if (isCustomDialog()) {
			if (!TextUtils.isEmpty(message)) {
				mTextView.setText(message);
				mTextView.setVisibility(View.VISIBLE);
			}
		} else {
			mProgressDialog.setMessage(message);
		}
	}

	/**
	 * This method is used to show the dialog with the specified message
	 * @param messageString
	 */
	public void showDialog(String messageString) {
		// The message is applied before the show check, so calling again while showing just
		// updates the text.
		setDialogMessage(messageString);
		if(isCustomDialog()){
			if (!mDialog.isShowing() ) {
				mDialog.show();
		      mAnimation.start();
			}
		}else{
			// Skips show() when already visible, so repeated calls do not stack dialogs.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			} 
		}
	}
	
	/**
	 * This method is used to show the dialog with the specified message
	 * @param messageString
	 */
	public void showDialog(SpannableStringBuilder messageString) {
		setDialogMessage(messageString);
		if(isCustomDialog()){
			if (!mDialog.isShowing() ) {
				mDialog.show();
		      mAnimation.start();
			}
		}else{
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			} 
		}
	}

	/**
	 * This method is used to show the dialog without message
	 */
	public void showDialog() { 
			if(isCustomDialog()){
				if (!mDialog.isShowing() ) {
					mDialog.show();
			      mAnimation.start();
				}
			}else{
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
				}
		}
	}
	
	public boolean isShowing(){
		if(isCustomDialog()){
			return mDialog.isShowing();
		}else{
			return mProgressDialog.isShowing();
		}
	}
	
	public void show() {
		if(isCustomDialog()){
			if (!mDialog.isShowing() ) {
				mDialog.show();
		      mAnimation.start();
			}
		}else{
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * This method is used to close the showing dialog
	 */
	public void dismissDialog() {
		if (isCustomDialog()) {
			if (mDialog != null && mDialog.isShowing()) {
				mAnimation.stop();
				mDialog.dismiss();
			}
		} else {
			// Calling this when nothing is showing does nothing.
			if (mProgressDialog != null
					&& mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * This method is used to close the showing dialog
	 */
	public void cancel() {
		// Unlike dismissDialog(), this cancels the dialog, so any cancel listener on it also
		// fires.
		if (isCustomDialog()) {
			if (mDialog != null && mDialog.isShowing()) {
				// Stops the animation only when it is running, which keeps a second cancel from
				// acting on it.
				if(mAnimation != null && mAnimation.isRunning()){
					mAnimation.stop();
				}
				mDialog.cancel();
			}
		} else {
			if (mProgressDialog != null
					&& mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
	}
}
