/*
 * Process-wide map from a key to one MutableLiveData, created on first use, so every poster and
 * observer of that key shares the same object.
 */
package com.daltabex.kmzd.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * One MutableLiveData per key, shared by whoever posts and observes under that key.
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, MutableLiveData<?>> mBus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    /**
     * type only fixes the caller's generic type: the cast is unchecked, so two types asked for one
     * key get the same object, and a mismatch fails only where a value is read.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        if (!mBus.containsKey(key)) {
            mBus.put(key, new MutableLiveData<>());
        }
        return (MutableLiveData<T>) mBus.get(key);
    }

    /**
     * Delegates to the synchronized overload, so it shares its locking.
     */
    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }
}
