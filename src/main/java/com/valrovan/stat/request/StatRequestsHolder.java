/*
 * Holds the single StatRequests, created when this class is first used.
 */
package com.valrovan.stat.request;

class StatRequestsHolder {

    public static final StatRequests INSTANCE = new StatRequests();

}
