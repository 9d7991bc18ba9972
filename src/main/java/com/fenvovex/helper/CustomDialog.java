package com.fenvovex.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovex.R;
import com.fenvovex.listener.OnAlertDialog;
import com.fenvovex.listener.OnDialogButtonClick;

/**
 * Wraps an AlertDialog with a custom title bar and content layout. Every constructor builds the
 * dialog at once, so any field read while building must already be set by then.
 */
public class CustomDialog {

	// declaration
	public OnAlertDialog delegate = null;
	public OnDialogButtonClick clickable = null;
	private Activity activity;
	private AlertDialog alertDialog;
	private ImageButton btnClose;
	private View view;
	private Resources res;
	private AlertDialogEnum style;
	private String strTitle, strContent;
	private int intIcon, intLayout, idMessage;
	private boolean autoclose;
	private boolean showFolder, showClose, showAlert, showReceipt;
	
	public CustomDialog(Activity activity, int idMessage, String title, int layout) {
		
		// build custom dialog
		buildDialog(activity, idMessage, title, R.drawable.ic_info_white, layout, AlertDialogEnum.STYLE_OK_ONLY);
	}
	public CustomDialog(Activity activity, int idMessage, String title, int icon, int layout, AlertDialogEnum style) {
		
		// build custom dialog
		buildDialog(activity, idMessage, title, icon, layout, style);
	}
	public CustomDialog(Activity activity, int idMessage, String title, int layout, AlertDialogEnum style) {
		
		// build custom dialog
		buildDialog(activity, idMessage, title, R.drawable.ic_info_white, layout, style);
	}
	/**
	 * Loading dialog: it uses dialog_progress with the content text and adds no buttons. It is not
	 * cancelable and has no close button, so only dismiss() or hide() from code closes it.
	 * autoclose is set after building, which still works because button listeners read it at click
	 * time.
	 */
	public CustomDialog(Activity activity, int idMessage, String title, String content) {
		
		// build loading dialog
		buildDialog(activity, idMessage, title, content, R.drawable.ic_info_white, R.layout.dialog_progress, AlertDialogEnum.STYLE_NO_BUTTON);
		this.autoclose = true;
	}
	
	public int getIdMessage() {
		return idMessage;
	}
	/**
	 * The id is read at click time, so a new value applies to later callbacks of this same dialog.
	 */
	public void setIdMessage(int idMessage) {
		this.idMessage = idMessage;
	}
	
	/**
	 * res must be stored before createDialogBox runs, because the button captions are read from it
	 * while building.
	 */
	private void buildDialog(Activity activity, int idMessage, String title, String content, int icon, int layout, AlertDialogEnum style) {
		
		// store dialog settings
		this.activity = activity;
		this.strTitle = title;
		this.intIcon = icon;
		this.intLayout = layout;
		this.idMessage = idMessage;
		this.style = style;
		this.res = activity.getResources();
		
		// to show content
		this.strContent = content;
		
		// create dialog
		createDialogBox();
	}
	/**
	 * Content defaults to an empty string, so setText on the description never receives null.
	 */
	private void buildDialog(Activity activity, int idMessage, String title, int icon, int layout, AlertDialogEnum style) {
		
		// set default content for description
		String strContent = "";
		
		// create dialog
		this.buildDialog(activity, idMessage, title, strContent, icon, layout, style);
	}
	public void showProgress() {
		
		// show dialog to user
		alertDialog.show();
	}
	
	@SuppressLint("InflateParams")
	private AlertDialog.Builder alertDialogBuilder() {
		
		// dialog builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		
		// custom dialog
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		// create top bar dialog
		View titleBarView = inflater.inflate(R.layout.dialog_bar, null);
		// Inflated without a parent because the dialog window does not exist yet. This is the view
		// the dialog shows for its whole life.
		view = inflater.inflate(intLayout, null);
		
		// get widget
		btnClose = (ImageButton)titleBarView.findViewById(R.id.btnClose);
		
		// show close button or not
		if(style == AlertDialogEnum.STYLE_NO_BUTTON) {
			showClose = false;
		}
		
		// buildDialog runs inside the constructor, before any setter can be called, so showClose is
		// still false here. The close button therefore starts hidden, and setShowClose(true) after
		// construction is what reveals it.
		if(isShowClose()) {
			btnClose.setVisibility(View.VISIBLE);
		} else {
			btnClose.setVisibility(View.GONE);
		}
		
		// get title bar widgets
		RelativeLayout relTitleBar = (RelativeLayout)titleBarView.findViewById(R.id.relTitleBar);
		TextView txtTitle = (TextView)titleBarView.findViewById(R.id.txtTitle);
		ImageView imgIcon = (ImageView)titleBarView.findViewById(R.id.imgIcon);
		
		// set description content layout
		if(intLayout == R.layout.dialog_progress) {
			
			// set description text
			TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);
			// Only the progress layout is expected to hold txtDescription, so other layouts need
			// not define it.
			txtDescription.setText(strContent);
		
		}
		
		// set icon and title
		imgIcon.setImageResource(intIcon);
		txtTitle.setText(strTitle);
		
		// set onclick listener
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			// The listener receives BUTTON_CANCEL before cancel() runs, while the dialog is still
			// showing.
			@Override
			public void onClick(View arg0) {
				
				// return cancel to listener
				setAlertReturn(AlertDialogEnum.BUTTON_CANCEL);
				
				// dialog close
				alertDialog.cancel();
			}
		});
		
		// generate title view
		alertDialogBuilder
			.setCustomTitle(titleBarView)
			.setCancelable(false)
			.setView(view);
		
		// set list of button to display
		switch (style) {
		
			case STYLE_OK_ONLY :
				
				// set message to ok button
				alertDialogBuilder.setNeutralButton(res.getString(R.string.caption_ok), new DialogInterface.OnClickListener() {
					// With autoclose on, the click closes the dialog without notifying the
					// delegate. With it off, the delegate receives BUTTON_OK.
					public void onClick(DialogInterface dialog, int id) {

						// check is for closing dialog or just return value
						if(isAutoclose()) {
							dialog.dismiss();
						} else {
							setAlertReturn(AlertDialogEnum.BUTTON_OK);
						}
					}
				});
				break;
				
			case STYLE_CANCEL_ONLY :
				
				// set message to cancel button
				alertDialogBuilder.setNeutralButton(res.getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
					// Same rule as the OK-only case, with BUTTON_CANCEL as the reported value.
					public void onClick(DialogInterface dialog, int id) {

						// check is for closing dialog or just return value
						if(isAutoclose()) {
							dialog.dismiss();
						} else {
							setAlertReturn(AlertDialogEnum.BUTTON_CANCEL);
						}
					}
				});
				break;
			
			case STYLE_OK_CANCEL :
				
				// set message to ok cancel button
				alertDialogBuilder
					.setPositiveButton(res.getString(R.string.caption_ok), new DialogInterface.OnClickListener() {
						// Buttons added through the builder close the dialog on their own after
						// this listener returns, so no dismiss call is needed.
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_OK);
						}
					})
					.setNeutralButton(res.getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_CANCEL);
						}
					});
				
				break;
				
			case STYLE_YES_NO :
				
				// set message to yes no button
				alertDialogBuilder
					.setPositiveButton(res.getString(R.string.caption_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_YES);
						}
					})
					.setNeutralButton(res.getString(R.string.caption_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_NO);
						}
					});
				break;
				
			case STYLE_YES_NO_CANCEL :
				
				// set message to yes no cancel button
				alertDialogBuilder
					.setPositiveButton(res.getString(R.string.caption_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_YES);
						}
					})
					.setNegativeButton(res.getString(R.string.caption_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_NO);
						}
					})
					.setNeutralButton(res.getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_CANCEL);
						}
					});
				
				break;
				
			case STYLE_ABORT_RETRY_IGNORE :
				
				// set message to abort retry ignore button
				alertDialogBuilder
					.setPositiveButton(res.getString(R.string.caption_abort), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_ABORT);
						}
					})
					.setNegativeButton(res.getString(R.string.caption_retry), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_RETRY);
						}
					})
					.setNeutralButton(res.getString(R.string.caption_ignore), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_IGNORE);
						}
					});
					
				break;
				
			case STYLE_DELETE_EDIT_CANCEL :
				
				// set message to delete edit cancel button
				alertDialogBuilder
					.setNegativeButton(res.getString(R.string.caption_delete), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_DELETE);
						}
					})
					.setPositiveButton(res.getString(R.string.caption_edit), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_EDIT);
						}
					})
					.setNeutralButton(res.getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_CANCEL);
						}
					});
				
				break;
				
			case STYLE_RETRY_CANCEL :
				
				// set message to retry cancel button
				alertDialogBuilder
					.setPositiveButton(res.getString(R.string.caption_retry), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_RETRY);
						}
					})
					.setNeutralButton(res.getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_CANCEL);
						}
					});
				
				break;
				
			case STYLE_SAVE_CANCEL :
				
				// set message to save cancel button
				alertDialogBuilder
					.setPositiveButton(res.getString(R.string.caption_save), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_SAVE);
						}
					})
					.setNeutralButton(res.getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// set on click listener
							setAlertReturn(AlertDialogEnum.BUTTON_CANCEL);
						}
					});
				
				break;
				
			// STYLE_NO_BUTTON and any other unlisted style end up here and add no buttons.
			default :
				break;
		}
		
		return alertDialogBuilder;
	}
	private void createDialogBox() {
		alertDialog = alertDialogBuilder().create();
	}
	public void show() {
		alertDialog.show();
	}
	public void dismiss() {
		alertDialog.dismiss();
	}
	public void hide() {
		alertDialog.hide();
	}
	/**
	 * Callbacks carry idMessage so one listener can tell several dialogs apart. With no delegate
	 * set, the click is not reported anywhere.
	 */
	public void setAlertReturn(AlertDialogEnum selectedButton) {
		
		// send click to returner
		if(delegate != null) {
			delegate.onReturnAlert(idMessage, selectedButton);
		}
	}
	public View getView() {
		return view;
	}
	/**
	 * This only replaces the stored reference; the dialog keeps the view that was inflated at
	 * build time.
	 */
	public void setView(View view) {
		this.view = view;
	}	
	public boolean isShowing() {
		return alertDialog.isShowing();
	}
	public boolean isAutoclose() {
		return autoclose;
	}
	public void setAutoclose(boolean autoclose) {
		this.autoclose = autoclose;
	}
	public String getStrContent() {
		return strContent;
	}
	/**
	 * The text was applied at build time, so changing it here does not update the dialog that was
	 * already built.
	 */
	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}	
	public boolean isShowFolder() {
		return showFolder;
	}
	public void setShowFolder(boolean showFolder) {
		this.showFolder = showFolder;
	}
	public boolean isShowClose() {
		return showClose;
	}
	/**
	 * This also updates the button at once, since btnClose exists as soon as the constructor has
	 * run.
	 */
	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
		if(btnClose != null) {
			if(showClose) {
				btnClose.setVisibility(View.VISIBLE);
			} else {
				btnClose.setVisibility(View.GONE);
			}
		}
	}
	
}
