/*
 * Stand-in for com.quietlycoding.android.picker.NumberPicker, a source-only picker library that no
 * registry serves. It holds only what controls/NUMBER_PICKER calls: the (Context, AttributeSet)
 * constructor used by the layout inflater, setRange and setCurrent, on the committed
 * R.layout.number_picker (a "+" button, the numberpicker_input field and a "-" button).
 */
package com.quietlycoding.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralmezo.avm.R;

/**
 * A number field between a "+" and a "-" button. The buttons step the current value within the
 * range and keep the numberpicker_input field in step with it.
 */
public class NumberPicker extends LinearLayout {
	private int iStart = 0;
	private int iEnd = 999;
	private int iCurrent = 0;
	private final EditText etInput;

	/**
	 * Inflates the committed number_picker layout into this picker.
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		etInput = (EditText) findViewById(R.id.numberpicker_input);
		findViewById(R.id.increment).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setCurrent(getCurrent() + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setCurrent(getCurrent() - 1);
			}
		});
		setCurrent(iStart);
	}

	/**
	 * Sets the smallest and largest value and moves the current value into that range.
	 */
	public void setRange(int iMin, int iMax) {
		iStart = iMin;
		iEnd = iMax;
		setCurrent(iCurrent);
	}

	/**
	 * Sets the value shown, kept within the range.
	 */
	public void setCurrent(int iValue) {
		// Values outside the range are clamped to the nearest end. The library's picker buttons
		// instead wrap around, from the end back to the start and from the start to the end.
		iCurrent = Math.max(iStart, Math.min(iEnd, iValue));
		etInput.setText(String.valueOf(iCurrent));
	}

	/**
	 * The value shown, read from the input field when the user typed a number there.
	 */
	public int getCurrent() {
		try {
			iCurrent = Integer.parseInt(etInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Keeps the last stepped value when the field holds no number.
		}
		return iCurrent;
	}
}
