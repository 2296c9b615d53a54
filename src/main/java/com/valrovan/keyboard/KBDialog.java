/*
 * Hosts a one-pixel, fully transparent EditText in a bottom-aligned, undimmed dialog, so the soft
 * keyboard shows and its typing lands in that field's text. Text changes go straight to the
 * KBInputListener, which is registered as a TextWatcher. The back key and the editor's send action
 * end input and report through onTextCompleted. Touches that the base Dialog treats as cancelling
 * are recorded as raw coordinates instead of closing the dialog.
 */
package com.valrovan.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class KBDialog extends Dialog
{ 
	
	/**
	 * Set once input ends by back, so dismiss does not report a second time.
	 */
	private boolean textCompleted = false;
	/**
	 * Cleared only while the base touch handler runs, so a touch cannot cancel the dialog through
	 * cancel().
	 */
	private boolean canCancel = true;
	
	private final KBView inputView;
	private final KBInputListener listener;
	
	public KBDialog ( Context context, KBInputListener listener )
	{
		super( context );
		
		super.getWindow( ).setGravity( Gravity.BOTTOM );
		// Android requires requestFeature to run before setContentView.
		super.getWindow( ).requestFeature( Window.FEATURE_NO_TITLE );
		// Asks for the soft keyboard to be shown when the window gets focus.
		super.getWindow( ).setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		Drawable dw = new ColorDrawable( 0x00000000 );
		super.getWindow( ).setBackgroundDrawable( dw );
		
		this.listener = listener;
		inputView = new KBView( context );
		// The listener sees every edit, including text added by appendString and cleared by
		// clearText.
		inputView.addTextChangedListener( this.listener );
		super.setContentView( inputView );
		
		inputView.setFocusableInTouchMode( true );
		// The field stays in the view tree to hold focus and take input, but it takes one pixel
		// and draws nothing.
		inputView.setHeight( 1 );
		inputView.setWidth( 1 );
		inputView.setWillNotDraw( true );
		inputView.setCursorVisible( false );
		inputView.setAlpha( 0.0f );
		
		super.getWindow( ).clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
	}
	
	public void clearText( )
	{
		if( inputView.getText( ).length( ) > 0 )
		{
			inputView.getText( ).clear( );
		}
	}
	
	public void show( )
	{
		super.show( );
		
		// Focus on the hidden field routes keyboard input into it; it is requested after show,
		// once the view is attached.
		inputView.requestFocus( );
	}
	
	public void appendString( final String val )
	{
		inputView.getText( ).append( val );
	}
	
	public void setIndex( int index )
	{
		// Clamps into 0 through the length; with text "abc", 7 becomes 3 and -2 becomes 0.
		index = Math.min( inputView.getText( ).length(  ), Math.max( 0, index ) );
		Selection.setSelection( inputView.getText( ),index );
	}
	
	public void dismiss( )
	{
		// The listener is told that input ended even when the dialog is closed from outside.
		if( !textCompleted )
		{
			listener.onTextCompleted( false );
		}
		
		super.dismiss( );
	}
	
	protected void onStop( )
	{
		super.onStop( );
		// Edits made after the dialog stops no longer reach the listener.
		inputView.removeTextChangedListener( listener );
	}
	
	private void onTextCompleted( boolean wasActionButtonPressed )
	{
		// Back ends the dialog; the send action leaves it open and only reports true.
		if( !wasActionButtonPressed )
		{
			// Set before dismiss, so dismiss skips its own false report and the listener hears
			// false only once.
			textCompleted = true;
			dismiss( );
		}
		
		listener.onTextCompleted( wasActionButtonPressed );
	}
	
	public int touchX;
	public int touchY;
	
	public boolean onTouchEvent( MotionEvent m )
	{
		// The base handler may call cancel() for a touch outside; the override ignores that call
		// while canCancel is false.
		canCancel = false;
		boolean cancelState = super.onTouchEvent( m );
		canCancel = true;
		
		// True means the base handler treated the touch as a cancelling one; its raw screen point
		// is kept for touchX and touchY.
		if( cancelState )
		{
			touchX = (int)m.getRawX( );
			touchY = (int)m.getRawY( );
		}
		
		// The touch is never consumed here.
		return false;
	}
	
	public void cancel( )
	{
		if( canCancel )
		{
			super.cancel( );
		}
	}
	
	public void clearTouchPoint( )
	{
		touchX = 0;
		touchY = 0;
	}
	
	private class KBView extends EditText implements TextView.OnEditorActionListener
	{
		
		public KBView(Context context) 
		{
			super(context);
			setOnEditorActionListener( this );
		}
		
		public InputConnection onCreateInputConnection (EditorInfo outAttrs) 
		{
			// empty actionLabel & plain text input without suggestions:
			outAttrs.actionLabel = null;
			outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			// no extract/fullscreen UI, enter key sends:
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND;
			return new BaseInputConnection( this, false );
		}

		public boolean onCheckIsTextEditor( )
		{
			return true;
		}
		
		public boolean onKeyPreIme (int keyCode, KeyEvent event)
		{
			boolean ret = false;
			
			// Back is handled before the IME sees it; returning true stops further handling, and
			// input ends as not by the action key.
			if( keyCode == KeyEvent.KEYCODE_BACK )
			{
				onTextCompleted( false );
				ret = true;
			}
			else
			{
				ret = super.onKeyPreIme( keyCode, event );
			}
			
			return ret;
		}
		
		public boolean onEditorAction (TextView v, int actionId, KeyEvent event) 
		{
			// Only the key release triggers completion; every editor action is reported as
			// handled.
			if ( event.getAction( ) == KeyEvent.ACTION_UP )
			{
				onTextCompleted( true );
			}
			
			return true;
		}
		
	}
	
}
