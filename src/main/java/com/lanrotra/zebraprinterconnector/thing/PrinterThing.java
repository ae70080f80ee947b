/*
 * Declares no fields or methods, so its instances hold no state.
 */
package com.lanrotra.zebraprinterconnector.thing;

public class PrinterThing {
}
