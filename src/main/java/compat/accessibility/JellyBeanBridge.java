/*
 * Adapts a JellyBeanCallback into an API 16 platform AccessibilityNodeProvider and returns it as
 * Object, so the caller's signature never names the platform type. Each provider override forwards
 * to the matching callback method and does not pass on the virtual view id, search text, action or
 * arguments.
 */
package compat.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class JellyBeanBridge {

    // Wraps the callback in a platform AccessibilityNodeProvider.
    static Object newProviderBridge(final JellyBeanCallback callback) {
        return new AccessibilityNodeProvider() {
            @Override
            public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                // The callback's return value is dropped, and this override always returns null.
                callback.createAccessibilityNodeInfo();
                return null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // The double cast through the raw List relabels the callback's List<Object> as a
                // list of node infos without checking any element.
                return (List<AccessibilityNodeInfo>) (List) callback.findAccessibilityNodeInfosByText();
            }

            @Override
            public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return callback.performAction();
            }
        };
    }

    /**
     * None of these methods takes parameters, so the provider cannot hand the platform call's view
     * id or text to them.
     */
    interface JellyBeanCallback {
        List<Object> findAccessibilityNodeInfosByText();

        Object createAccessibilityNodeInfo();

        boolean performAction();
    }
}
