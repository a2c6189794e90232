/*
 * Holds the base address of the payment server.
 */
package com.pelsanex.statistics;

public class PayServerConfig {
    public static final String URL = "http://api.paysdk.example:5191/";
}
