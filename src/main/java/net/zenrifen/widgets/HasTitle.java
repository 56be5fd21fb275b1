/*
 * Contract for objects that accept a text title through a setter.
 */
package net.zenrifen.widgets;

public interface HasTitle {
    void setTitle(String title);
}
