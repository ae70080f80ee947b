/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.lanrotra.zebraprinterconnector.mqtt;

public class ThingsService {
}
