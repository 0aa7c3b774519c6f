// Stand-in for the Facebook Audience Network SDK's ad placement type enum (a_2, in the top-level
// package ah): NATIVE for a native ad.
package ah;

public enum a_2 {
    NATIVE
}
