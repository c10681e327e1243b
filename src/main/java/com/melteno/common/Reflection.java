package com.melteno.common;

import java.lang.reflect.Method;

/**
 * Calls methods looked up by name, for classes that may be missing at run time.
 */
public final class Reflection {

    private Reflection() {
    }

    /**
     * @param types parameter types of the method, null for none
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) throws Exception {
        // getMethod finds public methods only, inherited ones included; types must match the
        // declared parameter types exactly.
        Method method = Class.forName(className).getMethod(methodName, types);
        // Exceptions thrown by the method itself arrive wrapped in InvocationTargetException.
        return method.invoke(null, args);
    }

    /**
     * @param types parameter types of the method, null for none
     */
    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] types, Object... args) throws Exception {
        Method method = target.getClass().getMethod(methodName, types);
        return method.invoke(target, args);
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties.
     *
     * @return the value, or null when it is unset or cannot be read
     */
    public static String getProp(String key) {
        try {
            String value = (String) invokeStaticMethod("android.os.SystemProperties", "get", new Class[]{String.class}, key);
            // An empty value, which SystemProperties gives for an unset key, also becomes null.
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
