/*
 * Abstract hook whose subclasses supply a single no-argument action.
 */
package net.zenrifen.widgets;

public abstract class Callback {
    public abstract void callback();
}
