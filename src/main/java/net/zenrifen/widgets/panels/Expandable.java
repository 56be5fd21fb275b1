package net.zenrifen.widgets.panels;

/**
 * A panel that can be collapsed and expanded; fireEvent tells its listeners of the change.
 */
public interface Expandable {
    /**
     * Each implementation chooses the values that the shorter overloads pass for fireEvent and
     * withAnimation.
     */
    void collapse();

    void collapse(boolean fireEvent);

    void collapse(boolean fireEvent, boolean withAnimation);

    boolean isCollapsed();

    void expand();

    void expand(boolean fireEvent);

    void expand(boolean fireEvent, boolean withAnimation);
}
