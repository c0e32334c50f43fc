package com.ec.zizera.internal.data;

/**
 * Base of the entities stored through ZDbHandler. The id is the primary key the handler looks
 * rows up by.
 */
public abstract class BaseModel {

    public abstract String getId();

}
