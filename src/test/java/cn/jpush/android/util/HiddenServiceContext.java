package cn.jpush.android.util;

import android.content.Context;
import android.content.ContextWrapper;

/** A context that answers the hidden service name "" with one real system service. */
final class HiddenServiceContext extends ContextWrapper {

    private final String service;

    HiddenServiceContext(Context base, String service) {
        super(base);
        this.service = service;
    }

    @Override
    public Object getSystemService(String name) {
        // Only the empty name is redirected; every other name goes to the base context unchanged.
        return super.getSystemService(name.isEmpty() ? service : name);
    }
}
