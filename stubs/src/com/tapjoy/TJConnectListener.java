// Stand-in for Tapjoy's com.tapjoy.TJConnectListener, which no registry here serves: told whether
// Tapjoy.connect succeeded.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
