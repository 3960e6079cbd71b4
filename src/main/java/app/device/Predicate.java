/*
 * Yes-or-no test on one item; ListFilter.filter keeps the items it accepts.
 */
package app.device;

public interface Predicate<T> {
    boolean test(T item);
}
