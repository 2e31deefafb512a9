package com.tencent.msdk;

/**
 * Creates its object on the first get() and answers the same one afterwards.
 */
public abstract class Singleton<T> {
    private T mInstance;

    protected abstract T create();

    public final T get() {
        // Locked, so create runs once even when threads race on the first get.
        synchronized (this) {
            if (mInstance == null) {
                mInstance = create();
            }
            return mInstance;
        }
    }
}
