/*
 * Keeps at most one progress dialog open through a single shared instance. showProgressDialog
 * dismisses any open dialog, records a tag and shows a new cancellable one. The update methods
 * change its message only while it is displayed, and hideProgressDialog closes it only when the
 * tag matches. User cancellation and hiding both clear the stored state through releaseDialog.
 */
package com.lanrotor.anywhere.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanrotor.anywhere.util.ANWDebug;

public class ANWProgressDialog {

	private static final String TAG = "ANWProgressDialog";
	public static final ANWProgressDialog getInstance = new ANWProgressDialog();
	
	private boolean isDisplayed;
	private int tagToClose;
	private Context context;
	private ProgressDialog progressDialog;
	
	private ANWProgressDialog() { }
	
	public final void showProgressDialog(Context context, String progressBarLabel, int tag, DialogInterface.OnCancelListener cancelListener)
	{
		try {

			if (isDisplayed) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
					ANWDebug.log(TAG, ex);
				}
			}
			
			tagToClose = tag;
			this.progressDialog = ProgressDialog.show(context, "", progressBarLabel, true);
			this.progressDialog.setCancelable(true);
			
			this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Only the dialog currently held clears the state, so cancelling an older
					// dialog cannot wipe a newer one; the caller's listener runs either way.
					if (dialog == progressDialog)
						releaseDialog();
					if (cancelListener != null)
						cancelListener.onCancel(dialog);
				}
			});
			
			this.progressDialog.show();
			
			this.isDisplayed = true;
			this.context = context;

		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
	
	public final void updateProgressDialog(String progressBarLabel)	{
		try	{
			if (this.isDisplayed)
				this.progressDialog.setMessage(progressBarLabel);
		}
		catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
	
	public final void updateProgressDialogWithID(int progressBarLabel) {
		try {
			if (this.isDisplayed)
				this.progressDialog.setMessage(this.context.getString(progressBarLabel));
		}
		catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
	
	public final void hideProgressDialog(int tag) {
		try {
			// A different tag leaves the dialog open; hideProgressDialog(1) does not close a
			// dialog shown with tag 0.
			if(this.isDisplayed && this.tagToClose == tag) {
				// The reference is kept before releaseDialog nulls the field, then dismissed.
				ProgressDialog dialog = progressDialog;
				releaseDialog();
				dialog.dismiss();
			}
			
		} catch (Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
	
	private void releaseDialog() {
		this.isDisplayed = false;
		this.progressDialog = null;
		this.context = null;
	}
}
