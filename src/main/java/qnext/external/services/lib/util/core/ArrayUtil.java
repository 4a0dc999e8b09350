package qnext.external.services.lib.util.core;

/**
 * Searches in sorted arrays.
 */
public class ArrayUtil
{
    /**
     * The neighbour of value in the ascending array: with below set, the index of the last entry
     * smaller than value (-1 when there is none); else the index of the first entry greater than
     * value (the array's length when there is none). For { 0.1, 0.2, 0.5 } and 0.2 that is 0 below
     * and 2 above.
     */
    public static int findIndex(double[] sorted, double value, boolean below)
    {
        if (below)
        {
            int index = -1;
            for (int i = 0; i < sorted.length && sorted[i] < value; i++)
            {
                index = i;
            }
            return index;
        }
        int index = 0;
        while (index < sorted.length && sorted[index] <= value)
        {
            index++;
        }
        return index;
    }
}
