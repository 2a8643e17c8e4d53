/*
 * Its one method is called on the main thread with the new state.
 */
package network;

/**
 * Told by {@link OfflineDialog} each time the device gains or loses its network.
 */
public interface ConnectionCallback {
    void hasActiveConnection(boolean connected);
}
