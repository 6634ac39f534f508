package com.valvonex.sdk.customevent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomEventFactory {

    /**
     * The class must declare a public static getInstance(String). getMethod finds only public
     * methods, and invoke with a null receiver works only for static ones. Reflection exceptions
     * propagate to the caller.
     */
    private static CustomEvent instantiate(CustomEventConfig customEventConfig) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // Find reflective getInstance() method for the custom ad event class
        Class<?> loadableClass = Class.forName(customEventConfig.getClassName());
        Method getInstanceMethod = loadableClass.getMethod("getInstance", String.class);

        // Call the getInstance() method for the custom ad event class to create a custom ad event instance
        return (CustomEvent)getInstanceMethod.invoke(null, customEventConfig.getData());
    }

    /**
     * Throws ClassCastException if the named class is not a CustomEventBanner.
     */
    public static CustomEventBanner createBanner(CustomEventConfig customEventConfig) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return (CustomEventBanner)instantiate(customEventConfig);
    }

    public static CustomEventInterstitial createInterstitial(CustomEventConfig customEventConfig) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return (CustomEventInterstitial)instantiate(customEventConfig);
    }
}
