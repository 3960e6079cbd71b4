/*
 * Empty public class with no fields, methods or constructors.
 */
package app.ids;

public class Marker2 {
}
