/*
 * Reflection helpers that build an object through its public no-argument constructor and reduce a
 * class's full name to the part after the package, both returning null for a null class.
 */
package com.ec.zizera.util;

import java.lang.reflect.InvocationTargetException;

public class ReflectionUtils {

    public static Object GetInstance(Class<?> clazz) {
        if (clazz != null) {
            try {
                // Any failure listed below is swallowed, so callers get null both for a null class
                // and for one that could not be built.
                return clazz.getConstructor().newInstance();
            } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {

            }
        }

        return null;
    }

    public static String GetClassName(Class<?> clazz) {
        String sClassName = null;
        if (clazz != null) {
            sClassName = clazz.getName();
            // Cuts at the last dot, so "a.b.Outer$Inner" gives "Outer$Inner"; a name with no dot
            // is kept whole.
            if (sClassName.lastIndexOf('.') > 0)
                sClassName = sClassName.substring(sClassName.lastIndexOf('.') + 1);
        }

        return sClassName;
    }
}
