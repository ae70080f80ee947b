package com.lanrotra.zebraprinterconnector;

/**
 * Name and second line for one row of the printer list.
 */
class PrinterItem {
    private String name;
    private String subMessage;

    public PrinterItem(String name, String subMessage) {
        this.name = name;
        this.subMessage = subMessage;
    }

    public String getName() {
        return name;
    }

    public String getSubMessage() {
        return subMessage;
    }
}
