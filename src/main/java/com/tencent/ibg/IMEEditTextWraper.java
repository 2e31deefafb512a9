/*
 * Drives the soft keyboard for native code through one hidden EditText. Init adds the field to the
 * given layout. openIMEKeyboard and closeIMEKeyboard post to the main thread to show or hide it,
 * and each edit while it is open is sent to nativeSetInputText with the current cursor position.
 * The text watcher is attached only after the starting text and cursor are set, and it is removed
 * before the field is cleared, so neither step is echoed to native code. Init must run before
 * either keyboard call, since it creates the field and the handler they post to.
 */
package com.tencent.ibg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IMEEditTextWraper implements TextWatcher ,TextView.OnEditorActionListener{

	private EditText mTextField;
	
	/**
	 * Created eagerly, so getInstance always returns this same object.
	 */
	private static IMEEditTextWraper sInstance = new IMEEditTextWraper();
	
	private static Handler sHandler;
	
	private static RelativeLayout sLayout;
	
	private static native void nativeSetInputText(String text, int cursorIndex);
	
	public static void Init( RelativeLayout layout )
	{
		sLayout = layout;

		// setTextField also creates sHandler and registers the editor-action listener, which is
		// why Init must come before any keyboard call.
		sInstance.setTextField(new EditText( layout.getContext() ));

		sInstance.mTextField.setCursorVisible(false);//设置输入框中的光标不可见
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT );
		
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		sInstance.mTextField.setLayoutParams( lp );
		// Kept invisible until openIMEKeyboard shows it; it exists only to receive IME input.
		sInstance.mTextField.setVisibility(View.INVISIBLE);
		
		sLayout.addView( sInstance.mTextField );
	}
	
	public TextView getTextField()
	{
		return mTextField;
	}
	
	public static IMEEditTextWraper getInstance()
	{
		if ( sInstance == null )
		{
			sInstance = new IMEEditTextWraper();
		}
		return sInstance;
	}
	
	public void setTextField( EditText et )
	{
		mTextField = et;
		
		if ( mTextField != null )
		{
			mTextField.setOnEditorActionListener(this);
		}	
		
		if ( sHandler == null )
		{
			sHandler = new Handler(Looper.getMainLooper());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
    	// Forwards the whole text, not just the changed range, after every edit.
    	setInputText( s.toString() );
	}
	
	@Override
	public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {

		boolean toClose = false;
		
		// Done or Go hides the keyboard and consumes the action; any other action returns false so
		// default handling still runs.
		if( actionId == EditorInfo.IME_ACTION_DONE
				 || actionId == EditorInfo.IME_ACTION_GO ){
			closeIMEKeyboard();
			
			toClose = true;
		}
		return toClose;
	}
	
	public void setInputText(String text){
		
		// Selection start serves as the cursor index; for a collapsed selection it is the caret
		// position.
		int cursorPosition = mTextField.getSelectionStart();
		nativeSetInputText( text ,cursorPosition);
	}

	/*
	 * bit0:	TYPE_TEXT_VARIATION_PASSWORD	128
	 * bit1:	TYPE_CLASS_NUMBER（带符号、小数）	12290
	 * bit2:	TYPE_TEXT_VARIATION_EMAIL_ADDRESS	32
	 * bit3:	TYPE_TEXT_FLAG_MULTI_LINE	131072
	 * bit4:	TYPE_TEXT_VARIATION_URI	16
	 */	
	public static void openIMEKeyboard(final String text, final int attrs,final int maxLength,final int cursorIndex){
		sHandler.post(new Runnable(){  
	        public void run() {  
	            if ( sInstance.mTextField != null ){ 
	            	sInstance.mTextField.setVisibility( View.VISIBLE );
	            	// Detached first so the text reset in showImeKeyBoard is not forwarded; that
	            	// method attaches it again at its end.
	            	sInstance.removeTextChangedListener();
	        		// If focus is refused the keyboard is not shown, but the field stays visible.
	        		if (sInstance.requestFocus()){
	        			sInstance.showImeKeyBoard( text,attrs,maxLength,cursorIndex );
	        		}
	            }
	        }  
		});
	}
	
	public static void closeIMEKeyboard(){
		sHandler.post(new Runnable(){  
			public void run() {  
	            if ( sInstance.mTextField != null ){ 
	            	sInstance.mTextField.setVisibility( View.INVISIBLE );
	            	sInstance.hideImeKeyBoard();
	            }
			}  
		});
	}
	
	 /**
	  * Bit 1 selects a signed decimal number field and ignores all other bits. Otherwise the text
	  * bits combine, but only one variation is taken (password, then email, then URI), e.g. attrs 5
	  * (bits 0 and 2) gives 1|128 = 129.
	  */
	 private void setTextFieldAttr( int nAttr ) {

		int nTest = nAttr & 1<<1;//数字类型，忽略其他文本属性
		if( nTest != 0 ){
			int nEtAttr = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;//12290
			mTextField.setInputType(nEtAttr);
		}
		else{	
			int nEtAttr = InputType.TYPE_CLASS_TEXT;//1
			
			nTest = nAttr & 1<<0;
			if( nTest != 0 ) nEtAttr |= InputType.TYPE_TEXT_VARIATION_PASSWORD;//128
			
			nTest = nAttr & 1<<2;
			// A variation is a value inside a mask, not a free bit: OR-ing 128 and 32 would give
			// 160, the web edit text variation, so email and URI apply only while no variation is
			// set.
			if( nTest != 0 && (nEtAttr & InputType.TYPE_MASK_VARIATION) == 0 ) nEtAttr |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;//32
					
			nTest = nAttr & 1<<3;
			if( nTest != 0 ) nEtAttr |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;//131072
			
			nTest = nAttr & 1<<4;
			if( nTest != 0 && (nEtAttr & InputType.TYPE_MASK_VARIATION) == 0 ) nEtAttr |= InputType.TYPE_TEXT_VARIATION_URI;//16
			
			mTextField.setInputType(nEtAttr);
		}	
	}
	 
	private void showImeKeyBoard(String text , int attrs ,int maxlen,int cursorIndex){
		setTextFieldAttr(attrs);
		// The length filter also applies to the text appended below, so starting text longer than
		// maxlen is cut.
		mTextField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxlen)});

		mTextField.setText("");

		if (null != text && text.length() > 0) {
			String text_ = text;
			// A single trailing newline is dropped, e.g. "abc\n" is shown as "abc".
			if (text.charAt(text.length() - 1) == '\n') {
				text_ = text.substring(0, text.length() - 1);
			}
			mTextField.append(text_);
		}
	
		// Clamped so that an index past the end, such as 10 for "abc", lands at 3.
		if (cursorIndex > mTextField.length()){
			cursorIndex = mTextField.length();
		}
		mTextField.setSelection(cursorIndex);
		
		mTextField.addTextChangedListener(this);
		
		InputMethodManager imm = (InputMethodManager) mTextField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.showSoftInput(mTextField, 0);
	}
	
	private void hideImeKeyBoard(){
		// Detached before clearing so the empty text is not reported to native code.
		mTextField.removeTextChangedListener(this);
		mTextField.setText("");
		InputMethodManager imm = (InputMethodManager) mTextField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
	}
	
	private void setVisibility(int visibility)
	{
		mTextField.setVisibility(visibility);
	}
	
	private boolean requestFocus()
	{
		return mTextField.requestFocus();
	}
	
	private void removeTextChangedListener()
	{
		mTextField.removeTextChangedListener(this);
	}
}
