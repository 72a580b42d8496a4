/*
 * Checks two picker dialogs and a checkable layout inside a bare Robolectric activity. Each dialog
 * is built on an EditText and an initial text, opens with its picker set from that text, and on
 * its select button writes the picked value back to the field in the same format and closes. The
 * layout test expects checking it to reach a child CheckBox and its drawable state.
 */
package com.veldavo.yildiz.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.veldavo.yildiz.R;
import com.veldavo.yildiz.calendar.CheckableLayout;
import com.veldavo.yildiz.matriksmobile.view.DatePickerDialog;
import com.veldavo.yildiz.matriksmobile.view.TimePickerDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/**
	 * A plain Activity gives the dialogs and views a context and window; JUnit builds a new one
	 * for each test.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void datePickerHandsBackThePickedDate() {
		EditText field = new EditText(activity);
		// DatePicker months count from zero, so "05.03.2024" opens as year 2024, month 2, day 5.
		DatePickerDialog dialog = new DatePickerDialog(activity, field, "05.03.2024", 0);
		dialog.show();
		DatePicker picker = dialog.findViewById(R.id.datePicker);
		assertEquals("2024-2-5", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
		// Month 0 is January, so the field should read 09.01.2025, with day and month padded to
		// two digits.
		picker.updateDate(2025, 0, 9);
		dialog.findViewById(R.id.btnDateSelect).performClick();
		assertEquals("09.01.2025", field.getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void timePickerHandsBackThePickedTime() {
		EditText field = new EditText(activity);
		TimePickerDialog dialog = new TimePickerDialog(activity, field, "13:45");
		dialog.show();
		TimePicker picker = dialog.findViewById(R.id.timePicker);
		assertEquals(13, picker.getHour());
		assertEquals(45, picker.getMinute());
		// Hour 7 and minute 5 come back as "07:05", both padded to two digits.
		picker.setHour(7);
		picker.setMinute(5);
		dialog.findViewById(R.id.btnTimeSelect).performClick();
		assertEquals("07:05", field.getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void checkableLayoutKeepsAndShowsItsState() {
		CheckableLayout layout = new CheckableLayout(activity);
		CheckBox box = new CheckBox(activity);
		layout.addView(box);
		// Checking the layout must reach the child CheckBox as well as the layout's own state.
		layout.setChecked(true);
		assertTrue(box.isChecked());
		assertTrue(shownChecked(layout));
		layout.toggle();
		assertFalse(layout.isChecked());
		assertFalse(box.isChecked());
		assertFalse(shownChecked(layout));
	}

	private static boolean shownChecked(CheckableLayout layout) {
		// The layout counts as shown checked when its drawable state holds
		// android.R.attr.state_checked.
		return Arrays.stream(layout.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked);
	}
}
