/*
 * Lists the transition names the animation helpers accept and maps a name string back to a
 * constant.
 */
package com.ec.zizera.animation;

/**
 * This Enum class holds supported transition animation types.
 */
public enum TransitionType {
    SLIDE("slide"), SLIDE_IN("slideIn"), SLIDE_OUT("slideOut"), EXPLODE("explode"), FADE("fade"), NONE("none");

    String name = "";

    private TransitionType(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    /**
     * Each enum constant is a single shared object, so renaming one changes the name that every
     * caller and getType compare against.
     */
    public void setName(String name) {
        this.name = name;
    }

    public static TransitionType getType(String transaction) {
        // Names that match nothing fall back to FADE. Matching ignores case, so "SLIDEIN" yields
        // SLIDE_IN.
        TransitionType transitionType = FADE;

        if (transaction.equalsIgnoreCase(FADE.getName()))
            transitionType =  FADE;
        else if (transaction.equalsIgnoreCase(SLIDE.getName()))
            transitionType =  SLIDE;
        else if (transaction.equalsIgnoreCase(SLIDE_IN.getName()))
            transitionType =  SLIDE_IN;
        else if(transaction.equalsIgnoreCase((SLIDE_OUT.getName())))
            transitionType =  SLIDE_OUT;
        else if(transaction.equalsIgnoreCase((EXPLODE.getName())))
            transitionType =  EXPLODE;
        else if(transaction.equalsIgnoreCase((NONE.getName())))
            transitionType =  NONE;

        return transitionType;
    }
}
