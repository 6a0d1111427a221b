/*
 * Holds a list of strings; getItems returns the live Vector, so callers change it directly.
 */
package com.smaato.soma.tracking;

import java.util.Vector;

public class StringList {
    private Vector<String> items = new Vector();

    public Vector<String> getItems() {
        return this.items;
    }
}
