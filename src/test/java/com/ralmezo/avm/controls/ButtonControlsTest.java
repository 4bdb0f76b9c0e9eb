package com.ralmezo.avm.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bratavo.medsimple.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PUSHBUTTON, IMAGE, IMAGEBUTTON, CHECKBOX, TOGGLEBUTTON and RADIOGROUP/RADIOBUTTON show their values (with their appearance) and give them to an action. */
@RunWith(RobolectricTestRunner.class)
public class ButtonControlsTest {

	@Test
	public void buttonsAndCheckablesShowAndGiveTheirValues() {
		AppDriver d = Ui.saveScreen(22800, "ui_buttons", "btn,img,imgbtn,chk,tgl,rg");
		Ui.control(22801, 22800, -1, "PUSHBUTTON", "btn", "btn", "TEXT", "Press", null, null);
		Ui.control(22802, 22800, -1, "IMAGE", "img", "img", "TEXT", "IMAGE:icon", null, null);
		Ui.control(22803, 22800, -1, "IMAGEBUTTON", "imgbtn", "imgbtn", "TEXT", "IMAGE:icon", null, null);
		Ui.control(22804, 22800, -1, "CHECKBOX", "chk", "chk", "TEXT", "true", null, "label=Remind");
		Ui.control(22805, 22800, -1, "TOGGLEBUTTON", "tgl", "tgl", "TEXT", "false", null, null);
		Ui.control(22806, 22800, -1, "RADIOGROUP", "rg", "rg", "TEXT", "PM", null, null);
		Ui.control(22807, 22800, 22806, "RADIOBUTTON", "r1", null, "TEXT", null, null, "display_value=Morning,storage_value=AM");
		Ui.control(22808, 22800, 22806, "RADIOBUTTON", "r2", null, "TEXT", null, null, "display_value=Evening,storage_value=PM");
		Ui.sys("INSERT OR REPLACE INTO _appearance(_id, name, font_color, alpha) VALUES (22800, 'ui_blue', '#1565C0', 255)");
		Ui.sys("UPDATE _control SET appearance_id = 22800 WHERE _id IN (22801, 22802)");
		d.open("ui_buttons", null);
		assertEquals(0xFF1565C0, ((Button) d.view("btn")).getCurrentTextColor());
		assertTrue(((ImageView) d.view("img")).getDrawable() instanceof BitmapDrawable);
		RadioButton r1 = (RadioButton) ((ViewGroup) d.view("rg")).getChildAt(0);
		RadioButton r2 = (RadioButton) ((ViewGroup) d.view("rg")).getChildAt(1);
		assertEquals("Press | [x] Remind | [ ] Off | Morning false | Evening true", d.value("btn") + " | " + d.value("chk") + " | "
				+ d.value("tgl") + " | " + r1.getText() + " " + r1.isChecked() + " | " + r2.getText() + " " + r2.isChecked());
		r1.performClick();
		d.tap("chk").tap("tgl").tap("save");
		assertEquals("Press|IMAGE:icon|IMAGE:icon|false|true|AM", Ui.logged());
	}
}
