/*
 * Two callbacks: an image click carrying one string, and DOM loaded.
 */
package utils;

public interface OnJsChangedListener {
    void onImageClick(String s);

    void onDomLoaded();
}
