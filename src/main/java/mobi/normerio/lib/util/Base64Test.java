/*
 * Declares an empty class with no fields or methods.
 */
package mobi.normerio.lib.util;

public class Base64Test {
}
