/*
 * Carries an update for a ChangeManager model in one of two shapes: a detailed one with an id, an
 * update type and a map of item ids to update types, or a short one that holds only whether the
 * user wants to update.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.internal.version.ChangeManager;

import java.util.HashMap;

public class UpdateComponentEvent {

    private String id;
    private ChangeManager.ModelType modelName;
    private ChangeManager.UpdateType mUtype;
    /**
     * The empty-map default survives only with the short constructor. The detailed one replaces it
     * with the caller's own map reference, which may be null.
     */
    private HashMap<String, ChangeManager.UpdateType> mUpdateItems = new HashMap<String, ChangeManager.UpdateType>();
    private boolean mWantToUpdate;

    public UpdateComponentEvent(final ChangeManager.ModelType modelName, final String id, final ChangeManager.UpdateType type, HashMap<String, ChangeManager.UpdateType> updateItems) {
        this.id = id;
        this.modelName = modelName;
        this.mUtype = type;
        this.mUpdateItems = updateItems;
        this.mWantToUpdate = false;
    }

    public UpdateComponentEvent(final ChangeManager.ModelType modelName, boolean wantToUpdate) {
        this.modelName = modelName;
        this.mWantToUpdate = wantToUpdate;
    }

    public String getId() {
        return this.id;
    }

    public ChangeManager.ModelType getModelName() {
        return this.modelName;
    }

    public ChangeManager.UpdateType getUpdateType() {
        return this.mUtype;
    }

    public HashMap<String, ChangeManager.UpdateType> getUpdateItems() {
        return mUpdateItems;
    }

    /**
     * Always false for detailed events; it reflects a user choice only for events built with the
     * two-argument constructor.
     */
    public boolean getUserOption() {
        return mWantToUpdate;
    }

}
