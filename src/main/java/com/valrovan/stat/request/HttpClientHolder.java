/*
 * Holds the single HttpClient, created when this class is first used.
 */
package com.valrovan.stat.request;

class HttpClientHolder {

    public static final HttpClient INSTANCE = new HttpClient();

}
