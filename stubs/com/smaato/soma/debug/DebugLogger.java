// A stand-in for the Smaato SDK's DebugLogger: writes SDK messages to the Android log.
package com.smaato.soma.debug;

import android.util.Log;

public class DebugLogger {

    public static void log(LogMessage message) {
        switch (message.category) {
            case ERROR:
                Log.e(message.tag, message.message);
                break;
            case WARNING:
                Log.w(message.tag, message.message);
                break;
            case INFO:
                Log.i(message.tag, message.message);
                break;
            default:
                Log.d(message.tag, message.message);
        }
    }
}
