/*
 * Builds the integers 0 to n-1 and shuffles them with Collections.shuffle's default random source;
 * n of zero or less gives an empty list.
 */
package ir.melvono.baham.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShuffleList {
    /** The numbers 0..n-1 in random order. */
    public static List<Integer> ShuffleRange(int n) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
            list.add(i);
        Collections.shuffle(list);
        return list;
    }
}
