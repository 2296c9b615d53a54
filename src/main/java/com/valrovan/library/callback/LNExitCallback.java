/*
 * Declares two no-argument exit notices: onExitChannel and onExitGame.
 */
package com.valrovan.library.callback;

public interface LNExitCallback {

	public abstract void onExitChannel();

	public abstract void onExitGame();
}
