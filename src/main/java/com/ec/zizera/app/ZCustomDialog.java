/*
 * Builds configurable alert dialogs from one layout. Callers set texts, visibility codes and
 * button listeners, then call setData, which fills in texts for the chosen DialogsType and calls
 * show(). show() creates and shows a new Dialog each time and binds the title, description,
 * feedback text and three buttons from the stored state. Every button click dismisses the Dialog
 * before running its listener, and the network and app-close types replace the confirm listener
 * with one that exits the process. setDialogueCancellable, isDialogueShowing and dismiss act on
 * the last Dialog created and do nothing until one exists.
 */
package com.ec.zizera.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZDialog;

/**
 * Holds the dialog's configuration between the setters and show(). Fields keep their values across
 * repeated shows of the same instance.
 */
public class ZCustomDialog extends ZDialog  {


    DialogsType dialogType;
    private Context mContext;
    ProgressDialog dialog;
    private String title = "";
    private String description = "";
    int orientation;
    /**
     * The Android Dialog from the latest show() or showDialog() call; null before the first.
     */
    Dialog dialogue;
    String confirmTitle = "";
    String cancelTitle = "";
    String retryTitle = "";
    /**
     * Visibility codes are View.VISIBLE, View.GONE, or -1 for invisible; see setVisibilityStatus.
     */
    int visibleTitle = View.VISIBLE;
    int visibleDescription = View.VISIBLE;
    int visibleEditBox = View.GONE;
    int visibleConfirm = View.VISIBLE;
    int visibleCancel = View.VISIBLE;
    /**
     * The retry button and the feedback text share this code, so both start hidden.
     */
    int visibleRetry = View.GONE;
    View.OnClickListener confirmButtonListener;
    View.OnClickListener cancelButtonListener;
    View.OnClickListener retryButtonListener;


    public ZCustomDialog(Context context) {
        super(context);
        this.mContext = context;

    }

    /**
     * If show() will run, title and description must not be null, because show() calls equals on
     * them. setData replaces them for several types.
     */
    public ZCustomDialog(Context context, DialogsType dialogType, String title, String description, boolean ChangeYourLocation) {

        super(context);
        this.mContext = context;
        this.title = title;
        this.description = description;
        this.dialogType = dialogType;

    }


    public void setDialogType(DialogsType dialogType) {
        this.dialogType = dialogType;

    }


    public void showDialog(String title, String message) {
        // Creates an indeterminate ProgressDialog as the current dialogue, so dismiss and the
        // cancellable setter then act on it.
        dialogue = android.app.ProgressDialog.show(mContext, title, message, true);
    }


    /**
     * Has effect only after show() or showDialog() has created the Dialog.
     */
    public void setDialogueCancellable(Boolean isCancellable) {
        if (dialogue != null) {
            dialogue.setCancelable(isCancellable);
        }
    }

    public void setTitle(String title) {
        this.title = title;

    }

    public void setDescription(String description) {
        this.description = description;

    }

    public void setTitleVisibility(int status) {
        this.visibleTitle = status;


    }

    public void setDescriptionVisibility(int status) {
        this.visibleDescription = status;
    }


    public void setEditTextVisibility(int status) {
        this.visibleEditBox = status;
    }


    public int getButtonLayOrientation() {
        return orientation;
    }

    public void setButtonLayOrientation(int layoutOrientation) {


        this.orientation = layoutOrientation;
    }


    public void setConfirmButtonText(String title) {

        this.confirmTitle = title;
    }


    public void setCancelButtonText(String title) {

        this.cancelTitle = title;
    }

    public void setRetryButtonText(String title) {

        this.retryTitle = title;
    }

    /**
     * Setting a listener also makes its button visible; call setConfirmButtonVisibility afterwards
     * to hide it again.
     */
    public void setConfirmButtonListeners(View.OnClickListener confirmButtonListener) {

        this.setConfirmButtonVisibility(View.VISIBLE);
        this.confirmButtonListener = confirmButtonListener;
    }

    public void setConfirmButtonVisibility(int visibility) {

        this.visibleConfirm = visibility;
    }


    public void setCancelButtonListeners(View.OnClickListener cancelButtonListener) {
        this.setCancelButtonVisibility(View.VISIBLE);
        this.cancelButtonListener = cancelButtonListener;
    }


    public void setCancelButtonVisibility(int visibility) {

        this.visibleCancel = visibility;
    }

    public void setRetryButtonListeners(View.OnClickListener reryButtonListener) {

        this.setRetryButtonVisibility(View.VISIBLE);
        this.retryButtonListener = reryButtonListener;
    }

    public void setRetryButtonVisibility(int visibility) {

        this.visibleRetry = visibility;
    }


    public Dialog getDialogue() {
        return dialogue;
    }


    /**
     * Returns false before any Dialog exists.
     */
    public boolean isDialogueShowing(){
        if(dialogue != null){
            return dialogue.isShowing();
        }
        return false;
    }

    public void dismiss(){
        if(dialogue != null){
            dialogue.dismiss();
        }
    }




    public void show() {
        // A new Dialog is created on every call, and it replaces the reference to any earlier one.
        dialogue = new Dialog(mContext, R.style.Theme_CustomDialog);

        dialogue.setContentView(R.layout.custom_dialogue);
        dialogue.show();
        RelativeLayout root = (RelativeLayout) dialogue.findViewById(R.id.feedback_root);


        LinearLayout textLayout = (LinearLayout) dialogue.findViewById(R.id.text_view);

        TextView title = ((TextView) textLayout.findViewById(R.id.title));
        setVisibilityStatus(title, visibleTitle);
        // An empty title hides both the title and its divider, whatever visibleTitle says.
        if (!this.title.equals("")) {
            title.setText(this.title);
        } else {
            title.setVisibility(View.GONE);
            ((LinearLayout) textLayout.findViewById(R.id.divider)).setVisibility(View.GONE);

        }
        TextView description = ((TextView) textLayout.findViewById(R.id.description));
        setVisibilityStatus(description, visibleDescription);
        if (!this.description.equals("")) {
            description.setText(this.description);
        } else {
            description.setVisibility(View.GONE);
        }
        TextView feedbackRes = ((TextView) textLayout.findViewById(R.id.feedback_res));
        // The feedback text follows the retry visibility code, so it shows only once a retry
        // listener or visibility has been set.
        setVisibilityStatus(feedbackRes, visibleRetry);
        feedbackRes.setGravity(Gravity.TOP);
        feedbackRes.requestFocus();
        // Network and app-close errors hide cancel and close the app on confirm
        if (dialogType == DialogsType.NO_NETWORK ||
                dialogType == DialogsType.NETWORK_ERROR ||
                dialogType == DialogsType.APP_CLOSE_ALERT || dialogType == DialogsType.APP_CLOSE_ACTIVITY) {
            // Stored in the field, so the cancel button stays hidden on later shows of this
            // instance even if the type changes.
            visibleCancel = View.GONE;

            // Replaces any confirm listener set by the caller. The button wrapper dismisses the
            // dialog, then this listener dismisses it again and ends the process with
            // System.exit(0).
            confirmButtonListener = new View.OnClickListener() {
                public void onClick(View v) {
                    dialogue.dismiss();
                    Logger.log("CloseApp: coming here in closing the app");
                    System.exit(0);
                    ((Activity)mContext).finishAffinity();
                }
            };
        }

        LinearLayout buttonLay = (LinearLayout) root.findViewById(R.id.button_view);
        setButtonStatus(buttonLay, R.id.action_confirm, visibleConfirm, confirmTitle, confirmButtonListener);
        setButtonStatus(buttonLay, R.id.action_cancel, visibleCancel, cancelTitle, cancelButtonListener);
        setButtonStatus(buttonLay, R.id.action_retry, visibleRetry, retryTitle, retryButtonListener);


    }


    public void setVisibilityStatus(View view, int visibility) {
        Logger.log("setVisibilityStatus:: " + visibility);

        // -1 maps to INVISIBLE. Any other value, View.INVISIBLE included, leaves the view as it
        // was.
        if (visibility == -1) {
            view.setVisibility(View.INVISIBLE);
        } else if (visibility == View.GONE) {
            view.setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonStatus(LinearLayout root, int id, int visibility, String title, final View.OnClickListener listener) {

        Button actionEvent = (Button) root.findViewById(id);
        setVisibilityStatus(actionEvent, visibility);
        // An empty title keeps the button's text from the layout.
        if (!title.equals("")) {
            actionEvent.setText(title);
        }
        // Each click dismisses the current dialogue first and then runs the caller's listener if
        // there is one, so listeners need not close the dialog themselves.
        actionEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Logger.log("setOnClickListener");
                dialogue.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }

            }
        });

    }


    public void dismissDialog() {

        // show() or showDialog() must have run first, because dialogue is used here without a null
        // check.
        dialogue.dismiss();
    }


    public void setData(){
        Logger.log("Dialog Type : "+ dialogType);
       // dialogType must be set, because switching on a null enum throws NullPointerException.
       switch(dialogType){
           case NO_NETWORK:
               // NO_NETWORK always overwrites both texts, so values passed by the caller are
               // ignored.
               title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
               description = ResourceLoader.getString("dialogue.NO_INTERNET");
               break;
           case NETWORK_ERROR:
               title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
               // A description supplied by the caller is kept. Otherwise the text depends on
               // connectivity at this moment: the unknown-error string when the network is up, the
               // no-internet string when it is down.
               if (description == null || description.length() == 0) {
                   description = ResourceLoader.getString(NetworkManager.isNetworkAvailable() ?
                           "dialogue.ZIZERA_UNKNOWN_ERROR" : "dialogue.NO_INTERNET");
               }
               break;
           case ERROR:
               title=ResourceLoader.getString("error");
               description ="Error";
               break;
           case REPOCOPY_ERROR:
               // An empty title falls back to the resource. A title equal to the key name itself,
               // ignoring case, is also replaced by the looked-up string. The description follows
               // the same two steps.
               if (title == null || title.length() == 0) {
                   title = ResourceLoader.getString("dialogue.REPO_COPY_ERROR");
               }
               Logger.log("REPOCOPY_ERROR ttile 1:" + title);
               if (title.equalsIgnoreCase("dialogue.REPO_COPY_ERROR")) {
                   title = ResourceLoader.getString("dialogue.REPO_COPY_ERROR");
               }
               Logger.log("REPOCOPY_ERROR ttile 2:" + title);
               if (description == null || description.length() == 0) {
                   description = ResourceLoader.getString("dialogue.REPO_COPY_ERROR_DESC");
               }
               Logger.log("REPOCOPY_ERROR desc 1:" + description);
               if (description.equalsIgnoreCase("dialogue.REPO_COPY_ERROR_DESC")) {
                   description = ResourceLoader.getString("dialogue.REPO_COPY_ERROR_DESC");
               }
               Logger.log("REPOCOPY_ERROR desc 2:" + description);
               break;
           case NOTIFY_UPDATE:

               title = ResourceLoader.getString("dialogue.APP_VIEWER_UPDATE_ALERT_TITLE");
               description = ResourceLoader.getString("dialogue.APP_VIEWER_UPDATE_NOTIFICATION_TEXT");
               break;
           case NOTIFY_PLAYSTORE_UPDATE:


               if (title == null || title.length() == 0) {
                   title = ResourceLoader.getString("dialogue.PLY_STORE_UPDATE_MSG_TITLE");
               }
               Logger.log("MinViewer_ ttile 1:" + title);
               // Here a title equal to its key becomes the default title, and a matching
               // description becomes the app-upgrade text rather than the lookup of its own key.
               if (title.equalsIgnoreCase("dialogue.PLY_STORE_UPDATE_MSG_TITLE")) {
                   title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
               }
               Logger.log("MinViewer_ ttile 2:" + title);
               if (description == null || description.length() == 0) {
                   description = ResourceLoader.getString("dialogue.PLY_STORE_UPDATE_MSG_DESC");
               }
               Logger.log("MinViewer_ desc 1:" + description);
               if (description.equalsIgnoreCase("dialogue.PLY_STORE_UPDATE_MSG_DESC")) {
                   description = ResourceLoader.getString("dialogue.APP_UPGRADE_NOTIFICATION_TEXT");
               }
               break;

           case NOTIFY_UPGRADE:
               title = ResourceLoader.getString("dialogue.APP_VIEWER_UPDATE_ALERT_TITLE");
               description = ResourceLoader.getString("dialogue.PLAY_STORE_UPGRADE_NOTIFICATION_TEXT");
               break;
           case LOCATION_NOT_DETECTED:
               title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
               description = ResourceLoader.getString("dialogue.LABEL_LOCATER_LOCATION_NOTDETECTED");
               break;

           // APP_INFO sets only the title and keeps the caller's description; unlisted types keep
           // both.
           case APP_INFO:
               title = ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE");
               break;
           default:
               break;
       }
        Logger.log("Show Dialog Event : "+title+"-----"+description);
        // Every path ends in show(), so calling setData displays the dialog.
        show();
    }

}
