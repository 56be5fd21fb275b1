/*
 * Result hook with a success method carrying data and a failure method without any.
 */
package net.zenrifen.w_grapher.async;

public abstract class Callback<T> {
    public abstract void onDone( T data );
    public abstract void onFailure( );
}
