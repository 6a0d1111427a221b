// A stand-in for the Smaato SDK's FraudesType: the kinds of ad fraud a report can name.
package com.smaato.soma.measurements;

public enum FraudesType {
    AUTO_REDIRECT,
    AUTO_CLICK,
    WRONG_CLICK
}
