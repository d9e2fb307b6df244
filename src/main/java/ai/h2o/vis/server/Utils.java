/*
 * Rewrites the tokens NaN, inf, Infinity, -inf and -Infinity to null, because they are not valid
 * JSON numbers. There are versions for one string and for an array, where each element is treated
 * alike. The lookarounds match only whole tokens: "NaNx" and "xinf" stay unchanged, while "[NaN,
 * 1]" becomes "[null, 1]".
 */
package ai.h2o.vis.server;

public class Utils {

    public static String convertNaNs(String output) {
        // negative look-behind and lookahead -- only word char
        return output.replaceAll("(?<!\\w)NaN(?!\\w)", "null");
    }

    /**
     * Callers must run convertNegativeInfinity first; otherwise "-inf" becomes "-null", since "-"
     * is not a word character.
     */
    public static String convertInfinity(String output) {
        // negative look-behind and lookahead -- only word char
        output = output.replaceAll("(?<!\\w)inf(?!\\w)", "null");
        return output.replaceAll("(?<!\\w)Infinity(?!\\w)", "null");
    }

    public static String convertNegativeInfinity(String output) {
        // negative look-behind and lookahead -- only word char
        output = output.replaceAll("(?<!\\w)-inf(?!\\w)", "null");
        return output.replaceAll("(?<!\\w)-Infinity(?!\\w)", "null");
    }

    /**
     * Returns a new array of the same length and leaves the input untouched.
     */
    public static String[] convertNaNs(String[] input) {
        String[] output = new String[input.length];
        int i = 0;
        for (String s : input){
            output[i] = s.replaceAll("(?<!\\w)NaN(?!\\w)", "null");
            i++;
        }
        return output;
    }

    public static String[] convertInfinity(String[] input) {
        String[] output = new String[input.length];
        int i = 0;
        for (String s : input){
            // negative look-behind and lookahead -- only word char
            s = s.replaceAll("(?<!\\w)inf(?!\\w)", "null");
            s = s.replaceAll("(?<!\\w)Infinity(?!\\w)", "null");
            output[i] = s;
            i++;
        }
        return output;
    }

    public static String[] convertNegativeInfinity(String[] input) {
        String[] output = new String[input.length];
        int i = 0;
        for (String s : input){
            // negative look-behind and lookahead -- only word char
            s = s.replaceAll("(?<!\\w)-inf(?!\\w)", "null");
            s = s.replaceAll("(?<!\\w)-Infinity(?!\\w)", "null");
            output[i] = s;
            i++;
        }
        return output;
    }

}
