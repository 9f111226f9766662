/*
 * Names three data files, in a fixed order, as a package-visible array.
 */
package com.lorrevo.verbentrainer;

public class DataFiles {
    static final String[] names = new String[] {
            "DATA_A.006",
            "DATA_A.007",
            "DATA_A.008"
    };
}
