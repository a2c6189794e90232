/*
 * Holds the statistics upload address, the same value as EventStatistics' private URL.
 */
package com.pelsanex.statistics;

public interface EventUrlConfig {
    static final String URL = "http://data.paysdk.example:5182/useractive";
}
