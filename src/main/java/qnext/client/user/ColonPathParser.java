/*
 * Splits colon-separated paths into their parts, optionally dropping repeated parts while keeping
 * the first of each in order.
 */
package qnext.client.user;

import java.util.StringTokenizer;

public class ColonPathParser
{
    public static boolean startsWithColon(String s)
    {
        return (s.indexOf(':') == 0);
    }


    /**
     * One leading colon is stripped; StringTokenizer then skips empty segments, so "::a::b:" gives
     * [a, b]. With removeDupes, later copies are nulled and the rest packed: "a:b:a:c" gives [a,
     * b, c]. An empty string yields an empty array.
     */
    public static String[] splitPath(String s, boolean removeDupes)
    {
        StringTokenizer st;

        if (startsWithColon(s))
            st = new StringTokenizer(s.substring(1), ":");
        else
            st = new StringTokenizer(s, ":");

        int i = st.countTokens();
        String[] result;
        int j;

        result = new String[i];

        for (j = 0; j < i; j ++)
            result[j] = st.nextToken();

        if (removeDupes)
        {
            // Remove duplicates
            for (j = 1; j < i; j ++)
            {
                for (int k = 0; k < j; k ++)
                {
                    // Slots already nulled are skipped, so only surviving values are compared.
                    if (result[k] != null && result[k].equals(result[j]))
                        result[j] = null;
                }
            }

            // Count available strings
            int numStrings = 0;
            for (j = 0; j < i; j ++)
            {
                if (result[j] != null)
                    numStrings ++;
            }

            String[] temp = new String[numStrings];
            int k = 0;
            for (j = 0; j < i; j ++)
            {
                if (result[j] != null)
                    temp[k ++] = result[j];
            }

            result = temp;
        }

        return result;
    }
}
