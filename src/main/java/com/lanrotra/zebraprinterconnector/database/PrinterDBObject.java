/*
 * Holds the stored state of one printer as public fields with matching getters and setters, mapped
 * for the Nitrite object store. The class annotations ask Nitrite to index every listed field,
 * with uniqueness enforced for the device id and the MAC address, and @Id makes deviceid the
 * object's identity. The values are plain data with no checks: strings start as null, ints as 0
 * and booleans as false until they are set.
 */
package com.lanrotra.zebraprinterconnector.database;

import org.dizitart.no2.IndexType;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;

/**
 * Each value names a field below exactly, including the is prefix on the boolean fields, so
 * renaming a field means changing its entry here as well.
 */
@Indices({
        // The unique indexes make Nitrite reject a second object with the same deviceid or the
        // same devicemacaddress; every other index here allows repeated values.
        @Index(type = IndexType.Unique, value = "deviceid"),
        @Index(type = IndexType.Unique, value = "devicemacaddress"),
        @Index(type = IndexType.NonUnique, value = "connectionInterface"),
        @Index(type = IndexType.NonUnique, value = "isPaperOut"),
        @Index(type = IndexType.NonUnique, value = "isHeadOpen"),
        @Index(type = IndexType.NonUnique, value = "modelName"),
        @Index(type = IndexType.NonUnique, value = "printSpeed"),
        @Index(type = IndexType.NonUnique, value = "isRibbonOut"),
        @Index(type = IndexType.NonUnique, value = "timeToWaitForMoreData"),
        @Index(type = IndexType.NonUnique, value = "maxTimeoutForRead"),
        @Index(type = IndexType.NonUnique, value = "maxDataToWrite"),
        @Index(type = IndexType.NonUnique, value = "batterySerial"),
        @Index(type = IndexType.NonUnique, value = "batteryPercentage"),
        @Index(type = IndexType.NonUnique, value = "flashMemory"),
        @Index(type = IndexType.NonUnique, value = "ramMemory"),
        @Index(type = IndexType.NonUnique, value = "deviceUptime"),
        @Index(type = IndexType.NonUnique, value = "totalJobs"),
        @Index(type = IndexType.NonUnique, value = "bluetoothFriendlyName"),
        @Index(type = IndexType.NonUnique, value = "firmwareVersion"),
        @Index(type = IndexType.NonUnique, value = "notes")
})
public class PrinterDBObject {

    // The identity of the stored object; together with its unique index, this allows one record
    // per device id.
    @Id
    public String deviceid;

    // Free text; this class enforces no set of allowed values.
    public String connectionInterface;
    // Also unique, so two records for the same address clash even when their device ids differ.
    public String devicemacaddress;

    public String modelName;
    /* Extra Info */
    public String batterySerial;
    // Values that look numeric, such as this one, flashMemory, ramMemory, deviceUptime and
    // totalJobs, are held as text, so any ordering on their indexes goes by characters: "9" sorts
    // after "10".
    public String batteryPercentage;
    public String flashMemory;
    public String ramMemory;
    public String deviceUptime;
    public String totalJobs;
    public String bluetoothFriendlyName;
    public String firmwareVersion;
    // Free text with no length limit in this class.
    public String notes;
    // Plain ints with no range checks; a value never set reads as 0, the same as an explicit zero.
    public int timeToWaitForMoreData;
    public int maxTimeoutForRead;
    public int maxDataToWrite;
    // The three status flags read false until they are set, which looks the same as an explicit
    // false.
    public boolean isRibbonOut;
    public boolean isHeadOpen;
    public boolean isPaperOut;
    // Held as text, unlike the int settings above.
    public String printSpeed;

    // The getters and setters copy nothing and check nothing; they read and write the public
    // fields directly, so direct field access has the same effect.
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getConnectionInterface() {
        return connectionInterface;
    }

    public void setConnectionInterface(String connectionInterface) {
        this.connectionInterface = connectionInterface;
    }

    public String getBluetoothFriendlyName() {
        return bluetoothFriendlyName;
    }

    public void setBluetoothFriendlyName(String bluetoothFriendlyName) {
        this.bluetoothFriendlyName = bluetoothFriendlyName;
    }

    public String getBatterySerial() {
        return batterySerial;
    }

    public void setBatterySerial(String batterySerial) {
        this.batterySerial = batterySerial;
    }

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public String getFlashMemory() {
        return flashMemory;
    }

    public void setFlashMemory(String flashMemory) {
        this.flashMemory = flashMemory;
    }

    public String getRamMemory() {
        return ramMemory;
    }

    public void setRamMemory(String ramMemory) {
        this.ramMemory = ramMemory;
    }

    public String getDeviceUptime() {
        return deviceUptime;
    }

    public void setDeviceUptime(String deviceUptime) {
        this.deviceUptime = deviceUptime;
    }

    public String getTotalJobs() {
        return totalJobs;
    }

    public void setTotalJobs(String totalJobs) {
        this.totalJobs = totalJobs;
    }

    // The int getters return 0 for values never set.
    public int getTimeToWaitForMoreData() {
        return timeToWaitForMoreData;
    }

    public void setTimeToWaitForMoreData(int timeToWaitForMoreData) {
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    public int getMaxTimeoutForRead() {
        return maxTimeoutForRead;
    }

    public void setMaxTimeoutForRead(int maxTimeoutForRead) {
        this.maxTimeoutForRead = maxTimeoutForRead;
    }

    public int getMaxDataToWrite() {
        return maxDataToWrite;
    }

    public void setMaxDataToWrite(int maxDataToWrite) {
        this.maxDataToWrite = maxDataToWrite;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicemacaddress() {
        return devicemacaddress;
    }

    public void setDevicemacaddress(String devicemacaddress) {
        this.devicemacaddress = devicemacaddress;
    }

    // The boolean accessors drop the is prefix from the field name, as in isPaperOut and
    // setPaperOut for the field isPaperOut.
    public boolean isPaperOut() {
        return isPaperOut;
    }

    public void setPaperOut(boolean paperOut) {
        isPaperOut = paperOut;
    }

    public boolean isHeadOpen() {
        return isHeadOpen;
    }

    public void setHeadOpen(boolean headOpen) {
        isHeadOpen = headOpen;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getPrintSpeed() {
        return printSpeed;
    }

    public void setPrintSpeed(String printSpeed) {
        this.printSpeed = printSpeed;
    }

    public boolean isRibbonOut() {
        return isRibbonOut;
    }

    public void setRibbonOut(boolean ribbonOut) {
        isRibbonOut = ribbonOut;
    }
}
