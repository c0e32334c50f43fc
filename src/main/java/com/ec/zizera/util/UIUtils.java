/*
 * View helpers for right-to-left layout, soft keyboard control, dialog sizing and toasts.
 * Right-to-left is done three ways: swapping alignment rules in a RelativeLayout, reversing the
 * children of a LinearLayout, or walking a view tree with setToRTL. The tree walk moves each
 * laid-out child to its mirrored horizontal position and defers children that are not laid out
 * yet.
 */
package com.ec.zizera.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.Random;

public class UIUtils {

    /**
     * Converts dp to pixels with the context's display metrics, e.g. 16 dp at scale 2.0 gives
     * 32.0.
     */
    public static float toPix(int dp, Context mContext) {
        Resources r = mContext.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Casts each child's params to RelativeLayout.LayoutParams, so every child must carry them.
     * Parent-left and parent-right alignment are swapped, and an ALIGN_RIGHT anchor becomes
     * ALIGN_LEFT to the same view.
     */
    public static void setAsRTLView(RelativeLayout layout) {
        for (int j = 0; j < layout.getChildCount(); j++) {
            View v = layout.getChildAt(j);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if (params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) {
                // A rule value of 0 removes the rule.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            // The rules array holds the anchor view id, or 0 when the rule is unset.
            int alignRightAnchor = params.getRules()[RelativeLayout.ALIGN_RIGHT];
            if (alignRightAnchor != 0) {
                params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_LEFT, alignRightAnchor);
            }
            // Reassigning the params makes the layout pick up the changed rules.
            v.setLayoutParams(params);
        }
    }

    /**
     * Recurses depth-first into child groups that have children, then mirrors each child within
     * its own parent. A child whose left and right are both 0 is treated as not laid out and is
     * mirrored from a one-time global layout listener.
     */
    public static void setToRTL(final ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = viewGroup.getChildAt(i);
            Logger.log("UIUtils::setToRTL::getClass:" + String.valueOf(child.getClass()));
            boolean instanceOf = child instanceof ViewGroup;
            Logger.log("UIUtils::setToRTL::instanceof:" + instanceOf);
            if (instanceOf) {
                if (((ViewGroup) child).getChildCount() >= 1) {
                    setToRTL((ViewGroup) child);
                }
            }
            // not laid out yet: mirror once the layout pass has run
            if (child.getLeft() == 0 && child.getRight() == 0) {
                ViewTreeObserver vto = child.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(16)
                    @Override
                    public void onGlobalLayout() {
                        doMirrorView(viewGroup, child);
                        // Removing the listener after its first run keeps the mirror from being
                        // reapplied on every later layout; the older method name is used below API
                        // 16.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            child.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else {
                doMirrorView(viewGroup, child);
            }
        }
    }


    /**
     * Reflects the child across the parent's width: with a parent width of 1000, a left of 100 and
     * a width of 200, the new right is 900 and the new left is 700.
     */
    private static void doMirrorView(ViewGroup parentView, final View child) {
        Logger.log("UIUtils::doMirrorView:" + String.valueOf(child.getClass()));
        int parentWidth = parentView.getWidth();
        int childLeft = child.getLeft();
        int childRight = child.getRight();

        final int newChildRight = parentWidth - childLeft;
        final int newChildLeft = newChildRight - child.getWidth();

        // Before Honeycomb the bounds are set directly. Later versions add a listener that
        // reapplies the bounds after each layout pass, since a normal pass would put the child
        // back; the listener stays attached for later passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            child.layout(newChildLeft, child.getTop(), newChildRight, child.getBottom());
            child.forceLayout();
        } else {
            child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    child.setLeft(newChildLeft);
                    child.setRight(newChildRight);
                }
            });
            child.requestLayout();
        }


        // Text views also get right gravity, so their text lines up with the mirrored position.
        if (child instanceof TextView) {
            TextView childTextView = (TextView) child;
            Logger.log("UIUtils::doMirrorView 1");

            childTextView.setGravity(Gravity.RIGHT);
        }
    }

    public static void setAsRTLView(LinearLayout layout) {
        // Children are collected first because removeAllViews empties the layout; re-adding them
        // last-to-first turns A, B, C into C, B, A.
        ArrayList<View> viewArr = new ArrayList<>();
        for (int j = 0; j < layout.getChildCount(); j++) {
            View v = layout.getChildAt(j);
            viewArr.add(v);
        }
        layout.removeAllViews();
        // re-add the children in reverse order
        for (int k = viewArr.size() - 1; k >= 0; k--) {
            View v = viewArr.get(k);
            setRTLParam(v);
            layout.addView(v);
        }
    }

    public static void setRTLParam(View v) {

        // Only TextView and its subclasses are changed; other views are left as they are.
        if (v instanceof TextView) {
            TextView childView = (TextView) v;
            childView.setGravity(Gravity.RIGHT);
        }
    }


    public static void showKeypad(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles only when no hardware keyboard is exposed, so an open physical keyboard
        // suppresses the soft one.
        if (context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Shows the soft keyboard and focuses the given EditText.
     *
     * @param editText
     * @param context
     */
    public static void showKeypad(final Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focuses first so the shown keyboard attaches to this field.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the soft keyboard of the given EditText's window.
     *
     * @param editText
     * @param context
     */
    public static void hideKeypad(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard.
     *
     * @param context
     */
    public static void hideKeypad(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of ZizeraApplication's current activity, not of the passed
        // context.
        imm.hideSoftInputFromWindow(ZizeraApplication.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public static int randomColor() {
        Random rnd = new Random();
        // nextInt(255) yields 0 to 254 per channel, and the alpha is fully opaque.
        return Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
    }

    public static int getScreenWidth(Context context) {
        // Returns the width in pixels from the current display metrics, which follows the current
        // orientation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        return screenWidth;
    }

    public static void sizeDialog(Window window, Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the window's current attributes so only the width changes; height and other
        // settings are kept.
        params.copyFrom(window.getAttributes());
        params.width = getScreenWidth(context);
        window.setAttributes(params);
    }

    public static void doToast(final Context mContext, final String msg) {
        // Posts to the main looper so this can be called from any thread; the toast appears when
        // the main thread runs it.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
