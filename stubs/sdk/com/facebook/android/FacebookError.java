// Stand-in for the old Facebook Android SDK's FacebookError: an error reported by Facebook.
// An unchecked Error, so FacebookManager can catch it after its catch of Exception.
package com.facebook.android;

/**
 * An Error here, where the old SDK's FacebookError is a RuntimeException that takes a message.
 */
public class FacebookError extends Error {
}
