// A stand-in for the Smaato SDK's DebugCategory: the level of a log message.
package com.smaato.soma.debug;

public enum DebugCategory {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
