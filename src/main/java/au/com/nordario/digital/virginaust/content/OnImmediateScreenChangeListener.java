package au.com.nordario.digital.virginaust.content;

/**
 * Content told as soon as its article comes onto or leaves the screen while the reader scrolls,
 * before the lifecycle window is updated.
 */
public interface OnImmediateScreenChangeListener {
    void onImmediateScreenEnter();

    void onImmediateScreenExit();
}
