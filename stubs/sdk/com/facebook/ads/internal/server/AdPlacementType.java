// Stand-in for the Facebook Audience Network SDK's AdPlacementType enum: NATIVE for a native ad.
package com.facebook.ads.internal.server;

public enum AdPlacementType {
    NATIVE
}
