/*
 * Holds the single ApiFacade, created when this class is first used.
 */
package com.valrovan.stat.request;

class ApiFacadeHolder {
    public static final ApiFacade INSTANCE = new ApiFacade();
}
