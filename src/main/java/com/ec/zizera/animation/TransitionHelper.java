/*
 * Sets up activity window transitions on Lollipop and later. createSafeTransitionParticipants
 * gathers the status bar and navigation bar background views, plus pairs passed in by the caller,
 * into one array of shared-element pairs. animate maps a transition name to a Fade or an edge
 * Slide and installs it as the window's enter transition. Version checks and broad catches turn
 * failures and older platforms into a quiet return or a null result instead of an exception.
 */
package com.ec.zizera.animation;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.transition.Explode;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;

import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * functions used to manage transitions in application
 */

public class TransitionHelper {
    /**
     * Helper function which Create an array of pairs for transition participants,
     * including the system bar backgrounds.
     */
    public static Pair<View, String>[] createSafeTransitionParticipants(@NonNull Activity activity,
                                                                        boolean includeStatusBar, @Nullable Pair... otherParticipants) {
        try {
            View decor = activity.getWindow().getDecorView();
            // Returns null, not an empty array, when there is no decor view, so callers must
            // handle null.
            if (decor == null) {
                return null;
            }
            View statusBar = null;
            if (includeStatusBar) {
                statusBar = decor.findViewById(android.R.id.statusBarBackground);
            }
            // The navigation bar is always looked up; only the status bar lookup depends on
            // includeStatusBar. Either lookup may return null, and a null view is then skipped.
            View navigationBar = decor.findViewById(android.R.id.navigationBarBackground);
            // Create pair of transition participants.
            List<Pair> participants = new ArrayList<>(3);
            addNonNullViewToTransitionParticipants(statusBar, participants);
            addNonNullViewToTransitionParticipants(navigationBar, participants);
            // only add transition participants if there's at least one none-null element
            if (otherParticipants != null && !(otherParticipants.length == 1
                    && otherParticipants[0] == null)) {
                participants.addAll(Arrays.asList(otherParticipants));
            }
            // Example: with the status bar included and one caller pair, the array has up to three
            // entries. It has fewer when a bar view is absent or the platform is older than
            // Lollipop.
            return participants.toArray(new Pair[participants.size()]);
        } catch (Exception e) {

        }

        return null;
    }

    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        if (view == null) {
            return;
        }
        // getTransitionName exists only from Lollipop on, so on older platforms no bar view is
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            participants.add(new Pair<>(view, view.getTransitionName()));
        }
    }


    /**
     * Animate the transtion of activity
     *
     * @param activity
     */
    public static void animate(Activity activity) {
        try {
            // Uses the fade transition by default.
            animate(TransitionType.FADE.getName(), activity);
        } catch (Exception e) {

        }
    }


    /**
     * Animate the Transtion of activity
     *
     * @param transitionName
     * @param activity
     */
    public static void animate(String transitionName, Activity activity) {
        Visibility trasnsitionHolder = null;
        try {
            Logger.log("type: " + transitionName);
            // Window transitions need Lollipop, so older platforms return before any transition is
            // built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;

            // Names match ignoring case. fade gives a Fade; slide and slideIn give a Slide on the
            // right edge; slideOut gives one on the left edge. explode, none or any other name
            // leave the holder null, and nothing is installed.
            if (transitionName.equalsIgnoreCase(TransitionType.FADE.getName())) {
                trasnsitionHolder = buildFadeTransition();
            } else if (transitionName.equalsIgnoreCase(TransitionType.SLIDE.getName()) ||
                    transitionName.equalsIgnoreCase(TransitionType.SLIDE_IN.getName())) {
                trasnsitionHolder = buildSlideTransition(Gravity.RIGHT);
            } else if (transitionName.equalsIgnoreCase(TransitionType.SLIDE_OUT.getName())) {
                trasnsitionHolder = buildSlideTransition(Gravity.LEFT);
            }
        } catch (Exception e) {
            Logger.log("Exception" + e);
            return;
        }
        try {
            if(trasnsitionHolder !=null) {
                // A finishing activity is left alone. Otherwise overlap is allowed, so the
                // entering content can start before the calling activity's exit transition ends.
                // The listener only logs each phase.
                if (!activity.isFinishing()) {
                    activity.getWindow().setAllowEnterTransitionOverlap(true);
                    activity.getWindow().setEnterTransition(trasnsitionHolder);
                    trasnsitionHolder.addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            Logger.log("onTransitionStart" + transition);
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            Logger.log("onTransitionEnd" + transition);
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {
                            Logger.log("onTransitionCancel" + transition);
                        }

                        @Override
                        public void onTransitionPause(Transition transition) {
                            Logger.log("onTransitionPause" + transition);
                        }

                        @Override
                        public void onTransitionResume(Transition transition) {
                            Logger.log("onTransitionResume" + transition);
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Each builder applies AppConfig.TRANSITION_DURATION and returns null below Lollipop. animate
     * calls them only after its own version check.
     */
    private static Visibility buildFadeTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade f = new Fade();
            f.setDuration(AppConfig.TRANSITION_DURATION);
            return f;
        }

        return null;
    }

    private static Transition buildExplodeTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Explode e = new Explode();
            e.setDuration(AppConfig.TRANSITION_DURATION);
            return e;
        }
        return null;
    }

    private static Visibility buildSlideTransition(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            // The gravity value is the screen edge the content slides along, e.g. Gravity.RIGHT
            // for slide and slideIn.
            transition.setSlideEdge(position);
            transition.setDuration(AppConfig.TRANSITION_DURATION);
            return transition;
        }
        return null;
    }
}
