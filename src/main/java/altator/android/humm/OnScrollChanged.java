/*
 * Declares a pair of callbacks, one for each scroll direction.
 */
package altator.android.humm;

public interface OnScrollChanged {
    void onScrollDown();

    void onScrollUp();
}
