/*
 * Static list helpers that delegate to ImmutableLists, ListSorts and ListHelper without adding
 * logic of their own.
 */
package app.util;

import app.function.GeofenceArea;

import java.util.Comparator;
import java.util.List;

public final class ListUtils extends ListHelper {
    public static <T> List<T> emptyList() {
        return ImmutableLists.empty();
    }

    public static <T> void sortList(List<T> values, Comparator<? super T> cmp) {
        // Sorts the given list through ListSorts with the supplied comparator.
        ListSorts.sort(values, cmp);
    }

    public static <T> T firstElement(List<? extends T> values) {
        return ListHelper.firstElement(values);
    }

    public static String joinWithOptions(
            Iterable iterable,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            GeofenceArea transform,
            int max_values,
            Object needle) {
        // Forwards all nine arguments to ListHelper in the same order, so limit, truncated and
        // max_values behave exactly as ListHelper defines them.
        return ListHelper.joinWithOptions(iterable, separator, prefix, postfix, limit, truncated, transform, max_values,
                needle);
    }
}
