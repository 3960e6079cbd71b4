/*
 * Callback that hands one chosen string back to the caller.
 */
package app.dialog;

public interface OnStringSelectListener {

    void onStringSelected(String word);
}
