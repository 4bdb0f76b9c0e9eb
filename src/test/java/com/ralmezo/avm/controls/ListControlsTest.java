/*
 * Robolectric tests of list-style controls whose rows come from a cursor query, a JSON array text
 * or a list passed in the extras Bundle. Each list names its row template by giving child controls
 * its id as parent, and Ui.logTap makes a row tap log one column of the tapped row. Ui.logged
 * joins the values of several taps with ';', so a test can check two lists with one assertion.
 */
package com.ralmezo.avm.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import android.os.Bundle;

import com.bratavo.medsimple.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** LIST, ARRANGEDLIST, SINGLE_CHOICE_PICKER, GRID and SEARCHABLE_LIST show content rows; a tapped row runs its action. */
@RunWith(RobolectricTestRunner.class)
public class ListControlsTest {
	/**
	 * Sorting by grp first keeps each group's rows together, which is what lets the section
	 * headers fall between them.
	 */
	private static final String MEDS = "SELECT _id, name, grp FROM t_ui_med ORDER BY grp, name";

	/**
	 * The table is emptied and refilled on every call, so each test sees exactly Aspirin (group
	 * A), Biotin and Bisoprolol (group B) whatever ran before. Ui.log wraps the driver so that
	 * Ui.logged can be read later.
	 */
	private AppDriver meds() {
		return Ui.log(Ui.driver()).sql("CREATE TABLE IF NOT EXISTS t_ui_med (_id INTEGER PRIMARY KEY, name TEXT, grp TEXT)")
				.sql("DELETE FROM t_ui_med").sql("INSERT INTO t_ui_med(name, grp) VALUES ('Aspirin', 'A'), ('Biotin', 'B'), ('Bisoprolol', 'B')");
	}

	@Test
	public void listShowsSectionsAndATappedRowGivesItsValue() {
		AppDriver d = meds();
		Ui.screen(22500, "ui_list", null);
		// section_header=hdr makes the CONTROL_GROUP "hdr" a header row shown wherever the grp
		// value changes.
		Ui.control(22501, 22500, -1, "LIST", "med_list", null, "CURSOR", null, MEDS, "section_header=hdr");
		Ui.control(22502, 22500, 22501, "CONTROL_GROUP", "hdr", null, null, null, null, null);
		Ui.control(22503, 22500, 22502, "TEXT", "hdr_txt", "grp", "TEXT", null, null, null);
		Ui.control(22504, 22500, 22501, "TEXT", "row_name", "name", "TEXT", null, null, null);
		Ui.logTap(22501, 22500, 22501, "name");
		d.open("ui_list", null);
		// The header rows count as rows, giving A before Aspirin and B before Biotin and
		// Bisoprolol.
		assertEquals("[A, Aspirin, B, Biotin, Bisoprolol]", d.value("med_list"));
		d.pick("med_list", "Bisoprolol");
		assertEquals("Bisoprolol", Ui.logged());
		Ui.screen(22509, "ui_list_next", null);
		// Emptying the table, opening another screen and going back makes the list reload on
		// return, leaving no rows and no header rows.
		d.sql("DELETE FROM t_ui_med").open("ui_list_next", null).back();
		assertEquals("[]", d.value("med_list"));
		assertTrue(((ListView) d.view("med_list")).getAdapter().areAllItemsEnabled());
	}

	@Test
	public void arrangedListAndJsonListShowRowsAndGiveTheTappedRow() {
		AppDriver d = meds();
		Ui.screen(22510, "ui_list2", null);
		Ui.control(22511, 22510, -1, "ARRANGEDLIST", "arranged", null, "CURSOR", null, MEDS, null);
		Ui.control(22512, 22510, 22511, "TEXT", "a_name", "name", "TEXT", null, null, null);
		// With data_source_type=JSONARRAY the control's default value is read as a JSON array, and
		// each object's "name" fills the child "j_name".
		Ui.control(22514, 22510, -1, "LIST", "json", null, "TEXT", "[{\"name\":\"Zinc\"},{\"name\":\"Iron\"}]", null,
				"data_source_type=JSONARRAY");
		Ui.control(22515, 22510, 22514, "TEXT", "j_name", "name", "TEXT", null, null, null);
		Ui.logTap(22511, 22510, 22511, "name");
		Ui.logTap(22514, 22510, 22514, "name");
		d.open("ui_list2", null);
		assertEquals("[Aspirin, Biotin, Bisoprolol]", d.value("arranged"));
		assertEquals("[Zinc, Iron]", d.value("json"));
		d.pick("arranged", "Aspirin").pick("json", "Iron");
		assertEquals("Aspirin;Iron", Ui.logged());
	}

	@Test
	public void singleChoicePickerAndGridGiveThePickedRow() {
		AppDriver d = meds();
		Ui.screen(22520, "ui_list3", null);
		// checkable_control and selection_control pick out the child image and text; the picker's
		// "picked" field is then what the tap logs, here the selected row's name.
		Ui.control(22521, 22520, -1, "SINGLE_CHOICE_PICKER", "picker", "picked", "CURSOR", null,
				"SELECT _id, name, 0 AS flag FROM t_ui_med ORDER BY name", "checkable_control=chk,selection_control=sel");
		Ui.control(22522, 22520, 22521, "IMAGE", "chk", "flag", "TEXT", "IMAGE:icon", null, null);
		Ui.control(22523, 22520, 22521, "TEXT", "sel", "name", "TEXT", null, null, null);
		Ui.control(22525, 22520, -1, "GRID", "grid", null, "CURSOR", null, MEDS, "num_columns=2");
		Ui.control(22526, 22520, 22525, "TEXT", "cell", "name", "TEXT", null, null, null);
		// A NULL flag for Aspirin shows that a row still lists when its checkable column is empty.
		Ui.control(22527, 22520, -1, "SINGLE_CHOICE_PICKER", "picker2", null, "CURSOR", null,
				"SELECT _id, name, CASE grp WHEN 'A' THEN NULL ELSE 'yes' END AS flag FROM t_ui_med ORDER BY name",
				"checkable_control=chk2,selection_control=sel2");
		Ui.control(22528, 22520, 22527, "IMAGE", "chk2", "flag", "TEXT", null, null, null);
		Ui.control(22529, 22520, 22527, "TEXT", "sel2", "name", "TEXT", null, null, null);
		Ui.logTap(22521, 22520, 22521, "picked");
		Ui.logTap(22525, 22520, 22525, "name");
		d.open("ui_list3", null);
		assertEquals("[Aspirin, Biotin, Bisoprolol]", d.value("grid"));
		assertEquals("[Aspirin, Biotin, Bisoprolol]", d.value("picker2"));
		GRID grid = (GRID) d.view("grid");
		// The grid's width in the model is checked against its column width: 100 divided by
		// iColumnWidth must equal fWidth.
		assertEquals(100f / grid.iColumnWidth, grid.getControlModel().fWidth, 1e-6f);
		d.pick("picker", "Biotin").pick("grid", "Bisoprolol");
		assertEquals("Biotin;Bisoprolol", Ui.logged());
	}

	@Test
	public void arrayListListShowsTheRowsItIsGiven() {
		AppDriver d = Ui.driver();
		Ui.screen(22540, "ui_list5", null);
		// With data_source_type=ARRAYLIST the list reads its rows from the extra named by its
		// field "rows", a list of maps keyed by column.
		Ui.control(22541, 22540, -1, "LIST", "arr", "rows", "TEXT", null, null, "data_source_type=ARRAYLIST");
		Ui.control(22542, 22540, 22541, "TEXT", "r_name", "name", "TEXT", null, null, null);
		ArrayList<HashMap<String, String>> vRows = new ArrayList<>();
		for (String sName : new String[] { "Zinc", "Iron" }) {
			HashMap<String, String> mRow = new HashMap<>();
			mRow.put("name", sName);
			vRows.add(mRow);
		}
		Bundle extras = new Bundle();
		extras.putSerializable("rows", vRows);
		d.open("ui_list5", extras);
		assertEquals("[Zinc, Iron]", d.value("arr"));
	}

	@Test
	public void searchableListFiltersItsListByTheTypedText() {
		AppDriver d = meds();
		Ui.screen(22530, "ui_list4", null);
		Ui.control(22531, 22530, -1, "SEARCHABLE_LIST", "search", null, null, null, null, null);
		Ui.control(22532, 22530, 22531, "EDIT", "search_text", null, "TEXT", null, null, null);
		Ui.control(22533, 22530, 22531, "LIST", "found", null, "CURSOR", null,
				"SELECT _id, name FROM t_ui_med WHERE name LIKE '%SEARCH%' ORDER BY name", null);
		Ui.control(22534, 22530, 22533, "TEXT", "f_name", "name", "TEXT", null, null, null);
		d.open("ui_list4", null);
		// With nothing typed all three rows show, so the empty search text matches every name.
		assertEquals("[Aspirin, Biotin, Bisoprolol]", d.value("found"));
		d.type("search_text", "Bi");
		// "Bi" matches Biotin and Bisoprolol but not Aspirin.
		assertEquals("[Biotin, Bisoprolol]", d.value("found"));
	}

	@Test
	public void gridTakesSpacingInPercentOfTheScreen() {
		AppDriver d = meds();
		Ui.screen(22550, "ui_grid", null);
		Ui.control(22551, 22550, -1, "GRID", "grid", null, "CURSOR", null, MEDS, "num_columns=2,vertical_spacing=10%");
		Ui.control(22552, 22550, 22551, "TEXT", "cell", "name", "TEXT", null, null, null);
		d.open("ui_grid", null);
		// vertical_spacing=10% is a tenth of the screen height, cut to an int; a height of 800
		// gives 80 pixels.
		assertEquals((int) (d.screen().getScreenModel().fHeight / 10), ((GRID) d.view("grid")).getVerticalSpacing());
	}
}
