/*
 * Turns a push button into a date and time picker. initialize adds a click handler that opens
 * DatePickerDialog, TimePickerDialog or both, chosen by the letters of the display pattern. The
 * shared Calendar starts at the shown text, or now, and collects the picked fields. store writes
 * the result back with setValue in the storage pattern. getStorageFormat and getDisplayFormat
 * decide which pattern applies to date and non-date data types.
 */
package com.ralmezo.avm.controls;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Button that shows a date or time in the control's format and opens a date picker, a time picker
 * or both (date first) when clicked. Values come in and the picked value is set in the storage
 * format (the storage_format extended property, else the format); for date data types the button
 * shows them in the format and actions get them back in the storage format (Action.validateFormat).
 */
public class DATETIMEPICKER extends PUSHBUTTON {

	/**
	 * A picker button for the control.
	 */
	public DATETIMEPICKER(Context context, ControlModel controlObject) {
		super(context, controlObject);
		// The model is stored again here, so the getters below can use it.
		this.controlModel = controlObject;
	}

	@Override
	public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		if (controlModel == null) {
			return false;
		}
		// The parent's result is ignored; the picker then replaces any click listener the button
		// had.
		super.initialize(parentView, vChildControls, screenModel);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPicker();
			}
		});
		return true;
	}

	/**
	 * True for the date data types, whose text Utilities.format and Action.validateFormat convert.
	 */
	private boolean isDateType() {
		int iDataType = controlModel.iDataType;
		// Only these data type codes are shown in the control's format; for any other type display
		// and storage use the same pattern.
		return iDataType == 11 || iDataType == 12 || iDataType == 13 || iDataType == 41 || iDataType == 42;
	}

	/**
	 * The pattern of the value as stored.
	 */
	private String getStorageFormat() {
		// The storage_format extended property wins, then the control format, then a default by
		// data type.
		String sStorageFormat = controlModel.mExtendedProperties.get(Constants.STORAGE_FORMAT);
		if (sStorageFormat == null || sStorageFormat.length() == 0) {
			sStorageFormat = controlModel.sFormat;
		}
		if (sStorageFormat == null || sStorageFormat.length() == 0) {
			// The same defaults as Utilities.formatDate.
			sStorageFormat = controlModel.iDataType == 41 ? "hh:mm:ss"
					: (controlModel.iDataType == 11 || controlModel.iDataType == 12) ? "yyyy-MM-dd" : "yyyy-MM-dd hh:mm:ss";
		}
		return sStorageFormat;
	}

	/**
	 * The pattern of the text shown: the format for date data types, else the storage format.
	 */
	private String getDisplayFormat() {
		// For example, a date type with format "dd/MM/yyyy" and storage "yyyy-MM-dd" shows
		// "dd/MM/yyyy"; a non-date type always shows the storage pattern.
		return isDateType() && controlModel.sFormat != null && controlModel.sFormat.length() > 0 ? controlModel.sFormat : getStorageFormat();
	}

	/**
	 * True when any of the letters occurs anywhere in the pattern, quoted text included.
	 */
	private static boolean hasAny(String sPattern, String sLetters) {
		for (int i = 0; i < sLetters.length(); i++) {
			if (sPattern.indexOf(sLetters.charAt(i)) > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the pickers the display pattern asks for, starting at the shown value or now.
	 */
	private void showPicker() {
		final String sDisplayFormat = getDisplayFormat();
		final Calendar calendar = Calendar.getInstance();
		CharSequence sText = getText();
		if (sText != null && sText.length() > 0) {
			try {
				// Parsing uses the default locale; text that does not match the pattern leaves the
				// calendar at now.
				calendar.setTime(new SimpleDateFormat(sDisplayFormat).parse(sText.toString()));
			} catch (ParseException pe) {
				LogManager.logDebug("DATETIMEPICKER: " + controlModel.sName + " starts at now; cannot read " + sText);
			}
		}
		// "dd/MM/yyyy HH:mm" sets both flags and opens the date picker, then the time picker;
		// "HH:mm" opens only the time picker; a pattern with neither kind of letter opens the date
		// picker.
		final boolean bTime = hasAny(sDisplayFormat, "HhkKmsa");
		boolean bDate = hasAny(sDisplayFormat, "yMdDEwWFuLG") || !bTime;
		final TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int iHour, int iMinute) {
				calendar.set(Calendar.HOUR_OF_DAY, iHour);
				calendar.set(Calendar.MINUTE, iMinute);
				// Seconds are zeroed because the picker sets only hours and minutes.
				calendar.set(Calendar.SECOND, 0);
				store(calendar);
			}
		};
		if (bDate) {
			new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int iYear, int iMonth, int iDay) {
					// The picker's month is zero-based, the same as Calendar's, so it is stored
					// unchanged.
					calendar.set(iYear, iMonth, iDay);
					if (bTime) {
						showTimePicker(calendar, timeListener, sDisplayFormat);
					} else {
						store(calendar);
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			showTimePicker(calendar, timeListener, sDisplayFormat);
		}
	}

	private void showTimePicker(Calendar calendar, TimePickerDialog.OnTimeSetListener listener, String sDisplayFormat) {
		new TimePickerDialog(getContext(), listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				hasAny(sDisplayFormat, "Hk")).show();
	}

	/**
	 * Sets the picked moment as the value, in the storage format.
	 */
	private void store(Calendar calendar) {
		// The time and date parts not picked keep the starting values; for example, a time-only
		// pick keeps the original date.
		setValue(new SimpleDateFormat(getStorageFormat()).format(calendar.getTime()));
	}
}
