/*
 * Drives the game's single text field through IMEEditTextWraper. Opening it shows and fills the
 * field, typing reports the whole text and cursor to the engine, and an editor action closes it.
 * start clears ShadowLog after the game starts, so Engine.received holds only these calls.
 */
package com.tencent.ibg;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.host.Engine;
import com.tencent.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMEEditTextWraperTest {
	private EditText field;
	private ShadowInputMethodManager imm;

	@Before
	public void start() {
		Phone.prepare();
		Phone.start(new Intent(Intent.ACTION_MAIN));
		field = (EditText) IMEEditTextWraper.getInstance().getTextField();
		imm = shadowOf((InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		ShadowLog.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openShowsTheFieldTypingReachesTheEngineAndDoneCloses() {
		// The text ab\n shows as ab. The cursor argument 5 lies beyond the two characters, and the
		// selection lands at 2.
		IMEEditTextWraper.openIMEKeyboard("ab\n", 5, 10, 5);
		idle();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals("ab", field.getText().toString());
		assertEquals(2, field.getSelectionStart());
		// 129 is Android's text class with the password variation, matching the password
		// transformation checked next.
		assertEquals(129, field.getInputType());
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(10, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
		assertTrue(field.hasFocus());
		assertTrue(imm.isSoftInputVisible());
		assertTrue(Engine.received().isEmpty());

		field.onCreateInputConnection(new EditorInfo()).commitText("c", 1);
		// Committing c sends the full text abc with cursor 3.
		assertEquals("[nativeSetInputText(abc, 3)]", Engine.received().toString());

		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertEquals("", field.getText().toString());
		assertFalse(imm.isSoftInputVisible());
		// Closing clears and hides the field and the keyboard, and it adds no engine call.
		assertEquals(1, Engine.received().size());
	}

	@Test
	public void numberBitGivesASignedDecimalFieldCutToMaxLengthAndGoCloses() {
		// The field keeps only the first three characters. 12290 is the number class with the
		// signed and decimal flags.
		IMEEditTextWraper.openIMEKeyboard("12345", 2 | 1 | 16, 3, 1);
		idle();
		assertEquals(12290, field.getInputType());
		assertEquals("123", field.getText().toString());
		assertEquals(1, field.getSelectionStart());
		// NEXT leaves the field open; here only GO closes it.
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		idle();
		assertEquals(View.VISIBLE, field.getVisibility());
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		assertEquals(View.INVISIBLE, field.getVisibility());
		IMEEditTextWraper.openIMEKeyboard("", 4 | 16, 3, 0);
		idle();
		// 33 is the text class with the email variation.
		assertEquals(33, field.getInputType());
	}
}
