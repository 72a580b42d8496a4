package com.veldavo.yildiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper
{
	/**
	 * Helper function for creating a non-cancelable progress dialog.
	 * 
	 * @param context  referans context
	 * @param messId   message resource id
	 * @param titleId  title resource id
	 * 
	 * @return the created dialog
	 */
	@SuppressWarnings("deprecation")
	public static ProgressDialog createProgressDialog(Context context, int messId, int titleId)
	{
		// This only builds the dialog and never shows it. The caller must call show() and later
		// dismiss it.
		ProgressDialog progressDialog_  = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog_.setTitle(context.getText(titleId));
		progressDialog_.setMessage(context.getText(messId));
		// The back key cannot dismiss it, so the caller must dismiss it when the work ends.
		progressDialog_.setCancelable(false);
		return progressDialog_;
	}
	
	/**
	 * Helper function for showing an error dialog with modal.
	 * 
	 * @param context
	 * @param errorMessage
	 * 
	 * @return the shown dialog
	 */
	public static AlertDialog showErrorDialog(Context context, String errorMessage)
	{
		AlertDialog.Builder errorDialogBuilder_ = new AlertDialog.Builder(context);
		errorDialogBuilder_.setTitle(R.string.strErrorTitle);
		errorDialogBuilder_.setMessage(errorMessage);
		errorDialogBuilder_.setIcon(android.R.drawable.ic_dialog_alert);
		errorDialogBuilder_.setPositiveButton(R.string.OKButton, null);
		AlertDialog mErrorDialog = errorDialogBuilder_.create();
		// The dialog can only be closed with the OK button, whose null listener just closes it.
		mErrorDialog.setCancelable(false);
		try
		{
			// If show() throws, the exception is swallowed and the dialog is still returned.
			mErrorDialog.show();
		}
		catch (Exception exc)
		{
			// don't process any exception

		}
		return mErrorDialog;
	}
}
