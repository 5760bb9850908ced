/*
 * A callback with no arguments and no result, used to signal that something happened.
 */
package dk.taltaren.interfaces;

public interface NCallbackListener
{
    void onCallback();
}
