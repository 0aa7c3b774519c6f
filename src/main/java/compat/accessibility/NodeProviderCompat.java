/*
 * Builds a platform accessibility node provider through a strategy chosen once per process from
 * the running SDK level. On API 19 and up it uses the KitKat bridge, on API 16 to 18 the Jelly
 * Bean bridge, and below that no provider at all. The provider's callbacks lead back to the static
 * methods here, which return null or false.
 */
package compat.accessibility;

import android.os.Build;

import java.util.List;

/**
 * Helper for accessing {@link android.view.accessibility.AccessibilityNodeProvider} in a backwards
 * compatible fashion.
 */
public final class NodeProviderCompat {
    /** This field is used for version-specific implementations. */
    private static final ProviderImpl IMPL;
    static {
        // This check runs once, when the class is loaded, so every instance shares the same
        // strategy for the life of the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new ProviderApi19Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new ProviderApi16Impl();
        } else {
            IMPL = new ProviderBaseImpl();
        }
    }
    /**
     * Holds the platform provider as Object. It is null when the base strategy was chosen, and it
     * is fixed once constructed.
     */
    public final Object provider;

    /**
     * Lets the selected strategy build the provider; below API 16 this yields null.
     */
    public NodeProviderCompat() {
        provider = IMPL.createProvider(this);
    }

    /**
     * Wraps a provider that already exists, and skips IMPL entirely.
     */
    public NodeProviderCompat(Object provider) {
        this.provider = provider;
    }

    /**
     * These static methods are the end points that both bridge callbacks call; they return null or
     * false whatever the platform asked for.
     */
    public static NodeInfoCompat createAccessibilityNodeInfo() {
        return null;
    }

    public static List<NodeInfoCompat> findAccessibilityNodeInfosByText() {
        return null;
    }

    public static NodeInfoCompat findFocus() {
        return null;
    }

    public static boolean performAction() {
        return false;
    }

    /**
     * One method per strategy; the compat instance is passed in but none of the shown
     * implementations reads it.
     */
    interface ProviderImpl {
        Object createProvider(NodeProviderCompat compat);
    }

    private static final class ProviderApi19Impl extends ProviderBaseImpl {
        ProviderApi19Impl() {
        }

        @Override
        public final Object createProvider(final NodeProviderCompat compat) {
            // Each callback method calls the static counterpart above and then returns null
            // itself. Only performAction passes its result through.
            KitKatBridge.KitKatCallback callback = new KitKatBridge.KitKatCallback() {
                @Override
                public final Object createAccessibilityNodeInfo() {
                    NodeProviderCompat.createAccessibilityNodeInfo();
                    return null;
                }

                @Override
                public final List<Object> findAccessibilityNodeInfosByText() {
                    NodeProviderCompat.findAccessibilityNodeInfosByText();
                    return null;
                }

                @Override
                public final Object findFocus() {
                    NodeProviderCompat.findFocus();
                    return null;
                }

                @Override
                public final boolean performAction() {
                    return NodeProviderCompat.performAction();
                }
            };
            return KitKatBridge.newProviderBridge(callback);
        }
    }

    private static final class ProviderApi16Impl extends ProviderBaseImpl {
        ProviderApi16Impl() {
        }

        @Override
        public final Object createProvider(final NodeProviderCompat compat) {
            // This callback has no findFocus, which matches the JellyBeanCallback interface.
            JellyBeanBridge.JellyBeanCallback callback = new JellyBeanBridge.JellyBeanCallback() {
                @Override
                public final Object createAccessibilityNodeInfo() {
                    NodeProviderCompat.createAccessibilityNodeInfo();
                    return null;
                }

                @Override
                public final List<Object> findAccessibilityNodeInfosByText() {
                    NodeProviderCompat.findAccessibilityNodeInfosByText();
                    return null;
                }

                @Override
                public final boolean performAction() {
                    return NodeProviderCompat.performAction();
                }
            };
            return JellyBeanBridge.newProviderBridge(callback);
        }
    }

    /**
     * This is the fallback below API 16 and the base class of the other strategies, which override
     * createProvider.
     */
    static class ProviderBaseImpl implements ProviderImpl {
        @Override
        public Object createProvider(NodeProviderCompat compat) {
            return null;
        }
    }
}
