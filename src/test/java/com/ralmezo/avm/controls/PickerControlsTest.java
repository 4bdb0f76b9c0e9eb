/*
 * Robolectric tests of dialog-based choosers: multi- and single-choice lists and number, date and
 * time pickers. A tap on the control opens its dialog, AppDriver picks items and presses OK or
 * Cancel, and the test then checks the shown text and the values logged by a save action. The
 * shown value is always the display text, while the action gets the storage code, or the display
 * text where no code pairs with it.
 */
package com.ralmezo.avm.controls;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;

import com.bratavo.medsimple.AppDriver;
import com.ralmezo.avm.R;
import com.ralmezo.avm.models.ScreenModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** CHOICE_DIALOG, SINGLE_CHOICE_DIALOG, NUMBER_PICKER and DATETIMEPICKER open their pickers and give the choice to an action. */
@RunWith(RobolectricTestRunner.class)
public class PickerControlsTest {

	/**
	 * The most recently shown dialog is the last in the list; with no dialog open, get(-1) throws.
	 */
	private static Dialog top(AppDriver d) {
		List<Dialog> vDialogs = d.dialogs();
		return vDialogs.get(vDialogs.size() - 1);
	}

	@Test
	public void choiceDialogsShowTheChosenTextsAndGiveTheirCodes() {
		AppDriver d = Ui.saveScreen(22600, "ui_choice", "days,freq");
		Ui.control(22601, 22600, -1, "CHOICE_DIALOG", "days", "days", "TEXT", null, null,
				"values_query=\"SELECT column1, column2 FROM (VALUES ('1', 'Mon'), ('2', 'Tue'), ('3', 'Wed'))\"");
		Ui.control(22602, 22600, -1, "SINGLE_CHOICE_DIALOG", "freq", "freq", "TEXT", null, null,
				"display_values=\"Daily,Weekly\",storage_values=\"D,W\"");
		d.open("ui_choice", null).tap("days").pick("alert", "Mon").pick("alert", "Wed").tap("OK");
		d.tap("freq").pick("alert", "Weekly").tap("OK").tap("save");
		// A choice dialog shows its picked texts quoted and comma-joined while the action gets the
		// matching codes "1" and "3".
		assertEquals("\"Mon\",\"Wed\"", d.value("days"));
		assertEquals("Weekly", d.value("freq"));
		assertEquals("\"1\",\"3\"|W", Ui.logged());
	}

	@Test
	public void singleChoiceDialogKeepsItsCodeOnCancelAndTakesTheValuesItIsSet() {
		AppDriver d = Ui.saveScreen(22620, "ui_choice2", "freq").sql("CREATE TABLE IF NOT EXISTS t_ui_freq (freq TEXT)")
				.sql("DELETE FROM t_ui_freq").sql("INSERT INTO t_ui_freq VALUES ('W')");
		// Three display texts but two storage codes, so "As needed" has no code; the query gives
		// the starting value 'W' and "Choose..." is shown when it has none.
		Ui.control(22621, 22620, -1, "SINGLE_CHOICE_DIALOG", "freq", "freq", "TEXT", "Choose...", "SELECT freq FROM t_ui_freq",
				"display_values=\"Daily,Weekly,As needed\",storage_values=\"D,W\"");
		Ui.control(22622, 22620, -1, "PUSHBUTTON", "reload", null, "TEXT", "Reload", null, null);
		// The reload button runs REFRESH_LOCAL on "freq", which re-reads its query.
		Ui.action(22622, 22620, 22622, "TAP", "REFRESH_LOCAL", "freq", null, null);
		d.open("ui_choice2", null).tap("freq").pick("alert", "As needed").tap("Cancel").tap("save");
		d.sql("UPDATE t_ui_freq SET freq = 'D'").tap("reload").tap("save");
		assertEquals("Daily", d.value("freq"));
		d.sql("UPDATE t_ui_freq SET freq = NULL").tap("reload").tap("save");
		assertEquals("Choose...", d.value("freq"));
		d.tap("freq").pick("alert", "As needed").tap("OK").tap("save");
		// Four saves: Cancel keeps W, the reload gives D (shown as Daily), a NULL gives null with
		// "Choose..." shown, and a choice with no code gives its text "As needed".
		assertEquals("W;D;null;As needed", Ui.logged());
	}

	@Test
	public void singleChoiceDialogKeepsTheCheckedRowOfTwoThatShowOneText() {
		AppDriver d = Ui.saveScreen(22640, "ui_choice4", "who");
		Ui.control(22641, 22640, -1, "SINGLE_CHOICE_DIALOG", "who", "who", "TEXT", null, null,
				"values_query=\"SELECT column1, column2 FROM (VALUES ('Dr Lee', '7'), ('Dr Lee', '9'))\"");
		d.open("ui_choice4", null).tap("who").pick("alert", "1").tap("OK");
		// Both rows show "Dr Lee", so the checked row and not the text decides the code: the
		// second row gives 9.
		assertEquals("Dr Lee | 9", d.value("who") + " | " + ((SINGLE_CHOICE_DIALOG) d.view("who")).getValue());
	}

	@Test
	public void choiceDialogsPairCodesWithTextsKeepCancelledChecksOutAndTakeNewValues() {
		AppDriver d = Ui.saveScreen(22630, "ui_choice3", "size,one");
		Ui.control(22631, 22630, -1, "CHOICE_DIALOG", "size", "size", "TEXT", null, null,
				"display_values=\"Small,Medium\",storage_values=\"S,M,L\"");
		Ui.control(22632, 22630, -1, "CHOICE_DIALOG", "one", "one", "TEXT", null, null,
				"display_values=\"Daily,Weekly\",storage_values=\"D,W\"");
		// The query-backed "none" dialog is tapped first; the later choices on "size" must still
		// come out as expected.
		Ui.control(22633, 22630, -1, "CHOICE_DIALOG", "none", "none", "TEXT", null, null, "values_query=\"SELECT v, v FROM t_ui_log\"");
		d.open("ui_choice3", null).tap("none").tap("size").pick("alert", "Medium").pick("alert", "L").tap("OK");
		// Small, checked and then cancelled, stays out of the value.
		d.tap("size").pick("alert", "Small").tap("Cancel");
		CHOICE_DIALOG one = (CHOICE_DIALOG) d.view("one");
		// Switching the model's type and initializing again turns "one" into a single-choice
		// dialog, so picking Daily then Weekly keeps only Weekly.
		one.controlModel.setType("SINGLE_CHOICE_DIALOG");
		one.initialize(null, null, new ScreenModel());
		d.tap("one").pick("alert", "Daily").pick("alert", "Weekly").tap("OK").tap("save");
		assertEquals("\"Medium\",\"L\" | Weekly", d.value("size") + " | " + d.value("one"));
		assertEquals("\"M\",\"L\"|W", Ui.logged());
		((ControlInterface) d.view("size")).setValue("\"S\"");
		// Setting the code "S" from code shows its paired text "Small" and keeps the code as the
		// value.
		assertEquals("\"Small\" | \"S\"", d.value("size") + " | " + ((CHOICE_DIALOG) d.view("size")).getValue());
	}

	@Test
	public void numberAndDateTimePickersShowTheChoiceAndGiveItInStorageFormat() {
		AppDriver d = Ui.saveScreen(22610, "ui_pickers", "qty,day,at");
		Ui.control(22611, 22610, -1, "NUMBER_PICKER", "qty", "qty", "TEXT", "3", null, "min=1,max=10");
		// storage_format gives the form of the stored value; the shown text uses the display form,
		// as the next assertions check.
		Ui.control(22612, 22610, -1, "DATETIMEPICKER", "day", "day", "DATE", "2024-03-05", null, "storage_format=yyyy-MM-dd");
		Ui.control(22613, 22610, -1, "DATETIMEPICKER", "at", "at", "TIME", "08:00", null, "storage_format=HH:mm");
		d.open("ui_pickers", null);
		assertEquals("Mar 5, 2024", d.value("day"));
		assertEquals("08:00 AM", d.value("at"));
		d.tap("qty");
		// Two presses of increment raise the number picker from 3 to 5 within min 1 and max 10.
		top(d).findViewById(R.id.increment).performClick();
		top(d).findViewById(R.id.increment).performClick();
		d.tap("OK").tap("day");
		((DatePickerDialog) top(d)).updateDate(2025, 0, 31);
		d.tap("OK").tap("at");
		((TimePickerDialog) top(d)).updateTime(21, 30);
		d.tap("OK").tap("save");
		assertEquals("5 | Jan 31, 2025 | 09:30 PM", d.value("qty") + " | " + d.value("day") + " | " + d.value("at"));
		// Each picker gives the action its storage format: 21:30 rather than the shown "09:30 PM".
		assertEquals("5|2025-01-31|21:30", Ui.logged());
	}
}
