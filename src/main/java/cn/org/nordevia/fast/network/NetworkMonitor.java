package cn.org.nordevia.fast.network;

/**
 * Lets callers receive a connectivity check other than LiveNetworkMonitor.
 */
public interface NetworkMonitor {

    /** Gets the current connection status. */
    boolean isConnected();
}
