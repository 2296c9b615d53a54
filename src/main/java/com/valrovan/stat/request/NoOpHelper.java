/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valrovan.stat.request;

class NoOpHelper {

}
