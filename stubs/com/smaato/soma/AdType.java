// A stand-in for the Smaato SDK's AdType: the kind of ad a response holds.
package com.smaato.soma;

public enum AdType {
    ALL,
    DISPLAY,
    IMAGE,
    TEXT,
    VAST,
    NATIVE,
    VIDEO,
    RICHMEDIA
}
