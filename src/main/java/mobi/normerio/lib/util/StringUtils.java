package mobi.normerio.lib.util;

import java.util.Vector;

public class StringUtils {

    /**
     * Splits on a single character code. Empty fields are kept, so "a,,b" gives ["a","","b"].
     * Input without a separator gives one element, and a null input throws.
     */
    public static String[] split(String original, int separator) {
        Vector nodes = new Vector(3);
        int index = original.indexOf(separator);
        while (index != -1) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + 1);
            index = original.indexOf(separator);
        }

        // Get the last node
        nodes.addElement(original);

        // Create split string array
        String[] result = new String[nodes.size()];
        for (int loop = 0; loop < nodes.size(); loop++) {
            result[loop] = (String) nodes.elementAt(loop);
        }
        return result;
    }

    /**
     * First occurrence of oldString are replaced with newString
     * 
     * @param original
     * @param oldString
     * @param newString
     * @return the resulting string
     */
    public static String replaceFirst(String original, String oldString,
            String newString) {

        // The match is literal, not a regex. An empty oldString matches at index 0, so newString
        // is prepended.
        int index = original.indexOf(oldString);

        String result = original;

        if (index != -1) {

            if (index == 0) { // Replace at first position

                String remaining = original.substring(oldString.length());
                result = newString + remaining;
            } else { // replace somewhere after the first position

                String remaining = original.substring(index
                        + oldString.length());
                String first = original.substring(0, index);
                result = first + newString + remaining;
            }

        }

        return result;
    }

    public static String stripNonDigit(String text) {
        return text;
    }

}
