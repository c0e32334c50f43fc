package com.ec.zizera.internal.db;

/**
 * This class contains basic properties on the database object.
 */

public class BaseDbObject {

	// unique id to set primary key for the database
	public Integer id;
	
	/**
	 * Method to get the primary key for the object
	 */
	public int getId() {
		// This unboxes id, so id must be set before the call.
		return this.id;
	}
	
	/**
	 * Method to set id as a primary key
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}	
	
}
