/*
 * Declares a single no-argument callback signalling that a watched view has changed.
 */
package soldador;

public interface OnViewChangeListener {
    public void onChange();
}
