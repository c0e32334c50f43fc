/*
 * Asks for a move to the state with the given id, optionally carrying either JSON options or a
 * StateHandler.StateConfig. Each constructor sets at most one of the two, so a receiver finds the
 * other null and must check which one was sent.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.history.StateHandler;

import org.json.JSONObject;

public class ChangeStateEvent {
	
	private String stateID;
    private JSONObject options;
    private StateHandler.StateConfig stateConfig;

    public ChangeStateEvent(String stateID) {
		super();
		this.stateID = stateID;
	}

    public ChangeStateEvent(String stateID, JSONObject options) {
        super();
        this.stateID = stateID;
        this.options = options;
    }

    public ChangeStateEvent(String stateID, StateHandler.StateConfig stateConfig) {
        super();
        this.stateID = stateID;
        this.stateConfig = stateConfig;
    }
	
	
	public String getState(){
		return stateID;
	}

    public StateHandler.StateConfig getStateConfig() {
        return stateConfig;
    }

    public JSONObject getOptions() {
        return options;
    }
}
