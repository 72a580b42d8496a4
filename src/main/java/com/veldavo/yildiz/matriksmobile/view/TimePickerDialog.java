/*
 * Modal 24-hour time picker that writes the chosen time into a given text field as HH:mm. onCreate
 * reads the initial string as hour:minute, leaving the picker's default when it is empty. onClick
 * dismisses on cancel, or formats the selection, writes it and dismisses on select.
 */
package com.veldavo.yildiz.matriksmobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veldavo.yildiz.R;

public class TimePickerDialog extends AlertDialog implements View.OnClickListener {
	TimePicker timePicker; 
	Button cancelButton;
	Button selectButton;
	String initialTime;
	Context context;
	TextView targetView;

	public TimePickerDialog(Context context, EditText targetTextView , String timePickerTime) {
		super(context);
		this.context = context;
		this.initialTime = timePickerTime;
		setCancelable(false);
		this.targetView = targetTextView;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_time_picker);
		
		timePicker = findViewById(R.id.timePicker);
	  
		timePicker.setIs24HourView(true);
		
		// A non-empty string must hold the hour and minute separated by a colon, so 9:05 sets 9
		// and 5; a null string or any other shape throws here.
		if (!initialTime.equals("")) {	
			timePicker.setCurrentHour(Integer.valueOf(initialTime.split(":")[0]));
			timePicker.setCurrentMinute(Integer.valueOf(initialTime.split(":")[1]));
		} 
		
		cancelButton = findViewById(R.id.btnTimeCancel);
		selectButton = findViewById(R.id.btnTimeSelect);
		
		cancelButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		if (v == cancelButton){
			dismiss();
		} else {
			// Both parts are padded to two digits, so 9 and 5 are written as 09:05.
			String hour = timePicker.getCurrentHour()+"";
			hour = timePicker.getCurrentHour() < 10 ? "0"+timePicker.getCurrentHour() : hour;
			
			String minute = timePicker.getCurrentMinute()+"";
			minute = timePicker.getCurrentMinute() < 10 ? "0"+timePicker.getCurrentMinute() : minute;
			
			String time = hour+":"+minute;
			
			targetView.setText(time);
			dismiss();
		}
	}

}
