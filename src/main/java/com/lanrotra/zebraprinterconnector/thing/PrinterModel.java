package com.lanrotra.zebraprinterconnector.thing;

public class PrinterModel {

    /**
     * Set from the constructor argument; setThingId can still replace it later.
     */
    private String thingId;
    /**
     * Not set by the constructor and stays null until setCustomerId is called.
     */
    private String customerId;
    /**
     * Free text; nothing in this class limits it to particular values.
     */
    private String connectionType;
    private String IPAddress;
    private String macAddress;
    private String modelName;
    private String batterySerial;
    private String firmwareVersion;
    private String printSpeed;
    /**
     * These Integer fields can be null until set, and their getters return the wrapper, so callers
     * must handle null.
     */
    private Integer timeToWaitForMoreData;
    private Integer maxTimeoutForRead;
    private Integer MaxDataToWrite;
    /**
     * Capitalized names are used as they stand; their setters assign without "this." because the
     * parameter names differ in case.
     */
    private String BatteryPercentage;
    private String DeviceUptime;
    private String TotalJobs;
    private String BluetoothFriendlyName;
    /**
     * Head, paper and ribbon status are held as free-text strings.
     */
    private String headStatus;
    private String paperStatus;
    private String ribbonStatus;
    /**
     * Memory figures are strings, so no arithmetic is done here; callers must parse them before
     * comparing or summing.
     */
    private String totalPhysicalMemory;
    private String availablePhysicalMemory;
    private String totalStorageMemory;
    private String availableStorageMemory;

    /**
     * Both this initializer and the constructor set "N/A", so a new model reports that value until
     * setLastAlert is called.
     */
    private String lastAlert = "N/A";
    /**
     * A string, not a boolean, so it holds whatever text the setter receives.
     */
    private String isLogsEnabled;

    /**
     * Wireless signal and rate values, stored as strings.
     */
    private String signalStrength;
    private String transmissionRate;

    /**
     * Network speed and packet counters, stored as strings.
     */
    private String networkSpeed;
    private String totalPacketsSent;
    private String errorPacketsSent;

    private String totalPacketsReceived;
    private String errorPacketsReceived;

    /**
     * Print settings as nullable Integer values with no default.
     */
    private Integer printTone;
    private Integer relativeDarkness;
    /**
     * Counters stored as Long but exposed through getters and setters that use the primitive long.
     */
    private Long totalLabelCount;
    private Long totalPrintLength;
    private Long latchOpenCount;
    private Long netMediaLength;
    private Long labelDotLength;
    private Long headClean;
    private Long headNew;

    public PrinterModel(String thingId) {
        this.thingId = thingId;
        this.IPAddress = "0.0.0.0";
        this.lastAlert = "N/A";
    }

    public String getTotalPhysicalMemory() {
        return totalPhysicalMemory;
    }

    public void setTotalPhysicalMemory(String totalMemory) {
        this.totalPhysicalMemory = totalMemory;
    }

    public String getAvailablePhysicalMemory() {
        return availablePhysicalMemory;
    }

    public void setAvailablePhysicalMemory(String availablePhysicalMemory) {
        this.availablePhysicalMemory = availablePhysicalMemory;
    }

    public String getTotalStorageMemory() {
        return totalStorageMemory;
    }

    public void setTotalStorageMemory(String totalStorageMemory) {
        this.totalStorageMemory = totalStorageMemory;
    }

    public String getAvailableStorageMemory() {
        return availableStorageMemory;
    }

    public void setAvailableStorageMemory(String availableStorageMemory) {
        this.availableStorageMemory = availableStorageMemory;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String CustomerId) {
        this.customerId = CustomerId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getBatterySerial() {
        return batterySerial;
    }

    public void setBatterySerial(String batterySerial) {
        this.batterySerial = batterySerial;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getThingId() {
        return thingId;
    }

    public void setThingId(String printerId) {
        this.thingId = printerId;
    }

    public String getPrintSpeed() {
        return printSpeed;
    }

    public void setPrintSpeed(String printSpeed) {
        this.printSpeed = printSpeed;
    }

    public Integer getTimeToWaitForMoreData() {
        return timeToWaitForMoreData;
    }

    public void setTimeToWaitForMoreData(Integer timeToWaitForMoreData) {
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    public Integer getMaxTimeoutForRead() {
        return maxTimeoutForRead;
    }

    public void setMaxTimeoutForRead(Integer maxTimeoutForRead) {
        this.maxTimeoutForRead = maxTimeoutForRead;
    }

    /**
     * Returns the capitalized MaxDataToWrite field, which may be null.
     */
    public Integer getMaxDataToWrite() {
        return MaxDataToWrite;
    }

    public void setMaxDataToWrite(Integer maxDataToWrite) {
        MaxDataToWrite = maxDataToWrite;
    }

    public String getBatteryPercentage() {
        return BatteryPercentage;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        BatteryPercentage = batteryPercentage;
    }

    public String getDeviceUptime() {
        return DeviceUptime;
    }

    public void setDeviceUptime(String deviceUptime) {
        DeviceUptime = deviceUptime;
    }

    public String getTotalJobs() {
        return TotalJobs;
    }

    public void setTotalJobs(String totalJobs) {
        TotalJobs = totalJobs;
    }

    public String getBluetoothFriendlyName() {
        return BluetoothFriendlyName;
    }

    public void setBluetoothFriendlyName(String bluetoothFriendlyName) {
        BluetoothFriendlyName = bluetoothFriendlyName;
    }

    public String getHeadStatus() {
        return headStatus;
    }

    public void setHeadStatus(String headStatus) {
        this.headStatus = headStatus;
    }

    public String getPaperStatus() {
        return paperStatus;
    }

    public void setPaperStatus(String paperStatus) {
        this.paperStatus = paperStatus;
    }

    public String getRibbonStatus() {
        return ribbonStatus;
    }

    public void setRibbonStatus(String ribbonStatus) {
        this.ribbonStatus = ribbonStatus;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getIPAddress() {
        return IPAddress;
    }

    public void setIPAddress(String iPAddress) {
        IPAddress = iPAddress;
    }

    public String getLastAlert() {
        return lastAlert;
    }

    /**
     * Replaces the "N/A" default; passing null leaves the field null.
     */
    public void setLastAlert(String latestAlert) {
        this.lastAlert = latestAlert;
    }

    public String getIsLogsEnabled() {
        return isLogsEnabled;
    }

    public void setIsLogsEnabled(String isLogsEnabled) {
        this.isLogsEnabled = isLogsEnabled;
    }

    public String getErrorPacketsReceived() {
        return errorPacketsReceived;
    }

    public void setErrorPacketsReceived(String errorPacketsReceived) {
        this.errorPacketsReceived = errorPacketsReceived;
    }

    public String getTotalPacketsReceived() {
        return totalPacketsReceived;
    }

    public void setTotalPacketsReceived(String totalPacketsReceived) {
        this.totalPacketsReceived = totalPacketsReceived;
    }

    public String getErrorPacketsSent() {
        return errorPacketsSent;
    }

    public void setErrorPacketsSent(String errorPacketsSent) {
        this.errorPacketsSent = errorPacketsSent;
    }

    public String getTotalPacketsSent() {
        return totalPacketsSent;
    }

    public void setTotalPacketsSent(String totalPacketsSent) {
        this.totalPacketsSent = totalPacketsSent;
    }

    public String getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(String networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public String getTransmissionRate() {
        return transmissionRate;
    }

    public void setTransmissionRate(String transmissionRate) {
        this.transmissionRate = transmissionRate;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public Integer getRelativeDarkness() {
        return relativeDarkness;
    }

    public void setRelativeDarkness(Integer relativeDarkness) {
        this.relativeDarkness = relativeDarkness;
    }

    /**
     * The field must be set before this is called, because returning a primitive long unboxes the
     * Long and a null value throws NullPointerException. The same rule holds for each long getter
     * below.
     */
    public long getTotalLabelCount() {
        return totalLabelCount;
    }

    /**
     * The primitive argument is autoboxed into the Long field, so this setter and the other long
     * setters below can never store null.
     */
    public void setTotalLabelCount(long totalLabelCount) {
        this.totalLabelCount = totalLabelCount;
    }

    public long getTotalPrintLength() {
        return totalPrintLength;
    }

    public void setTotalPrintLength(long totalPrintLength) {
        this.totalPrintLength = totalPrintLength;
    }

    public long getLatchOpenCount() {
        return latchOpenCount;
    }

    public void setLatchOpenCount(long latchOpenCount) {
        this.latchOpenCount = latchOpenCount;
    }

    public long getNetMediaLength() {
        return netMediaLength;
    }

    public void setNetMediaLength(long netMediaLength) {
        this.netMediaLength = netMediaLength;
    }

    public long getLabelDotLength() {
        return labelDotLength;
    }

    public void setLabelDotLength(long labelDotLength) {
        this.labelDotLength = labelDotLength;
    }

    public long getHeadClean() {
        return headClean;
    }

    public void setHeadClean(long headClean) {
        this.headClean = headClean;
    }

    public long getHeadNew() {
        return headNew;
    }

    public void setHeadNew(long headNew) {
        this.headNew = headNew;
    }

    /**
     * May return null, since printTone has no default.
     */
    public Integer getPrintTone() {
        return printTone;
    }

    public void setPrintTone(Integer printTone) {
        this.printTone = printTone;
    }


}
