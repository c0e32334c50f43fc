/*
 * Plays view animations and activity-switch animations from the app's anim resources. The static
 * slide methods load one resource and start it on a view. The instance methods pick an enter and
 * exit resource pair from a transition name (fade, or slide, slideIn and slideOut) and pass it to
 * overridePendingTransition. animateEnter and animateExit send a name to the matching pair and
 * swallow any exception.
 */
package com.ec.zizera.animation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.ec.zizera.R;
import com.ec.zizera.internal.configuration.AppConfig;

/**
 * This Util class provides functions to handle sdk application animations and transitions.
 */
public class ZAnimationUtil {
    public static void slideInFromLeft(Context context, View v) {
        runSimpleAnimation(context, v, R.anim.slide_from_left);
    }

    public static void slideOutToLeft(Context context, View v) {
        runSimpleAnimation(context, v, R.anim.slide_to_left);
    }

    public static void slideInFromRight(Context context, View v) {
        runSimpleAnimation(context, v, R.anim.slide_from_right);
    }

    public static void slideOutToRight(Context context, View v) {
        runSimpleAnimation(context, v, R.anim.slide_to_right);
    }

    /**
     * Loads a fresh Animation on each call and starts it on the view at once.
     */
    private static void runSimpleAnimation(Context context, View v, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        v.startAnimation(animation);
    }

    /**
     * Starts Slide right animation transition
     *
     * @param transition_name
     * @param activity
     */
    public void slideTransitionEnter(String transition_name, Activity activity) {
        // overridePendingTransition takes the incoming activity's animation first and the outgoing
        // one second. It only has an effect when called right after startActivity or finish. Here
        // slide and slideIn use slide_from_right for the incoming activity and slide_to_left for
        // the outgoing one; slideOut swaps the two.
        if (transition_name.equalsIgnoreCase(TransitionType.SLIDE.getName()) || transition_name.equalsIgnoreCase(TransitionType.SLIDE_IN.getName())) {
            activity.overridePendingTransition(
                    R.anim.slide_from_right,
                    R.anim.slide_to_left
            );
        } else if (transition_name.equalsIgnoreCase(TransitionType.SLIDE_OUT.getName())) {
            activity.overridePendingTransition(
                    R.anim.slide_to_left,
                    R.anim.slide_from_right
            );
        }
    }


    public void slideTransitionExit(String transition_name, Activity activity) {
        // Uses the enter pairs swapped: slide and slideIn pass slide_to_left for the incoming
        // activity and slide_from_right for the outgoing one, and slideOut reverses that.
        if (transition_name.equalsIgnoreCase(TransitionType.SLIDE.getName()) || transition_name.equalsIgnoreCase(TransitionType.SLIDE_IN.getName()))
            activity.overridePendingTransition(
                    R.anim.slide_to_left,
                    R.anim.slide_from_right
            );
        else if (transition_name.equalsIgnoreCase(TransitionType.SLIDE_OUT.getName())) {
            activity.overridePendingTransition(
                    R.anim.slide_from_right,
                    R.anim.slide_to_left
            );
        }
    }


    public void fadeTransitionEnter(Activity activity) {
        activity.overridePendingTransition(
                R.anim.fadein,
                R.anim.fadeout
        );
    }


    /**
     * Swaps the enter pair: the incoming activity gets fadeout and the outgoing one gets fadein.
     */
    public void fadeTransitionExit(Activity activity) {
        activity.overridePendingTransition(
                R.anim.fadeout,
                R.anim.fadein
        );
    }


    public void animateEnter(String transition_name, Activity activity) {
        try {
            // Names other than fade and the three slide names, such as explode or none, leave the
            // pending transition unchanged.
            if (transition_name.equalsIgnoreCase(TransitionType.FADE.getName()))
                fadeTransitionEnter(activity);
            else if (transition_name.equalsIgnoreCase(TransitionType.SLIDE.getName()) ||
                    transition_name.equalsIgnoreCase(TransitionType.SLIDE_IN.getName()) ||
                    transition_name.equalsIgnoreCase(TransitionType.SLIDE_OUT.getName()))
                slideTransitionEnter(transition_name, activity);
        } catch (Exception e) {

        }
    }


    public void animateExit(String transition_name, Activity activity) {
        try {
            if (transition_name.equalsIgnoreCase(TransitionType.FADE.getName()))
                fadeTransitionExit(activity);
            else if (transition_name.equalsIgnoreCase(TransitionType.SLIDE.getName()) ||
                    transition_name.equalsIgnoreCase(TransitionType.SLIDE_IN.getName()) ||
                    transition_name.equalsIgnoreCase(TransitionType.SLIDE_OUT.getName()))
                slideTransitionExit(transition_name, activity);
        } catch (Exception e) {

        }
    }


    public void doSomeAnimation() {
    }

    /**
     * Builds a set that moves the view down from one of its own heights above its place to its
     * place, while fading from transparent to opaque. fillAfter keeps the final state, and the
     * duration set on the set applies to both parts. It also overrides the pending activity
     * transition with the fadeout and fadein resources as a side effect.
     */
    private AnimationSet getEntryAnimation(Activity activity) {
        AnimationSet animationSet;
        animationSet = new AnimationSet(false);

        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setFillAfter(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setFillAfter(true);

        animationSet.addAnimation(slide);
        animationSet.addAnimation(fadeIn);
        animationSet.setDuration(AppConfig.TRANSITION_DURATION);
        activity.overridePendingTransition(R.anim.fadeout, R.anim.fadein);
        return animationSet;
    }
}
