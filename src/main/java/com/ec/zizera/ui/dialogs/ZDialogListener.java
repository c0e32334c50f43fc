package com.ec.zizera.ui.dialogs;

/**
 * Marker for an object that listens to a {@link ZDialog}. ZDialog only keeps it; it calls no
 * method on it.
 */
public interface ZDialogListener {
}
