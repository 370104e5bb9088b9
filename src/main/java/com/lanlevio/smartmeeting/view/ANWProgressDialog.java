/*
 * Keeps one shared progress dialog for the whole app: showing a new one dismisses any dialog still
 * displayed, and a caller-chosen tag decides which hideProgressDialog call may close it. The
 * current dialog and its context live in the singleton's fields and are cleared when it is hidden
 * or dismissed.
 */
package com.lanlevio.smartmeeting.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanlevio.smartmeeting.util.ANWDebug;

public class ANWProgressDialog {
	private static final String TAG = "ANWProgressDialog";

	public static final ANWProgressDialog getInstance = new ANWProgressDialog();

	private boolean isDisplayed;

	/**
	 * Only hideProgressDialog with this same tag closes the dialog; a different tag leaves it
	 * showing.
	 */
	private int tagToClose;

	private ProgressDialog progressDialog;

	/**
	 * Kept so updateProgressDialogWithID can resolve string IDs; cleared together with the dialog.
	 */
	private Context context;

	// ==========================================================================
	//
	// Constructor
	//
	// ==========================================================================

	private ANWProgressDialog() {
	}

	// ==========================================================================
	//
	// Publics
	//
	// ==========================================================================

	public final void showProgressDialog(final Context context, final String message, final int tagToClose, final DialogInterface.OnCancelListener cancelListener) {
		try {
			if (this.isDisplayed) {
				this.isDisplayed = false;
				try {
					this.progressDialog.dismiss();
				} catch (final Exception ex) {
					ANWDebug.log(TAG, ex);
				}
			}
			this.tagToClose = tagToClose;
			this.progressDialog = ProgressDialog.show(context, "", message, true);
			this.progressDialog.setCancelable(true);
			if (cancelListener != null) {
				this.progressDialog.setOnCancelListener(cancelListener);
			}
			// The dismiss listener compares against this captured dialog, so the late dismissal of
			// an older dialog does not clear the state of the one shown after it.
			final ProgressDialog shownDialog = this.progressDialog;
			this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialog) {
					if (progressDialog == shownDialog) {
						isDisplayed = false;
						progressDialog = null;
						ANWProgressDialog.this.context = null;
					}
				}
			});
			this.progressDialog.show();
			this.isDisplayed = true;
			this.context = context;
		} catch (final Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	public final void updateProgressDialog(final String message) {
		try {
			if (this.isDisplayed) {
				this.progressDialog.setMessage(message);
			}
		} catch (final Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}

	public final void updateProgressDialogWithID(final int messageID) {
		try {
			if (this.isDisplayed) {
				// Relies on the context stored by showProgressDialog, which is only set while a
				// dialog is displayed.
				this.progressDialog.setMessage(context.getString(messageID));
			}
		} catch (final Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
	
	public final void hideProgressDialog(final int tagToClose) {
		try {
			// Fields are cleared before dismiss, so the dismiss listener finds progressDialog no
			// longer equal to its dialog and does nothing.
			if (this.tagToClose == tagToClose) {
				final ProgressDialog dialog = this.progressDialog;
				this.isDisplayed = false;
				this.progressDialog = null;
				this.context = null;
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		} catch (final Exception ex) {
			ANWDebug.log(TAG, ex);
		}
	}
}
