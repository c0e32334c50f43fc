package com.ec.zizera.history;

import com.ec.zizera.internal.log.Logger;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Zizera Url Stack manager. It holds all visited/executed url entries from the
 * start of application till full exit of the application
 */
public class AppHistory {

    /**
     * The stack is static, so every caller shares one history. The two-argument getInstance can
     * replace it only before the first instance exists.
     */
    public static Stack<ZUrl> mHistoryStack = new Stack<ZUrl>();

    public static AppHistory mAppHistory;

    private AppHistory() {

    }

    /**
     * return instance of AppHistory object
     */

    public synchronized static AppHistory getInstance() {

        if (mAppHistory == null) {
            mAppHistory = new AppHistory();
        }
        return mAppHistory;
    }

    /**
     * restore an old history stack; ignored when an instance already exists
     *
     * @param appUrlStack
     *            previously saved history stack
     */

    public synchronized static AppHistory getInstance(
            Stack<ZUrl> appUrlStack, int i) {

        // A saved stack is adopted only when no instance exists yet. Afterwards the passed stack
        // is ignored and the current history is kept.
        if (mAppHistory == null) {

            mHistoryStack = appUrlStack;

            mAppHistory = new AppHistory();
        }
        return mAppHistory;
    }

    /**
     * Adds new ZUrl item into history stack
     *
     * @param zurl
     *            ZiZera Url
     */

    public void push(ZUrl zurl) {
        Logger.log("HISTORY_ trying to push url :"+zurl.getFragment()+","+zurl.getPageId()+ " , "+mHistoryStack );
        // An entry is skipped when it equals the current top (same page id, fragment and params).
        // Pushing A, A, B gives [A, B], but A, B, A gives [A, B, A].
        if (mHistoryStack.isEmpty() || !mHistoryStack.peek().equals(zurl))
            mHistoryStack.push(zurl);

    }

    /**
     * Removes the top item from the stack
     */
    public void pop() {
		// Popping an empty stack does nothing, because the EmptyStackException is swallowed.
		try {
			Logger.log("HISTORY_ removed url " + mHistoryStack.pop().getPageId());
		}catch(EmptyStackException e){
			
		} 
    }

    /**
     * Get the top item from the stack. If the top item is only a state of the
     * current activity, it is removed and the next item is returned instead.
     *
     * @return Top item from the stack, or null if the stack is empty
     */

    public ZUrl back() {
        Logger.log("HISTORY_ stack has :" + mHistoryStack);
        try {
            ZUrl zurl = mHistoryStack.peek();
            Logger.log("HISTORY_ peeked top url " + zurl+" , "+zurl.isNewActivity());
            // A new-activity entry is returned and left on the stack. A state entry is removed
            // first, and the entry below it is returned.
            if (zurl.isNewActivity())
                return zurl;
            else {
                pop();
                // If the removed state was the only entry, this peek throws, and back returns
                // null.
                ZUrl state_zurl = mHistoryStack.peek();
                Logger.log("HISTORY_ peeked item is a state so peek next state " + state_zurl);
                return state_zurl;
            }

        } catch (EmptyStackException exe) {
        }
        return null;
    }

    /**
     * Get stack size
     *
     * @return Stack size
     */
    public int size() {
        return mHistoryStack.size();
    }

    /**
     * Remove all items from the stack
     */
    public void clearHistory() {
        mHistoryStack.clear();
    }

}
