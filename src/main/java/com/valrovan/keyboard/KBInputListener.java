/*
 * TextWatcher extended with one end-of-input notice that carries the action-key flag.
 */
package com.valrovan.keyboard;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher 
{
	public void onTextCompleted (boolean wasActionButtonPressed);
}
