package com.valsatra.distributor;

/**
 * A listener, which can be used to receive
 * a callback after the registration process has been completed.
 */
public interface GCMRegistrationListener {

    /**
     * Implementations receive the registration token as a String through this method.
     */
    void registrationCallback(String registrationToken) ;
}
