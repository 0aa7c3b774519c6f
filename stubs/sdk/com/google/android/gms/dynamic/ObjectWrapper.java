// Stand-in for the Google Play services ObjectWrapper: wraps an object so it can be handed to
// the ads settings service.
package com.google.android.gms.dynamic;

public final class ObjectWrapper {

    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static ObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }
}
