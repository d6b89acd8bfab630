package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.util.property.Property;

/**
 * The parameters of a scheduled Bluetooth scan job: the scan id it belongs to.
 */
public class MceBluetoothScanTaskProperties {

    /**
     * The no-argument constructor leaves taskId null.
     */
    @Property(name = "taskId")
    private String taskId;

    public MceBluetoothScanTaskProperties() {
    }

    public MceBluetoothScanTaskProperties(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
