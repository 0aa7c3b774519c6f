package mobi.normerio.lib.util;

/**
 * Declares an empty class with no fields or methods.
 */
public class StringUtilsTest {
}
