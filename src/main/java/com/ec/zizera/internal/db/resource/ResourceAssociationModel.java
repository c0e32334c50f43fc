/*
 * Plain entity for one association row, holding an item id, what that item is associated to and a
 * relative path, plus a numeric id that the DAO fills in after insert.
 */
package com.ec.zizera.internal.db.resource;

public class ResourceAssociationModel {

    /**
     * Stays null until the row is inserted, when the DAO's updateKeyAfterInsert writes the SQLite
     * row id here.
     */
    private Long id;
    private String itemId;
    private String associatedTo;
    private String relativePath;

    public ResourceAssociationModel() {
    }

    public ResourceAssociationModel(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order in which the DAO reads a cursor row.
     */
    public ResourceAssociationModel(Long id, String itemId, String associatedTo, String relativePath) {
        this.id = id;
        this.itemId = itemId;
        this.associatedTo = associatedTo;
        this.relativePath = relativePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getAssociatedTo() {
        return associatedTo;
    }

    public void setAssociatedTo(String associatedTo) {
        this.associatedTo = associatedTo;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

}
