/*
 * Gathers tracking strings. Traces are trimmed and grouped by key, each key keeping its own list
 * in arrival order, while click and impression URLs are appended to two flat lists.
 */
package com.smaato.soma.tracking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TraceCollector {
    private Vector<String> clickUrls = null;
    private Vector<String> impressionUrls = null;
    private Map<String, Vector<String>> tmpTracer = null;

    public TraceCollector() {
        this.tmpTracer = new HashMap();
        this.impressionUrls = new Vector();
        this.clickUrls = new Vector();
    }

    public void addTrace(String key, String trace) {
        // A repeated key appends to its existing list, and duplicates of the same trace are kept.
        if (this.tmpTracer.containsKey(key)) {
            ((Vector)this.tmpTracer.get(key)).add(trace.trim());
        } else {
            Vector vector = new Vector();
            vector.add(trace.trim());
            this.tmpTracer.put(key, vector);
        }
    }

    public void addClickUrls(List<String> list) {
        this.clickUrls.addAll(list);
    }

    public void addImpressionUrls(List<String> list) {
        this.impressionUrls.addAll(list);
    }
}
