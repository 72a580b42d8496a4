/*
 * Modal date picker that writes the chosen date into a given EditText as dd.MM.yyyy. The caller
 * passes the field, an initial date string (empty for today) and an optional minimum date.
 * onCreate inflates the layout and presets the picker, and onClick either dismisses or formats the
 * selection, writes it and dismisses.
 */
package com.veldavo.yildiz.matriksmobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.veldavo.yildiz.R;

import java.util.Calendar;

public class DatePickerDialog extends AlertDialog implements View.OnClickListener {
	DatePicker datePicker; 
	Button cancelButton;
	Button selectButton;
	String initialDate;
	Context context;
	
	EditText targetField;
	long minDate;
	public DatePickerDialog(Context context,EditText targetField,String datePickerDate,long minDate) {
		super(context);
		this.context = context;		
		this.targetField = targetField;
		this.initialDate = datePickerDate;
		
		setCancelable(false);
		this.minDate = minDate;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_date_picker);
		
		cancelButton = findViewById(R.id.btnDateCancel);
		selectButton = findViewById(R.id.btnDateSelect);
		
		datePicker = findViewById(R.id.datePicker);			
		
		// A non-positive minDate leaves the picker without a lower bound.
		if(minDate > 0){
			datePicker.setMinDate(minDate) ;
		}
		    
		Calendar calendar = Calendar.getInstance();		
	  
		// A non-empty initial date must be day.month.year; parts 07, 03 and a year give day 7 and
		// month index 2, because DatePicker months are 0-based. A null string or any other shape
		// throws here.
		if (!initialDate.equals("")) {
			datePicker.updateDate(Integer.valueOf(initialDate.split("\\.")[2]),Integer.valueOf(initialDate.split("\\.")[1]) - 1, Integer.valueOf(initialDate.split("\\.")[0]));
		} else {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
		  
			datePicker.updateDate(year, month, day);
		}	
		
		selectButton.setOnClickListener(this);
	    cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		if (v == cancelButton){
			dismiss();
		} else {
			// Day and month are padded to two digits and the month is shifted back to 1-based, so
			// day 7 of month index 2 is written as 07.03. followed by the year.
			String day = datePicker.getDayOfMonth()+"";
			day = datePicker.getDayOfMonth() < 10 ? "0"+datePicker.getDayOfMonth() : day;
			
			String month = (datePicker.getMonth()+1) +"";
			month = (datePicker.getMonth()+1) < 10 ? "0"+(datePicker.getMonth()+1) : month;
			
			String date = day+"."+month+"."+datePicker.getYear();
			
			this.targetField.setText(date);
			dismiss();
		}
	}
}
