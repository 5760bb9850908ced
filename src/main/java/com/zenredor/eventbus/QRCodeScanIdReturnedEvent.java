/*
 * Event pairing a scan id string with an int container id; both fields are final, set in the
 * constructor and read back through getters.
 */
package com.zenredor.eventbus;

public class QRCodeScanIdReturnedEvent {

    private final String scanId;
    private final int containerId;

    public QRCodeScanIdReturnedEvent(String scanId, int containerId) {
        this.scanId = scanId;
        this.containerId = containerId;
    }

    public String getScanId() {
        return scanId;
    }

    public int getContainerId() {
        return containerId;
    }
}
