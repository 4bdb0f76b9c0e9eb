/*
 * Robolectric tests that write screen, control and appearance rows through Ui, open the screen
 * with an AppDriver, and check both what the views show and what a save action receives. Every row
 * and appearance link is written before open is called, because the views are built from those
 * rows when the screen opens. Ui.logged returns the values the save action got, joined by '|' in
 * the order of the field list given to saveScreen, so each expected string follows that list.
 */
package com.ralmezo.avm.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bratavo.medsimple.AppDriver;
import com.ralmezo.avm.AppearanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** PUSHBUTTON, IMAGE, IMAGEBUTTON, CHECKBOX, TOGGLEBUTTON and RADIOGROUP/RADIOBUTTON show their values (with their appearance) and give them to an action. */
@RunWith(RobolectricTestRunner.class)
public class ButtonControlsTest {

	@Test
	public void buttonsAndCheckablesShowAndGiveTheirValues() {
		AppDriver d = Ui.saveScreen(22800, "ui_buttons", "btn,img,imgbtn,chk,tgl,rg");
		// The third argument is the parent control id: -1 puts a control at the top of the screen,
		// while the two radio buttons below pass 22806 to sit inside the RADIOGROUP.
		Ui.control(22801, 22800, -1, "PUSHBUTTON", "btn", "btn", "TEXT", "Press", null, null);
		Ui.control(22802, 22800, -1, "IMAGE", "img", "img", "TEXT", "IMAGE:icon", null, null);
		Ui.control(22803, 22800, -1, "IMAGEBUTTON", "imgbtn", "imgbtn", "TEXT", "IMAGE:icon", null, null);
		Ui.control(22804, 22800, -1, "CHECKBOX", "chk", "chk", "TEXT", "true", null, "label=Remind");
		Ui.control(22805, 22800, -1, "TOGGLEBUTTON", "tgl", "tgl", "TEXT", "false", null, null);
		// The group's value "PM" matches the storage_value of the second radio button, so that
		// button starts checked while the display_value text is what it shows.
		Ui.control(22806, 22800, -1, "RADIOGROUP", "rg", "rg", "TEXT", "PM", null, null);
		Ui.control(22807, 22800, 22806, "RADIOBUTTON", "r1", null, "TEXT", null, null, "display_value=Morning,storage_value=AM");
		Ui.control(22808, 22800, 22806, "RADIOBUTTON", "r2", null, "TEXT", null, null, "display_value=Evening,storage_value=PM");
		Ui.sys("INSERT OR REPLACE INTO _appearance(_id, name, font_color, alpha) VALUES (22800, 'ui_blue', '#1565C0', 255)");
		// Only the push button and the image get the blue appearance, so the text-colour check
		// below is made on the button.
		Ui.sys("UPDATE _control SET appearance_id = 22800 WHERE _id IN (22801, 22802)");
		d.open("ui_buttons", null);
		assertEquals(0xFF1565C0, ((Button) d.view("btn")).getCurrentTextColor());
		assertTrue(((ImageView) d.view("img")).getDrawable() instanceof BitmapDrawable);
		RadioButton r1 = (RadioButton) ((ViewGroup) d.view("rg")).getChildAt(0);
		RadioButton r2 = (RadioButton) ((ViewGroup) d.view("rg")).getChildAt(1);
		// A checked checkbox with a label shows as "[x] Remind" and a false toggle as "[ ] Off",
		// and a radio button's checked state follows its storage value, not its position.
		assertEquals("Press | [x] Remind | [ ] Off | Morning false | Evening true", d.value("btn") + " | " + d.value("chk") + " | "
				+ d.value("tgl") + " | " + r1.getText() + " " + r1.isChecked() + " | " + r2.getText() + " " + r2.isChecked());
		// Clicking r1 moves the group to "AM", and each tap flips its checkable, so the save logs
		// chk false, tgl true and rg AM. Image controls give their raw "IMAGE:icon" text, not a
		// picture.
		r1.performClick();
		d.tap("chk").tap("tgl").tap("save");
		assertEquals("Press|IMAGE:icon|IMAGE:icon|false|true|AM", Ui.logged());
	}

	@Test
	public void charAndAutoincValuesReachTheAction() {
		AppDriver d = Ui.saveScreen(22820, "ui_types", "c,a");
		Ui.control(22821, 22820, -1, "PUSHBUTTON", "c", "c", "CHAR", "Yes", null, null);
		Ui.control(22822, 22820, -1, "PUSHBUTTON", "a", "a", "AUTOINC", "7", null, null);
		Ui.sys("UPDATE _control SET permission = 'READWRITE' WHERE _id IN (22821, 22822)");
		d.open("ui_types", null).tap("save");
		// The CHAR value "Yes" reaches the action as its first character "Y", and the AUTOINC
		// value "7" arrives as written.
		assertEquals("Y|7", Ui.logged());
	}

	@Test
	public void appearancesShowTheirStatesColoursAndAlpha() {
		AppDriver d = Ui.driver();
		Ui.screen(22830, "ui_looks", null);
		// Appearance 22830 pairs alpha 128 with a blank border colour, and 22833 has an empty font
		// colour and a background list whose middle entry is blank.
		Ui.sys("INSERT OR REPLACE INTO _appearance(_id, name, font_color, background_color, alpha, border_width, border_color) VALUES"
				+ " (22830, 'ui_half', '#000000', '#FF0000', 128, 2, '  '), (22831, 'ui_pressed', '#000000', '#00FF00', 255, NULL, NULL),"
				+ " (22832, 'ui_enabled', '#000000', '#0000FF', 255, NULL, NULL), (22833, 'ui_blank', '', '#FF0000, ,#0000FF', 255, NULL, NULL)");
		Ui.control(22831, 22830, -1, "PUSHBUTTON", "states", null, "TEXT", "States", null,
				"on_enabled_appearance_name=ui_enabled,on_pressed_appearance_name=ui_pressed");
		Ui.control(22832, 22830, -1, "TEXT", "blank", null, "TEXT", "Blank", null, null);
		Ui.control(22833, 22830, -1, "PUSHBUTTON", "plain", null, "TEXT", "Plain", null, null);
		// _id - 1 links the states button to 22830 (ui_half) and the plain button to 22832
		// (ui_enabled); the next line gives the text control 22833 (ui_blank).
		Ui.sys("UPDATE _control SET appearance_id = _id - 1 WHERE _id IN (22831, 22833)");
		Ui.sys("UPDATE _control SET appearance_id = 22833 WHERE _id = 22832");
		d.open("ui_looks", null);
		StateListDrawable states = (StateListDrawable) d.view("states").getBackground();
		// Enabled plus pressed selects the on_pressed appearance, so the current layer is the
		// green ui_pressed background.
		states.setState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed });
		assertEquals(0xFF00FF00, ((GradientDrawable) states.getCurrent()).getColor().getDefaultColor());
		// An empty state set falls through to the control's own appearance, ui_half.
		states.setState(new int[0]);
		GradientDrawable half = (GradientDrawable) states.getCurrent();
		// Either the colour or the drawable may carry the alpha: 255 * 128 / 255 and 128 * 255 /
		// 255 both give 128.
		assertEquals(128, Color.alpha(half.getColor().getDefaultColor()) * half.getAlpha() / 255);
		GradientDrawable blank = (GradientDrawable) ((StateListDrawable) d.view("blank").getBackground()).getCurrent();
		// '#FF0000, ,#0000FF' becomes three gradient colours: -65536 for red, 0 for the blank
		// entry and -16776961 for blue.
		assertEquals("[-65536, 0, -16776961]", Arrays.toString(blank.getColors()));
		Button bare = new Button(d.activity());
		bare.setBackground(null);
		// A button with no background still takes the plain control's ui_enabled appearance, so
		// the method reports a change and sets a flat blue ColorDrawable.
		assertTrue(AppearanceManager.getInstance().updateTextBackgroundAppearance(bare, ((ControlInterface) d.view("plain")).getControlModel()));
		assertEquals(0xFF0000FF, ((ColorDrawable) bare.getBackground()).getColor());
	}

	@Test
	public void underlinedCheckboxWithoutLabelAndImageButtonShowTheirValues() {
		AppDriver d = Ui.driver();
		Ui.screen(22810, "ui_buttons2", null);
		Ui.control(22811, 22810, -1, "CHECKBOX", "chk", "chk", "TEXT", "true", null, null);
		// Here the image button's value comes from its query column named like its field, not from
		// a default value.
		Ui.control(22812, 22810, -1, "IMAGEBUTTON", "imgbtn", "imgbtn", "TEXT", null, "SELECT 'IMAGE:icon' AS imgbtn FROM (SELECT 1)", null);
		Ui.sys("INSERT OR REPLACE INTO _appearance(_id, name, font_style_underline, alpha) VALUES (22810, 'ui_underline', 1, 255)");
		Ui.sys("UPDATE _control SET appearance_id = 22810 WHERE _id IN (22811, 22812)");
		d.open("ui_buttons2", null);
		// Without a label the checked box shows only "[x] " with its trailing space; the underline
		// appearance leaves the text unchanged.
		assertEquals("[x] ", d.value("chk"));
		assertTrue(((ImageView) d.view("imgbtn")).getDrawable() instanceof BitmapDrawable);
	}
}
