/*
 * Empty abstract base class; subclasses inherit no fields or methods.
 */
package bean;

public abstract class Holder {
}
