/*
 * Backs a list of ATM and branch records: each row shows the record's name and a pin icon chosen
 * by its runtime type. Tapping a row copies that record's fields into static UserOptions fields
 * and then starts ATMBranchDetails. The intent carries no extras, so those static fields are the
 * only data handed over, and they must be written before startActivity.
 */
package com.veldavo.yildiz.activities.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.ATMBranchDetails;
import com.veldavo.yildiz.model.BaseRecord;
import com.veldavo.yildiz.model.Branch;
import com.veldavo.yildiz.model.DetailRecord;
import com.veldavo.yildiz.model.UserOptions;

import java.util.List;

public class AtmBranchAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * Stored by reference; getCount and every row read this list directly.
	 */
	List<BaseRecord> branches;
	
	public AtmBranchAdapter(Context context, List<BaseRecord> branches) {
		this.context = context;
		this.branches = branches;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return branches.size();
	}

	public Object getItem(int position) {
		return branches.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as its id, so an id changes whenever items before it are added
		// or removed.
		return position;
	}

	/**
	 * A recycled convertView is reused, so the views are looked up and the click listener is
	 * replaced on every call. This keeps a recycled row from opening the record it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = inflater.inflate(R.layout.atm_branch_listview_item, null);
		LinearLayout ll_general = convertView.findViewById(R.id.atm_branch_listview_ll_general);
		TextView title = convertView.findViewById(R.id.atm_branch_listview_titleName);
		title.setText(branches.get(position).getName());
		ImageView imageView = convertView.findViewById(R.id.atm_branch_listview_imageView_icon);
		// A record of neither type sets no icon.
		if(branches.get(position) instanceof DetailRecord)
			imageView.setBackgroundResource(R.drawable.pin_atm);
		else if(branches.get(position) instanceof Branch)
			imageView.setBackgroundResource(R.drawable.pin_sube);
			
		ll_general.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(context, ATMBranchDetails.class);
				// The tapped row's kind, title and phone: placeType 2 with an empty phone for an
				// ATM, and placeType 1 with the branch phone for a branch.
				if(branches.get(position) instanceof DetailRecord){
					UserOptions.placeType = 2;
					UserOptions.placePhone = "";
					UserOptions.placeTitle = context.getResources().getString(R.string.strAtmBranchATM);
				}
				else if(branches.get(position) instanceof Branch){
					UserOptions.placeType = 1;
					// The cast is guarded by the instanceof check above.
					UserOptions.placePhone = ((Branch)branches.get(position)).getTel();
					UserOptions.placeTitle = context.getResources().getString(R.string.strAtmBranchBranch);
				}
				// The other detail fields, also from the tapped row.
				UserOptions.placeAddress = branches.get(position).getDescription();
				UserOptions.placeBankCode = branches.get(position).getBankCode();
				UserOptions.placeCode = branches.get(position).getCode();
				UserOptions.placeName = branches.get(position).getName();
				UserOptions.placeCity = branches.get(position).getCity();
				UserOptions.placeRegion = branches.get(position).getRegion();
				UserOptions.placeLatitude = branches.get(position).getLatitude();
				UserOptions.placeLongitude = branches.get(position).getLongitude();
				// Needed so startActivity works when the stored context is not an Activity, such
				// as an application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
