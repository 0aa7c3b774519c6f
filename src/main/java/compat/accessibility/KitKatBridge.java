/*
 * Adapts a KitKatCallback into an API 19 platform AccessibilityNodeProvider, returned as Object so
 * the caller's signature never names the platform type. It matches the Jelly Bean bridge and adds
 * a findFocus override. Every override forwards to the callback and ignores the platform
 * arguments.
 */
package compat.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class KitKatBridge {

    // Wraps the callback in a platform AccessibilityNodeProvider.
    static Object newProviderBridge(final KitKatCallback callback) {
        return new AccessibilityNodeProvider() {
            @Override
            public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                // The callback's result is dropped, and this override always returns null.
                callback.createAccessibilityNodeInfo();
                return null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // The raw List cast relabels the callback's List<Object> without checking element
                // types.
                return (List<AccessibilityNodeInfo>) (List) callback.findAccessibilityNodeInfosByText();
            }

            @Override
            public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return callback.performAction();
            }

            @Override
            public final AccessibilityNodeInfo findFocus(int focus) {
                // The focus type is not forwarded, the callback's result is dropped, and null is
                // always returned.
                callback.findFocus();
                return null;
            }
        };
    }

    /**
     * This interface has one more method than JellyBeanCallback, so an implementation must also
     * supply findFocus.
     */
    interface KitKatCallback {
        List<Object> findAccessibilityNodeInfosByText();

        Object createAccessibilityNodeInfo();

        Object findFocus();

        boolean performAction();
    }
}
