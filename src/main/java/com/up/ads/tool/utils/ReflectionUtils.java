package com.up.ads.tool.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Calls the no-argument method methodName of className on target (null for a static method)
     * and returns its result. Throws when the class or method is missing or the call fails.
     */
    public static Object invokeMethod(Object target, String className, String methodName) throws Exception {
        // getDeclaredMethod finds only methods declared on that class itself, never inherited
        // ones.
        Method method = Class.forName(className).getDeclaredMethod(methodName);
        // Lets private methods of the class be called as well.
        method.setAccessible(true);
        return method.invoke(target);
    }
}
