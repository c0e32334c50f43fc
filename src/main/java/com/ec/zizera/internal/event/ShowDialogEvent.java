/*
 * Describes a dialog to show: its DialogsType, either a title and description or a
 * ChangeManager.ModelType, and up to three click listeners for the confirm, cancel and retry
 * buttons, set after construction. Each constructor fills only its own fields, so the rest stay
 * null. The getters return whatever was set, with no defaults.
 */
package com.ec.zizera.internal.event;

import android.view.View;

import com.ec.zizera.internal.version.ChangeManager;
import com.ec.zizera.ui.dialogs.DialogsType;

public class ShowDialogEvent {
    private DialogsType mDtype;
    private ChangeManager.ModelType model;
    String title;
    String description;

    public void setConfirmButtonListener(View.OnClickListener confirmButtonListener) {
        this.confirmButtonListener = confirmButtonListener;
    }

    /**
     * Each listener stays null until its setter is called, so code that shows the dialog has to
     * handle a missing button handler.
     */
    View.OnClickListener confirmButtonListener;

    public View.OnClickListener getCancelButtonListener() {
        return cancelButtonListener;
    }

    public void setCancelButtonListener(View.OnClickListener cancelButtonListener) {
        this.cancelButtonListener = cancelButtonListener;
    }

    View.OnClickListener cancelButtonListener;

    public View.OnClickListener getRetryButtonListener() {
        return retryButtonListener;
    }

    public void setRetryButtonListener(View.OnClickListener retryButtonListener) {
        this.retryButtonListener = retryButtonListener;
    }

    View.OnClickListener retryButtonListener;

    public View.OnClickListener getConfirmButtonListener() {
        return confirmButtonListener;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Text-based dialog: model stays null.
     */
    public ShowDialogEvent(final DialogsType dtype, final String title, final String description) {

        this.title = title;
        this.description = description;
        mDtype = dtype;
    }

    /**
     * Model-based dialog: title and description stay null.
     */
    public ShowDialogEvent(final ChangeManager.ModelType model, final DialogsType dtype) {

        mDtype = dtype;
        this.model = model;
    }

    /**
     * Type-only dialog. Setting model to null explicitly matches the field's default.
     */
    public ShowDialogEvent(final DialogsType dtype) {
        mDtype = dtype;
        this.model = null;
    }

    public DialogsType getDtype() {
        return mDtype;
    }

    public ChangeManager.ModelType getModel() {
        return this.model;
    }

}
