/*
 * Holds one TEST_MODEL row: a string id, type and version. All three are set together by the only
 * constructor and can be changed afterwards through setters that do no checking.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.internal.data.BaseModel;

/**
 * Row of TEST_MODEL.
 */
public class TestModel extends BaseModel {

    private String id;
    private String type;
    private String version;

    public TestModel(String id, String type, String version) {
        this.id = id;
        this.type = type;
        this.version = version;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The id is the key exposed through BaseModel, so changing it points the object at a different
     * row.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
