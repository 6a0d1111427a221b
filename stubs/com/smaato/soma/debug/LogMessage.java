// A stand-in for the Smaato SDK's LogMessage: one message for the SDK's debug log.
package com.smaato.soma.debug;

public class LogMessage {

    final String tag;
    final String message;
    final int level;
    final DebugCategory category;

    public LogMessage(String tag, String message, int level, DebugCategory category) {
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.category = category;
    }
}
