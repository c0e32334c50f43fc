/*
 * Holds one history entry: a page id, an optional fragment (the subState passed by StateHandler),
 * optional JSON params and a flag for whether it opened a new activity. Equality and hashing
 * compare page id, fragment and the params' JSON text but leave out the flag, which is how
 * AppHistory.push recognizes a repeated top entry. Custom serialization writes four values in a
 * fixed order that readObject reads back in the same order.
 */
package com.ec.zizera.history;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Url of an entry in the app history. It is defined in terms of Page Id,
 * Fragment for the Page and Parameters.
 */
public class ZUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mPageId;

	private JSONObject mParams;
	
	private String mFragment;
	
	private boolean isNewActivity;
	

	public ZUrl(boolean newActivity, String pageId) {
		this.mPageId = pageId;
		this.isNewActivity = newActivity;
	}
	
	public ZUrl(boolean newActivity, String pageId, String fragment) {
		this.mPageId = pageId;
		this.mFragment = fragment;
		this.isNewActivity = newActivity;
	}

	public ZUrl(boolean newActivity, String pageId, String fragment,
			JSONObject params) {

		this.mPageId = pageId;
		this.mFragment = fragment;
		this.mParams = params;
		this.isNewActivity = newActivity;
	}

	public boolean isNewActivity() {
		return isNewActivity;
	}
	
	public String getPageId() {
		return mPageId;
	}
	
	public String getFragment() {
		return mFragment;
	}

	public JSONObject getParams() {
		return mParams;
	}

	@Override
	public String toString() {
		return mPageId + " , "+isNewActivity+ " , " + mFragment;
	}

	@Override
	public int hashCode() {
		// Params hash by their JSON text, matching how equals compares them, so equal entries get
		// equal hashes.
		int h = mPageId != null ? mPageId.hashCode() : 0;
		h = 31 * h + (mFragment != null ? mFragment.hashCode() : 0);
		h = 31 * h + (mParams != null ? mParams.toString().hashCode() : 0);
		return h;
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof ZUrl)) return false;
		ZUrl b = (ZUrl) o;

		boolean same = true;

		same = same && (this.mPageId.equals(b.getPageId()));
		
		 // Fragment and params match when both are null or both are equal; params compare by JSON
		 // text, so the same keys serialized in a different order do not match.
		 same = same && ((b.getFragment()!=null && this.mFragment!=null
				 && b.getFragment().equals(this.mFragment)) ||
				 (b.getFragment()==null && this.mFragment==null));
		
		same = same && (b.getParams()==null && this.mParams==null ||
		                b.getParams()!=null && this.mParams!=null && 
		                b.getParams().toString().equals(this.mParams.toString()));
		
		return same;

	}

	/**
	 * Null fragment and params are written as empty strings; readObject reads the same four values
	 * in this order, so both methods must change together.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(mPageId);
		oos.writeUTF(mFragment!=null?mFragment:"");
		oos.writeBoolean(isNewActivity);
		oos.writeUTF(mParams!=null?mParams.toString():"");
	}

	/**
	 * A read failure of the stream is passed on to the caller. Params that fail
	 * to parse stay null.
	 */
	private void readObject(ObjectInputStream ois) throws IOException,
													ClassNotFoundException {		
		try {			
			mPageId = ois.readUTF();
			String str = ois.readUTF();
			// An empty string maps back to null, so a fragment that was an empty string before
			// writing comes back as null.
			if(!str.equals("")) mFragment = str;
			
			this.isNewActivity = ois.readBoolean();
			
			String paramStr = ois.readUTF();			
			if(!paramStr.equals("")) {
				try {
					mParams = new JSONObject(paramStr);
				} catch (JSONException e) {
				
				}
			}
		
		} catch (IOException e) {
			// Only stream failures reach the caller; any other exception is swallowed, leaving the
			// fields read so far.
			throw e;
		} catch (Exception e) {		
			
		}		
	}
}
