/*
 * Callback for turning an access lock on (true) or off, optionally with a message.
 */
package ru.draritix.netmonitorpro;

public interface LockAccessListener {
    public void lockAccess(boolean accessLock, boolean showMessage);  // true=lock
}
