// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.PrinterStatus, written from the
// app's calls.
package com.zebra.sdk.printer;

/**
 * The printer's state when it was asked.
 */
public class PrinterStatus {
    public final boolean isHeadOpen;
    public final boolean isPaperOut;
    public final boolean isRibbonOut;

    PrinterStatus(boolean isHeadOpen, boolean isPaperOut, boolean isRibbonOut) {
        this.isHeadOpen = isHeadOpen;
        this.isPaperOut = isPaperOut;
        this.isRibbonOut = isRibbonOut;
    }
}
