/*
 * Returns a new list, in input order, of the items the predicate accepts, leaving the input list
 * as it was and trimming the result's capacity to its size.
 */
package app.device;

import java.util.ArrayList;
import java.util.List;

public class ListFilter {
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        ((ArrayList<T>) result).trimToSize();
        return result;
    }
}
