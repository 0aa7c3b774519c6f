// Stand-in for Facebook Account Kit's AdvancedUIManager, which AdvancedUIManagerWrapper wraps.
package com.facebook.accountkit.ui;

/**
 * The library's declares fragment getters.
 */
public interface AdvancedUIManager {
}
