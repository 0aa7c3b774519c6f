// Stand-in for the Google Mobile Ads SDK's object wrapper: wraps an object so it can be handed to
// the ads settings service.
package binder;

public final class BinderWrapper {

    private final Object wrapped;

    private BinderWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static BinderWrapper wrap(Object object) {
        return new BinderWrapper(object);
    }
}
