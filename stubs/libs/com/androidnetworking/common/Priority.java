package com.androidnetworking.common;

/**
 * Stand-in for Fast Android Networking's request priority. Only the value the app uses; the
 * stand-in does not order requests by it.
 */
public enum Priority {
    HIGH
}
