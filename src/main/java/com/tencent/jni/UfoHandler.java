/*
 * Carries out view requests sent to this handler from the GLThread side: each Message's what field
 * picks an action, and its Bundle (or obj) carries the arguments, above all a "viewFlag" string
 * that names a view. A view flag is the decimal index of a slot in a list. allocViewFlag hands one
 * out, the creation cases bind the new view to it with setViewByViewFlag, and removal or close
 * frees it for reuse. Edit texts are also kept in a map by flag; their watcher and the
 * image-button listeners report edits, editor actions and touches back through GLThread static
 * calls. handleMessage processes each message under the handler's own monitor and ends with
 * notify(), so a sender that waits on this handler can resume once its request is done and read
 * results such as hasKeyboardHided().
 */
package com.tencent.jni;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.util.BaseResUtill;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UfoHandler extends Handler {

    /**
     * One slot in the view-flag table: mState 0 marks the slot free for allocViewFlag, 1 marks it
     * taken. A taken slot may still hold a null view between allocation and setViewByViewFlag.
     */
    class MyView {
        public MyView(View view, int state) {
            mView = view;
            mState = state;
        }

        public MyView() {
            mView = null;
            mState = 0;
        }

        public View mView;
        public int mState;
    }

    /**
     * The constructor casts the passed Context to this type, so the handler can only be built with
     * that activity. It adds, removes and configures every view that handleMessage creates.
     */
    private ActivityMain mActivityMain;
    /**
     * Slot table indexed by view flag. Slots are never removed, only marked free, so a flag stays
     * a valid index for as long as the handler lives.
     */
    private ArrayList<MyView> mArrayListViews;
    /**
     * Edit-text records keyed by the same flag string as the slot table. An entry is added only by
     * UFO_CREATE_EDITTEXT and removed only when UFO_REMOVE_VIEW removes an EditText.
     */
    private Map<String, MyEditText> mMapEditTexts;
    /**
     * A single zero-size field, created on first use and shared by all edit texts; after each
     * edit-text creation focus is requested on it.
     */
    private EditText mEditTextForFocus;
    /**
     * Result of the last UFO_HIDE_KEYBOARD: true when at least one hide call reported that it
     * closed the keyboard. hasKeyboardHided() returns it.
     */
    private boolean mHasKeyboardHided;

    /**
     * Values for Message.what that select the case in handleMessage.
     */
    public static final int UFO_SHOW_VIEW = 0;
    public static final int UFO_HIDE_VIEW = 1;
    public static final int UFO_REMOVE_VIEW = 2;
    public static final int UFO_SET_VIEW_POSITION = 3;
    public static final int UFO_SET_VIEW_WIDTH = 4;
    public static final int UFO_SET_VIEW_HEIGHT = 5;

    public static final int UFO_CREATE_EDITTEXT = 6;

    public static final int UFO_SHOW_SOFT_KEYBOARD = 7;
    public static final int UFO_CLEAR_TEXT = 8;
    public static final int UFO_SET_TEXT = 9;
    public static final int UFO_GET_TEXT = 10;
    public static final int UFO_SET_TEXTSIZE = 11;
    public static final int UFO_SET_TEXTCOLOR = 12;

    public static final int UFO_SET_BRIGHTNESS = 13;

    public static final int UFO_HIDE_KEYBOARD = 14;

    public static final int UFO_SET_MAXTEXT = 15;

    public static final int UFO_WEBVIEW_CREATE = 16;
    public static final int UFO_WEBVIEW_LOAD_URL = 17;
    public static final int UFO_WEBVIEW_GOFORWARD = 18;
    public static final int UFO_WEBVIEW_GOBACK = 19;
    public static final int UFO_WEBVIEW_STOP = 20;
    public static final int UFO_WEBVIEW_CLOSE = 21;
    public static final int UFO_WEBVIEW_SET_BG = 22;
    public static final int UFO_WEBVIEW_SET_SCROLLBAR = 23;
    public static final int UFO_WEBVIEW_SET_VISIBLE = 24;
    public static final int UFO_WEBVIEW_ISVISIBLE = 25;

    public static final int UFO_WEBVIEW_REFRESH = 26;
    public static final int UFO_WEBVIEW_REFRESH_WITHOUT_FOCUS = 27;
    public static final int UFO_WEBVIEW_SET_CACHE_ENABLE = 28;
    public static final int UFO_WEBVIEW_CAN_GOBACK = 29;
    public static final int UFO_WEBVIEW_CAN_GOFORWARD = 30;
    public static final int UFO_PLAY_VIDEO = 31;
    public static final int UFO_REMOVE_VIEW_FROM_PARENT = 32;
    public static final int UFO_WEBVIEW_TIMEOUT = 33;
    public static final int UFO_CREATE_IMAGE_BUTTON = 34;
    public static final int UFO_LAUNCH_BROWSER = 35;

    // for inputtype
    public static final int UFO_KEYBOARD_DEFAULT = 0;
    /**
     * Keyboard choices read from "keyboardType" when an edit text is created. ASCII maps to the
     * same plain text class as DEFAULT, and the choice is ignored when "isPassword" is set.
     */
    public static final int UFO_KEYBOARD_NUMBER = 1;
    public static final int UFO_KEYBOARD_ASCII = 2;
    public static final int UFO_KEYBOARD_PHONE = 3;

    // for align
    public static final int UFO_ALIGN_HORIZONTAL_LEFT = 1;
    /**
     * Values for "alignType". Any other value, including the default 0, adds no horizontal
     * gravity.
     */
    public static final int UFO_ALIGN_HORIZONTAL_RIGHT = 2;
    public static final int UFO_ALIGN_HORIZONTAL_CENTER = 3;

    // for button event
    public static final int UFO_BUTTON_DOWN = 0;
    /**
     * Event codes sent to GLThread.ufoOnButtonAction by the image-button listeners.
     */
    public static final int UFO_BUTTON_UP = 1;
    public static final int UFO_BUTTON_CLICKED = 2;
    public static final int UFO_BUTTON_CANCEL = 3;

	/**
	 * Same value as the platform constant of this name. It is passed through reflection in
	 * UFO_PLAY_VIDEO so the call can be attempted without naming the constant directly.
	 */
	public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;

	/**
	 * The no-argument Handler constructor binds to the Looper of the calling thread, so this must
	 * be built on a thread that has one; the views touched in handleMessage then live on that
	 * thread.
	 */
	public UfoHandler(Context context) {
        super();
        mActivityMain = (ActivityMain) context;
        mMapEditTexts = new HashMap<>();
        mEditTextForFocus = null;
        mArrayListViews = new ArrayList<>(5);
    }

    /**
     * Reports each edit to the GL side with the new and the previous full text. mNewText starts as
     * the text the field holds when the watcher is built (UFO_SET_TEXT sets it again), so the first
     * change reports that text as the old value.
     */
    class MyTextWatcher implements android.text.TextWatcher, TextView.OnEditorActionListener {
        /**
         * mOldText starts empty and is overwritten by the first onTextChanged. Only mNewText
         * carries state across edits.
         */
        MyTextWatcher(EditText editText) {
            mEditText = editText;
            mOldText = new String("");
            mNewText = new String(editText.getText().toString());
        }

        /**
         * Marks the edited field as changed in its MyEditText record. findViewFlag looks the field
         * up by identity, so the record is found only while the field is bound to a slot and
         * registered in the map.
         */
        public void afterTextChanged(Editable s) {
            MyEditText myEditText = findMyEditText(findViewFlag(mEditText));
            if (myEditText != null) {
                myEditText.mTextChanged = true;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs after every change, including setText calls made while the watcher is attached.
         * Example: typing "b" after "a" sends the field's flag with new "ab" and old "a".
         */
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            mOldText = mNewText;
            mNewText = s.toString();
            GLThread.ufoOnTextChanged(findViewFlag(mEditText), mNewText, mOldText);
        }

        /**
         * Returning false leaves the action unconsumed, so the platform's default handling of DONE
         * or NEXT still runs after the GL side or the layout request is notified.
         */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                GLThread.ufoOnTextDone(findViewFlag(mEditText));
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mActivityMain.requesSubViewLayout();
            }
            return false;
        }

        private EditText mEditText;
        private String mOldText, mNewText;
    }

    /**
     * Per-field record kept in mMapEditTexts: the view, a dirty flag set by afterTextChanged and
     * cleared by UFO_SET_TEXT, and the watcher that UFO_SET_TEXT detaches and re-attaches.
     */
    class MyEditText {
        public EditText mEditText;
        public boolean mTextChanged;
        public MyTextWatcher mTextWatcher;
    }

    /**
     * Returns the first free slot's index, or appends a new taken slot when none is free. Example:
     * with slots [taken, free, taken] it returns "1"; with three taken slots it adds one and
     * returns "3". The slot is marked taken at once, so two calls before binding never share a
     * flag.
     */
    public String allocViewFlag() {
        ListIterator<MyView> iter = mArrayListViews.listIterator();

        int index = -1;

        while (iter.hasNext()) {
            MyView myView = iter.next();
            if (myView.mState == 0) {
                myView.mState = 1;
                index = iter.previousIndex();
                break;
            }
        }

        // No free slot was found, so the list grows and the new last index becomes the flag.
        if (index == -1) {
            mArrayListViews.add(new MyView(null, 1));
            index = mArrayListViews.size() - 1;
        }
        return Integer.toString(index);
    }

    /**
     * Clears the view and frees the slot so allocViewFlag can hand the same flag out again.
     * Integer.parseInt throws on a non-numeric flag; an index outside the list is ignored.
     */
    public void freeViewFlag(String str) {
        int index;

        index = Integer.parseInt(str);

        if (index >-1 && index< mArrayListViews.size()) {
            MyView myView = mArrayListViews.get(index);

            if (myView != null)
            {
                myView.mView = null;
                myView.mState = 0;
            }
        }
    }

    /**
     * Binds a view to a flag that allocViewFlag has already handed out. An out-of-range flag is
     * ignored, so the view is still added to the screen but cannot be found by flag.
     */
    public void setViewByViewFlag(String str, View view) {
        int index;

        index = Integer.parseInt(str);
        if (index >-1 && index< mArrayListViews.size()) {
            MyView myView = mArrayListViews.get(index);
            if (myView != null){
                myView.mView = view;
                myView.mState = 1;
            }
        }
    }

    /**
     * A null or empty flag gives null without parsing. A freed slot also gives null, which makes
     * every case that checks for null do nothing for a stale flag.
     */
    public View findView(String str) {
        View view = null;

        if (str != null && str.length() > 0) {
            int index = Integer.parseInt(str);
            if (index> -1 && index< mArrayListViews.size()){
                MyView myView = mArrayListViews.get(index);
                if (myView != null)
                    view = myView.mView;
            }
        }

        return view;
    }

    /**
     * Linear search by reference, not equals(). It returns "-1" when the view is in no slot. A
     * null argument matches the first slot that holds no view.
     */
    public String findViewFlag(View view) {
        ListIterator<MyView> iter = mArrayListViews.listIterator();
        int index = -1;

        while (iter.hasNext()) {
            MyView myView = iter.next();
            if (myView.mView == view) {
                index = iter.previousIndex();
                break;
            }
        }

        return Integer.toString(index);
    }

    /**
     * Only views made by UFO_CREATE_EDITTEXT have records here, so any other flag gives null.
     */
    public MyEditText findMyEditText(String  str) {
        MyEditText myEditText = null;

        if (str != null) {
            myEditText = mMapEditTexts.get(str);
        }

        return myEditText;
    }

    /**
     * Runs on the Looper thread that owns this handler.
     */
    @Override
    public void handleMessage(Message msg) {

        // The whole switch and the notify() at its end run under this handler's monitor, so a
        // thread that posts a message and waits on the handler is released only after the case has
        // finished.
        synchronized (this) {
            switch (msg.what) {
            case UFO_SHOW_VIEW: {
                Bundle bundle = msg.getData();

                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.requestLayout();
                }

                break;
            }

            case UFO_HIDE_VIEW: {
                Bundle bundle = msg.getData();
                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }

                break;
            }

            // Hides the keyboard first while the field still has a window token. It then drops the
            // edit-text record, detaches the view and frees the flag; a flag whose slot holds no
            // view is left untouched.
            case UFO_REMOVE_VIEW: {
                Bundle bundle = msg.getData();
                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    if (view instanceof EditText) {
                        // hide the soft keyboard before the edit text is removed
                        InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((EditText) view).getWindowToken(), 0);
                        mMapEditTexts.remove(strViewFlag);
                    }

                    // The view is hidden before removal and its flag freed afterwards, so the flag
                    // is never handed out again while the view is still attached.
                    view.setVisibility(View.INVISIBLE);
                    mActivityMain.removeView(view);

                    freeViewFlag(strViewFlag);
                }
                break;
            }

            // Builds fresh layout params that keep the current width and height and set the
            // margins from "x" and "y", defaulting to 0. Rules held by the old params, such as the
            // image button's parent alignment, are not copied over.
            case UFO_SET_VIEW_POSITION: {
                Bundle bundle = msg.getData();

                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");

                View view = findView(strViewFlag);
                if (view != null) {
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(view
                            .getLayoutParams().width, view.getLayoutParams().height);
                    relativeLayoutParams.leftMargin = bundle.getInt("x", 0);
                    relativeLayoutParams.topMargin = bundle.getInt("y", 0);
                    view.setLayoutParams(relativeLayoutParams);
                }
                break;
            }

            // Replaces only the width. The margins are copied from the current params, which are
            // cast to RelativeLayout.LayoutParams, so the view must have been added with that
            // type. A missing "viewWidth" gives a width of 0.
            case UFO_SET_VIEW_WIDTH: {
                Bundle bundle = msg.getData();

                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");

                View view = findView(strViewFlag);
                if (view != null) {
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(bundle.getInt(
                            "viewWidth", 0), view.getLayoutParams().height);
                    relativeLayoutParams.leftMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                    relativeLayoutParams.topMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
                    view.setLayoutParams(relativeLayoutParams);
                }
                break;
            }

            // Same pattern as UFO_SET_VIEW_WIDTH with the roles swapped: the width and margins are
            // kept, and "viewHeight" (0 when missing) replaces the height.
            case UFO_SET_VIEW_HEIGHT: {
                Bundle bundle = msg.getData();
                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams().width,
                            bundle.getInt("viewHeight", 0));
                    relativeLayoutParams.leftMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                    relativeLayoutParams.topMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
                    view.setLayoutParams(relativeLayoutParams);
                }
                break;
            }

            // Builds an EditText from the Bundle, places it at (x, y) with size (w, h), binds it
            // to the flag the sender already allocated and registers its record. "defaultString"
            // is read without a fallback and its length is used for the cursor, so the sender must
            // supply it.
            case UFO_CREATE_EDITTEXT: {
                Bundle bundle = msg.getData();
                int x = bundle.getInt("x", 0);
                int y = bundle.getInt("y", 0);
                int w = bundle.getInt("w", 0);
                int h = bundle.getInt("h", 0);
                // Used as raw pixels in setTextSize below, so 12 means 12 screen pixels.
                int textSize = bundle.getInt("textSize", 12);
                int textColor = bundle.getInt("textColor", 0xFFFFFFFF);
                boolean isVisible = bundle.getBoolean("isVisible", true);
                boolean isSingleLine = bundle.getBoolean("isSingleLine",
                        false);
                String defaultString = bundle.getString("defaultString");
                boolean isPassword = bundle.getBoolean("isPassword", false);
                int keyboardType = bundle.getInt("keyboardType",
                        UFO_KEYBOARD_DEFAULT);
                int alignType = bundle.getInt("alignType",
                        0);
                String viewFlag = bundle.getString("viewFlag");
                String hintStr = bundle.getString("hint");

                // The input type is built from a class plus flags. Examples: password gives
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD whatever keyboardType says;
                // NUMBER on a single line gives TYPE_CLASS_NUMBER alone; any multi-line field also
                // gets TYPE_TEXT_FLAG_MULTI_LINE. An unknown keyboardType leaves the class at 0.
                int inputType = 0;
                if (isPassword) {
                    inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    inputType |= InputType.TYPE_CLASS_TEXT;
                } else if (keyboardType == UFO_KEYBOARD_DEFAULT
                        || keyboardType == UFO_KEYBOARD_ASCII) {
                    inputType |= InputType.TYPE_CLASS_TEXT;
                } else if (keyboardType == UFO_KEYBOARD_NUMBER) {
                    inputType |= InputType.TYPE_CLASS_NUMBER;
                } else if (keyboardType == UFO_KEYBOARD_PHONE) {
                    inputType |= InputType.TYPE_CLASS_PHONE;
                }

                if (isSingleLine == false) {
                    inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                }

                EditText editText = new EditText(mActivityMain);
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            mActivityMain.requesSubViewLayout();
                        }
                    });

                // The alpha byte of this ARGB value is zero, so the background is fully
                // transparent and the GL scene shows through the field.
                editText.setBackgroundColor(0xFFFFFF);
                // DONE makes the keyboard's action key send IME_ACTION_DONE to
                // MyTextWatcher.onEditorAction. NO_EXTRACT_UI keeps the field on screen instead of
                // opening a full-screen editor in landscape.
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE
                        | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                // The watcher is attached only after this, so the default text is not reported as
                // an edit.
                editText.setText(defaultString);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                editText.setTextColor(textColor);
                editText.setHighlightColor(0xFFFF0000);
                if (hintStr != null && hintStr.length() > 0) {
                    editText.setHint(hintStr);
                }

                // setSingleLine changes the input type itself, so setInputType further down is
                // what decides the final type.
                editText.setSingleLine(isSingleLine);
                editText.setPadding(0, 0, 0, 0);

            	if (isSingleLine)
            	{
                    // swallow move events so a single-line field does not scroll
                    editText.setOnTouchListener(new View.OnTouchListener() {
            			
            			@Override
            			public boolean onTouch(View v, MotionEvent event) {
            				return event.getAction() == MotionEvent.ACTION_MOVE;
            			}
            		});
            	}

                // Built after setText, so the watcher's first old value is the default text.
                MyTextWatcher textWatcher = new MyTextWatcher(editText);

                editText.setInputType(inputType);
                // Puts the cursor after the default text, for example at position 5 for "hello".
                editText.setSelection(defaultString.length());
                editText.addTextChangedListener(textWatcher);
                editText.setOnEditorActionListener(textWatcher);


                // Vertical gravity comes from the line mode and horizontal gravity from alignType.
                // Example: a single-line field aligned right gets CENTER_VERTICAL | RIGHT, and a
                // multi-line field with alignType 0 gets TOP only.
                int gravity;

                if(isSingleLine)
                    gravity=Gravity.CENTER_VERTICAL;
                else
                    gravity=Gravity.TOP;


                if (alignType == UFO_ALIGN_HORIZONTAL_LEFT)
                    gravity|=Gravity.LEFT;
                else if (alignType == UFO_ALIGN_HORIZONTAL_RIGHT)
                    gravity|=Gravity.RIGHT;
                else if (alignType == UFO_ALIGN_HORIZONTAL_CENTER)
                    gravity|=Gravity.CENTER_HORIZONTAL;

                editText.setGravity(gravity);

                if (isVisible) {
                    editText.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams relativeLayoutParams;
                relativeLayoutParams = new RelativeLayout.LayoutParams(w, h);
                relativeLayoutParams.leftMargin = x;
                relativeLayoutParams.topMargin = y;

                // The view is added before the flag is bound, so findView returns null for this
                // flag until setViewByViewFlag has run.
                mActivityMain.addView(editText, relativeLayoutParams);

                setViewByViewFlag(viewFlag, editText);
                MyEditText myEditText = new MyEditText();
                myEditText.mEditText = editText;
                myEditText.mTextChanged = false;
                myEditText.mTextWatcher = textWatcher;
                // The map key must match the slot flag: the watcher finds this record through
                // findViewFlag on the same field.
                mMapEditTexts.put(viewFlag, myEditText);

                // Hides the keyboard that adding a focusable field could otherwise bring up.
                InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                // create invisible edittext in order to get focus
                if (mEditTextForFocus == null) {
                    // Disabled, with no input type and zero size, this field never shows or
                    // accepts text. It exists only as the shared focus target.
                    mEditTextForFocus = new EditText(mActivityMain);
                    mEditTextForFocus.setBackgroundColor(0xFFFFFF);
                    mEditTextForFocus.setSingleLine(true);
                    mEditTextForFocus.setPadding(0, 0, 0, 0);
                    mEditTextForFocus.setVisibility(View.VISIBLE);
                    mEditTextForFocus.setEnabled(false);
                    mEditTextForFocus.setInputType(InputType.TYPE_NULL);

                    RelativeLayout.LayoutParams relativeLayoutParams1;
                    relativeLayoutParams1 = new RelativeLayout.LayoutParams(0,0);
                    relativeLayoutParams1.leftMargin = 0;
                    relativeLayoutParams1.topMargin = 0;

                    mActivityMain.addView(mEditTextForFocus, relativeLayoutParams1);
                }

                // Runs after every creation, not just the first, so focus is moved to the shared
                // field each time another edit text is added.
                mEditTextForFocus.requestFocus();

                break;
            }

            case UFO_SHOW_SOFT_KEYBOARD: {
                Bundle bundle = msg.getData();
                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");
                final MyEditText myEditText = findMyEditText(strViewFlag);

                if (myEditText != null) {
                    myEditText.mEditText.requestFocus();
                    // The keyboard is shown 100 ms after the focus request, on the Timer's own
                    // thread rather than this handler's. Each call creates a new Timer, cancelled
                    // once the keyboard is shown so that its thread ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(myEditText.mEditText, InputMethodManager.SHOW_FORCED);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                            timer.cancel();
                        }
                    }, 100);
                }
                break;
            }

            // Unlike UFO_SET_TEXT, the watcher stays attached here, so clearing reports an edit
            // with "" as the new text and sets mTextChanged. The view is cast to EditText, so the
            // flag must name one.
            case UFO_CLEAR_TEXT: {
                Bundle bundle = msg.getData();
                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    // A flag bound to any other kind of view throws ClassCastException here.
                    EditText editText = (EditText) view;
                    editText.setText("");
                }
                break;
            }

            case UFO_SET_TEXT: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");
                final MyEditText myEditText = findMyEditText(strViewFlag);
                if (myEditText != null) {
                    String strValue = bundle.getString("strValue");
                    // The watcher is detached around setText so that text set from the GL side is
                    // not echoed back as a user edit. mTextChanged is reset for the same reason, and
                    // the watcher takes the set text as the old value of the next edit.
                    myEditText.mEditText.removeTextChangedListener(myEditText.mTextWatcher);
                    myEditText.mEditText.setText(strValue);
                    myEditText.mEditText.addTextChangedListener(myEditText.mTextWatcher);
                    myEditText.mTextWatcher.mNewText = myEditText.mEditText.getText().toString();
                    myEditText.mTextChanged = false;

                    Editable editable = myEditText.mEditText.getText();
                    // Moves the cursor to the end of the new text, for example to position 3 after
                    // setting "abc".
                    Selection.setSelection(editable, editable.length());
                }
                break;
            }

            // The one-argument setTextSize takes scaled-pixel units, whereas UFO_CREATE_EDITTEXT
            // sets the size in raw pixels.
            case UFO_SET_TEXTSIZE: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    EditText editText = (EditText) view;
                    editText.setTextSize(bundle.getInt("textSize"));
                }
                break;
            }

            case UFO_SET_TEXTCOLOR: {
                Bundle bundle = msg.getData();
                String strViewFlag;
                strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    EditText editText = (EditText) view;
                    editText.setTextColor(bundle.getInt("textColor"));
                }
                break;
            }

            // Sets the brightness of this window only. The platform reads 0.0 to 1.0 as dark to
            // full, and a negative value means the user's setting. A missing key gives 1.0, full
            // brightness.
            case UFO_SET_BRIGHTNESS: {
                Bundle bundle = msg.getData();
                float fValue = bundle.getFloat("brightness", 1.0f);
                WindowManager.LayoutParams lp = mActivityMain.getWindow().getAttributes();
                lp.screenBrightness = fValue;
                mActivityMain.getWindow().setAttributes(lp);
                break;
            }

            // Asks the keyboard to hide for each registered edit text and records whether any call
            // closed it. With no edit texts the result is false.
            case UFO_HIDE_KEYBOARD: {
                InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Service.INPUT_METHOD_SERVICE);

                Iterator<Map.Entry<String, MyEditText>> iter= mMapEditTexts.entrySet().iterator();

                // Reset before the loop, so the flag describes only this request. A sender waiting
                // on the handler reads it through hasKeyboardHided() after notify().
                mHasKeyboardHided = false;
                while (iter.hasNext()){
                    Map.Entry<String, MyEditText> entry = iter.next();
                    MyEditText editText = entry.getValue();
                    // Every field is tried, so one success is enough to make the result true.
                    if (imm.hideSoftInputFromWindow(editText.mEditText.getWindowToken(), 0))
                    {
                        mHasKeyboardHided = true;
                    }
                }

                break;
            }

            // The limit comes from msg.arg1, not from the Bundle. setFilters replaces all existing
            // filters with this single length filter.
            case UFO_SET_MAXTEXT: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");
                View view = findView(strViewFlag);
                if (view != null) {
                    EditText editText = (EditText) view;
                    InputFilter[] filterArray = new InputFilter[1];

                    filterArray[0] = new InputFilter.LengthFilter(msg.arg1);
                    editText.setFilters(filterArray);
                }
                break;
            }

            // WebViewItem receives the position, size, URL, colours and this handler. The result
            // is bound to the flag so that later cases can find it; a missing "bgColor" is fully
            // transparent.
            case UFO_WEBVIEW_CREATE: {
                Bundle bundle = msg.getData();
                int x = bundle.getInt("x", 0);
                int y = bundle.getInt("y", 0);
                int w = bundle.getInt("w", 0);
                int h = bundle.getInt("h", 0);
                int bgColor = bundle.getInt("bgColor", 0x00000000);
                boolean bScrollbar = bundle.getBoolean("bScrollbar", false);
                String strUrl = bundle.getString("url");
                String strViewFlag = bundle.getString("viewFlag");

                WebViewItem webView = new WebViewItem(mActivityMain, x, y, w, h, strUrl, bgColor, bScrollbar, this);
                setViewByViewFlag(strViewFlag, webView);
                break;
            }

            case UFO_WEBVIEW_LOAD_URL: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");
                String strUrl = bundle.getString("url");

                View view = findView(strViewFlag);
                if (view != null) {
                    if(strUrl != null)
                    {
                        // fall back to the assets when the file is not on disk
                        String resPrefix = "file:///";
                        int index = strUrl.indexOf(resPrefix);
                        if (!BaseResUtill.isFileExist(strUrl.substring(index + resPrefix.length()))) {
                            if (mActivityMain.hasReadFromAssets()){
                                strUrl = strUrl.replaceFirst("file:///", "file:///android_asset");
                            }
                        }

                        // replaceFirst takes a regex, but these patterns contain no special
                        // characters, so each matches literally.
                        strUrl = strUrl.replaceFirst("file:////", "file:///");

                        WebViewItem webView = (WebViewItem)view;
                        webView.loadUrl(strUrl);
                    }
                }
                break;
            }

            // Moves forward only when there is forward history, so an empty history makes the
            // request do nothing. Focus is then returned to the web view.
            case UFO_WEBVIEW_GOFORWARD: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");

                View view = findView(strViewFlag);
                if (view != null) {
                    WebViewItem webView = (WebViewItem)view;
                    if( webView.canGoForward() )
                    {
                        webView.goForward();
                        webView.requestFocus();
                    }
                }
                break;
            }

            case UFO_WEBVIEW_GOBACK: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");

                View view = findView(strViewFlag);
                if (view != null) {
                    WebViewItem webView = (WebViewItem)view;
                    if( webView.canGoBack() )
                    {
                        webView.goBack();
                        webView.requestFocus();
                    }
                }
                break;
            }

            case UFO_WEBVIEW_STOP: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");

                View view = findView(strViewFlag);
                if (view != null) {
                    ((WebViewItem)view).stopLoading();
                }
                break;
            }

            // Closes the web view through WebViewItem and then frees its flag. Unlike
            // UFO_REMOVE_VIEW, this case does not call removeView itself.
            case UFO_WEBVIEW_CLOSE: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");

                View webview = findView(strViewFlag);
                if( webview != null )
                {
                    ((WebViewItem)webview).close(mActivityMain);
                    freeViewFlag(strViewFlag);
                }

                break;
            }

            case UFO_WEBVIEW_SET_VISIBLE: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");
                // getBoolean returns false for a missing key, so a request without "bVisible"
                // hides the view.
                int visibility = bundle.getBoolean("bVisible")?View.VISIBLE:View.INVISIBLE;

                View view = findView(strViewFlag);
                if (view != null) {
                    ((WebViewItem)view).setVisibility(visibility);
                }

                break;
            }

            case UFO_WEBVIEW_REFRESH: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");

                View view = findView(strViewFlag);
                if (view != null) {
                    ((WebViewItem)view).reload();
                    ((WebViewItem)view).requestFocus();
                }

                break;
            }

            // A missing "cacheEnabled" key turns the cache on.
            case UFO_WEBVIEW_SET_CACHE_ENABLE: {
                Bundle bundle = msg.getData();
                String strViewFlag = bundle.getString("viewFlag");
                boolean cacheEnabled = bundle.getBoolean("cacheEnabled", true);

                View view = findView(strViewFlag);
                if (view != null) {
                    ((WebViewItem)view).setCacheEnabled(cacheEnabled);
                }

                break;
            }

            // Creates a full-screen SurfaceView for the MyVideoMediaPlayer passed in msg.obj and
            // hands both to a MyVideoCallback that listens for the surface. msg.obj must be that
            // type, or the casts throw.
            case UFO_PLAY_VIDEO: {
                SurfaceView surfaceView = new SurfaceView(mActivityMain);

                SurfaceHolder surfaceHolder = surfaceView.getHolder();

                // PUSH_BUFFERS is the surface type older platforms require before a media player
                // can draw into the surface.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                ((MyVideoMediaPlayer) msg.obj).mSurfaceView = surfaceView;

                // The player gets its surface before the callback is added, so the callback can
                // rely on it when the surface is created.
                surfaceHolder.addCallback(new MyVideoCallback(mActivityMain, surfaceView, (MyVideoMediaPlayer) msg.obj));

                surfaceView.setVisibility(View.VISIBLE);

                // Media-overlay order puts this surface above other surface views in the window,
                // such as the GL surface, while it stays behind the window's normal views.
                surfaceView.setZOrderMediaOverlay(true);

                // setSystemUiVisibility is called via reflection so older platforms still run
    	    	try {
            		Class<?> viewClass = Class.forName("android.view.SurfaceView");
            		try {
						// Any failure to find or invoke the method is printed and ignored, and the
						// surface is added anyway.
						Method method = viewClass.getMethod("setSystemUiVisibility", int.class);
		                method.invoke(surfaceView, SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
        	    

                // MATCH_PARENT in both directions with centering makes the video cover the whole
                // container.
                RelativeLayout.LayoutParams relativeLayoutParams;
                relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayoutParams.leftMargin = 0;
                relativeLayoutParams.topMargin = 0;
                
                mActivityMain.addView(surfaceView, relativeLayoutParams);
                break;
            }

            // Detaches the View passed in msg.obj from its parent without touching any view flag.
            // The view must already sit in a ViewGroup for the parent cast and removal to work.
            case UFO_REMOVE_VIEW_FROM_PARENT:
            {
                View view = (View) msg.obj;

                if (view != null) {
                    ViewGroup parent = (ViewGroup)(view.getParent ());
                    parent.removeView(view);
                }
                break;
            }

            // Passes the timeout on to the WebViewItem given in msg.obj.
            case UFO_WEBVIEW_TIMEOUT: {
                WebViewItem webView = (WebViewItem) msg.obj;
                if (webView != null)
                {
                    webView.onTimeout(mActivityMain);
                }

                break;
            }

            // Builds an ImageButton from two image paths, places it at (x, y) with size (w, h)
            // aligned to the parent's top-left, binds it to the sender's flag, and reports touch
            // and click events to GLThread under that flag.
            case UFO_CREATE_IMAGE_BUTTON:
            {
                Bundle bundle = msg.getData();

                int x = bundle.getInt("x", 0);
                int y = bundle.getInt("y", 0);
                int w = bundle.getInt("w", 0);
                int h = bundle.getInt("h", 0);
                boolean isVisible = bundle.getBoolean("isVisible", true);
                String imagePathNormal = bundle.getString("imagePathNormal");
                String imagePathPressed = bundle.getString("imagePathPressed");
                String viewFlag = bundle.getString("viewFlag");

                // A bitmap left null, because neither the asset nor the file could be decoded,
                // makes the button draw no image in that state.
                Bitmap bitmapNormal = null;
                Bitmap bitmapPressed = null;

                InputStream is = null;

                // try the assets first, then the file system
                try {
                    // Asset paths are relative, so a leading '/' is stripped for the asset lookup
                    // only. Example: "/img/ok.png" is opened as asset "img/ok.png"; if that fails,
                    // decodeFile is given the original "/img/ok.png". An empty path throws at
                    // charAt(0).
                    if (imagePathNormal.charAt(0) == '/') {
                        String temp = imagePathNormal.substring(1);
                        is = mActivityMain.getAssets().open(temp);
                    } else {
                        is = mActivityMain.getAssets().open(imagePathNormal);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The stream is non-null only when the asset opened, so the file system is tried
                // only after an asset miss.
                if (is != null) {
                    bitmapNormal = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapNormal = BitmapFactory.decodeFile(imagePathNormal);
                }

                is = null;
                try {
                    if (imagePathPressed.charAt(0) == '/') {
                        String temp = imagePathPressed.substring(1);
                        is = mActivityMain.getAssets().open(temp);
                    } else {
                        is = mActivityMain.getAssets().open(imagePathPressed);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (is != null) {
                    bitmapPressed = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapPressed = BitmapFactory.decodeFile(imagePathPressed);
                }

                // The listeners built below keep the flag and both bitmaps, so they work without
                // any lookup in the slot table.
                final ImageButton imageButton = new ImageButton(mActivityMain);

                if (isVisible) {
                    imageButton.setVisibility(View.VISIBLE);
                } else {
                    imageButton.setVisibility(View.INVISIBLE);
                }

                // The transparent background leaves only the bitmap visible.
                imageButton.setBackgroundColor(0x00000000);
                imageButton.setImageBitmap(bitmapNormal);

                // Swaps the image for press and release and reports DOWN, UP or CANCEL; other
                // touch actions report nothing.
                class ImageButtonTouchListener implements View.OnTouchListener {
                    public ImageButtonTouchListener(String viewFlag, Bitmap normalBmp,
                                                    Bitmap pressedBmp) {
                        mViewFlag = viewFlag;
                        mImageButtonNormal = normalBmp;
                        mImageButtonPressed = pressedBmp;
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageButton) v).setImageBitmap(mImageButtonPressed);
                            GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_DOWN);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageButton) v).setImageBitmap(mImageButtonNormal);
                            GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_UP);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((ImageButton) v).setImageBitmap(mImageButtonNormal);
                            GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_CANCEL);
                        }
                        // Returning false lets the button's own touch handling run, which is what
                        // triggers the click listener. A tap therefore reports DOWN, UP and then
                        // CLICKED.
                        return false;
                    }

                    private String mViewFlag;
                    private Bitmap mImageButtonNormal;
                    private Bitmap mImageButtonPressed;
                }

                imageButton.setOnTouchListener(new ImageButtonTouchListener(viewFlag, bitmapNormal,
                        bitmapPressed));

                // Reports CLICKED for any click the button performs, including the one that ends a
                // tap.
                class ImageButtonOnClickListener implements View.OnClickListener {
                    public ImageButtonOnClickListener(String viewFlag) {
                        mViewFlag = viewFlag;
                    }

                    @Override
                    public void onClick(View v) {
                        GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_CLICKED);
                    }

                    private String mViewFlag;
                }

                imageButton.setOnClickListener(new ImageButtonOnClickListener(viewFlag));

                RelativeLayout.LayoutParams relativeLayoutParams;
                relativeLayoutParams = new RelativeLayout.LayoutParams(w, h);
                // The margins are measured from the parent's top-left corner because of these two
                // rules.
                relativeLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_TOP);
                relativeLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
                relativeLayoutParams.leftMargin = x;
                relativeLayoutParams.topMargin = y;

                mActivityMain.addView(imageButton, relativeLayoutParams);

                setViewByViewFlag(viewFlag, imageButton);

                break;
            }

            // Opens the URL with an ACTION_VIEW intent. When starting the activity fails, for
            // example because no app can handle the intent, it logs and shows a short toast
            // instead of throwing.
            case UFO_LAUNCH_BROWSER:
            {
                Bundle bundle = msg.getData();
                Uri uri = Uri.parse(bundle.getString("url"));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mActivityMain.startActivity(it);
                } catch (Exception e) {
                    Log.i("handleMessage", "missing browser");
                    Toast.makeText(mActivityMain, "您未安装任何浏览器,无法打开网页.请安装浏览器后,再重试.", Toast.LENGTH_SHORT).show();
                }
            }
            // UFO_LAUNCH_BROWSER has no break and falls through to here, which only ends the
            // switch. Any code without a case also ends here and still reaches notify().
            default:
                break;
            }

            // Wakes one thread waiting on this handler's monitor. It is allowed here because the
            // block holds that monitor, and it runs after every message, matched or not.
            this.notify();
        }
    }

    /**
     * Reports the outcome of the most recent UFO_HIDE_KEYBOARD and is false before the first one.
     * It is read without the handler's lock, so a caller should read it only after the wait on the
     * handler has returned.
     */
    public boolean hasKeyboardHided() {
        return mHasKeyboardHided;
    }
}
