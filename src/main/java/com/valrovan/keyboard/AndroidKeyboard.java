/*
 * Bridges Unity calls to a hidden Android text-input dialog. Static synchronized entry points
 * forward to one shared instance, which creates, updates and dismisses a KBDialog on the UI thread
 * through runOnUiThread. The dialog reports edits and the end of input back through the
 * KBInputListener methods, which store the latest text and the action-key flag in fields. Callers
 * then poll isDone, isCanceled and getText, which read fields written from both the caller's
 * thread and the UI thread.
 */
package com.valrovan.keyboard;

import android.app.Activity;
import android.text.Editable;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard implements KBInputListener 
{
	
	static final String logTag = "AndroidKeyboard";
	private KBDialog inputDialog = null;
	
	private int cacheIndex;
	/**
	 * Text handed to open that is not yet in the dialog; it is emptied once the UI thread appends
	 * it, so getText shows it exactly once.
	 */
	private String defaultString = "";
	/**
	 * Whole current text of the dialog's field, copied in onTextChanged; getText joins it after
	 * defaultString.
	 */
	private String lastKnownInputText = "";
	/**
	 * True while input ended with the action key; it makes isDone true and isCanceled false even
	 * though the dialog stays visible.
	 */
	private boolean wasActionButtonPressed = false;
	
	private static final AndroidKeyboard instance = new AndroidKeyboard();
	
	private AndroidKeyboard( )
	{}
	
	// static unity-mapped-methods:
	
	public static synchronized void open(final String currentStr)
	{
		instance.doOpen(currentStr);
	}
	
	public static synchronized void close( )
	{
		instance.doClose( );
	}
	
	public static synchronized void cancel( )
	{
		instance.doCancel( );
	}
	
	public static synchronized boolean isDone( )
	{
		return instance.doIsDone( );
	}
	
	public static synchronized boolean isCanceled( )
	{
		return instance.doIsCanceled( );
	}
	
	public static synchronized boolean isVisible( )
	{
		return instance.doIsVisible( );
	}
	
	public static synchronized boolean isActionPress( )
	{
		return instance.actionButtonPress( );
	}
	
	public static synchronized void updateActionPress( boolean state )
	{
		instance.updateActionButtonState( state );
	}
	
	public static synchronized void updateEditIndex( int index )
	{
		instance.updateEditPos( index );
	}
	
	public static synchronized void clearInputField( )
	{
		instance.clearInput( );
	}
	
	public static synchronized String getText( )
	{
		return instance.doGetText( );
	}
	
	public static synchronized int getTouchX( )
	{
		return instance.touchX( );
	}
	
	public static synchronized int getTouchY( )
	{
		return instance.touchY( );
	}
	
	public static synchronized void clearTouchPosition( )
	{
		instance.clearTouchPos( );
	}
	
	// helper methods:
	
	private Activity getActivity( )
	{
		return UnityPlayer.currentActivity;
	}
	
	private void doOpen( final String currentStr )
	{
		// Example: open("ab") makes getText return "ab" at once; after the UI thread appends it,
		// onTextChanged sets lastKnownInputText to "ab" and this field goes back to empty, so the
		// result stays "ab".
		defaultString = currentStr;
		lastKnownInputText = "";
		
		// Only the UI thread creates the dialog, so visibility is checked again inside the task;
		// if two quick opens both see no dialog, the inner check stops the second task from making
		// another one.
		if( !doIsVisible( ) )
		{
			// Clears an earlier action-key result so the new session starts as not done.
			wasActionButtonPressed = false;
			
			getActivity( ).runOnUiThread( new Runnable( )
			{
				public void run( )
				{
					if( !doIsVisible( ) )
					{
						inputDialog = new KBDialog( getActivity( ), AndroidKeyboard.this );
						inputDialog.show( );
						// Appending fires onTextChanged, which copies the text into
						// lastKnownInputText before defaultString is emptied.
						inputDialog.appendString( defaultString );
						
						defaultString = "";
					}
				}
			} );
		}
		else
		{
			// the open dialog takes the new text in place of its own
			getActivity( ).runOnUiThread( new Runnable( )
			{
				public void run( )
				{
					if( doIsVisible( ) )
					{
						inputDialog.clearText( );
						inputDialog.appendString( defaultString );
						defaultString = "";
					}
				}
			} );
		}
	}
	
	private void doClose( )
	{
		getActivity( ).runOnUiThread( new Runnable( )
		{
			public void run( )
			{
				// KBDialog.dismiss reports onTextCompleted(false) unless input had already ended,
				// so after close both isDone and isCanceled read true.
				if( inputDialog != null )
				{
					inputDialog.dismiss( );
					inputDialog = null;
				}
			}
		} );
	}
	
	private void doCancel( )
	{
		if( inputDialog != null )
		{
			inputDialog.cancel( );
		}
	}
	
	private boolean doIsVisible( )
	{
		// A dialog object that exists but no longer shows, as after cancel or the back key, counts
		// as not visible.
		return ( inputDialog != null && inputDialog.isShowing( ) );
	}
	
	public boolean doIsDone( )
	{
		// Example: after the back key the dialog is gone, so this is true; after the action key
		// the dialog stays open, but the flag makes it true.
		return ( !doIsVisible( ) || wasActionButtonPressed );
	}
	
	public boolean doIsCanceled( )
	{
		// Done without the action key means input ended by back, cancel or close.
		return ( doIsDone( ) && !wasActionButtonPressed );
	}
	
	public boolean actionButtonPress( )
	{
		return wasActionButtonPressed;
	}
	
	public void updateActionButtonState( boolean state )
	{
		wasActionButtonPressed = state;
	}
	
	public void updateEditPos( int index )
	{
		// The task reads cacheIndex when it runs, so if several updates queue up, each applies the
		// latest index; KBDialog.setIndex clamps it to the text.
		cacheIndex = index;
		getActivity( ).runOnUiThread( new Runnable( )
		{
			public void run( )
			{
				if( doIsVisible( ) && inputDialog != null )
				{
					inputDialog.setIndex( cacheIndex );
				}
			}
		} );
	}
	
	public void clearInput( )
	{
		// Both fields are emptied at once, so getText returns empty even before the UI thread
		// clears the view.
		lastKnownInputText = "";
		defaultString = "";
		
		getActivity( ).runOnUiThread( new Runnable( )
		{
			public void run( )
			{
				if( doIsVisible( ) )
				{
					inputDialog.clearText( );
				}
			}
		} );
	}
	
	public String doGetText( )
	{
		return defaultString + lastKnownInputText;
	}
	
	// KBInputListener implement:
	
	public void afterTextChanged (Editable s) {}
	public void beforeTextChanged (CharSequence s, int start, int count,
			int after) {}
	
	public void onTextChanged (CharSequence s, int start, int before, int count)
	{
		// s is the field's full text, not only the changed span, so it replaces the stored value.
		lastKnownInputText = s.toString( );
	}

	public void onTextCompleted( boolean wasActionButtonPressed )
	{
		// KBDialog calls this with true for the action key and with false when input ends by back
		// or by dismissal.
		this.wasActionButtonPressed = wasActionButtonPressed;
	}
	
	public int touchX( )
	{
		// Zero when no dialog exists; otherwise the last raw screen point recorded by
		// KBDialog.onTouchEvent, until clearTouchPosition zeroes it.
		return ( inputDialog == null ) ? 0 : inputDialog.touchX; 
	}
	
	public int touchY( )
	{
		return ( inputDialog == null ) ? 0 : inputDialog.touchY;
	}
	
	public void clearTouchPos( )
	{
		if( inputDialog != null )
		{
			inputDialog.clearTouchPoint( );
		}
	}
	
}
