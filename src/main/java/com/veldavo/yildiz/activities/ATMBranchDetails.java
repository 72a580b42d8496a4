/*
 * Shows one ATM or branch whose details come from the static UserOptions place fields. onCreate
 * fills the title, name, address, icon and optional phone views, then asks for the map
 * asynchronously. When the map arrives, setUpMap centres it on the place and adds a marker. As the
 * device position changes, it writes the straight-line distance to the place into distanceView.
 * One click listener serves three views: the back area, the directions button, which opens
 * ATMBranchFlatMarkers for the same place, and the phone number, which opens the dialer.
 */
package com.veldavo.yildiz.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.model.UserOptions;

import java.text.DecimalFormat;

/**
 * Shows the place held in the UserOptions place* fields. These must be set before
 * this activity starts.
 */
public class ATMBranchDetails extends BaseActivity implements OnMapReadyCallback
{
	private LinearLayout backButton;
	private TextView titleView;
	private TextView nameView;
	private TextView addressView;
	private TextView phoneView;
	private TextView distanceView;
	private Button directionsButton;
	private LinearLayout phoneBlock = null;
	private GoogleMap map;
	private ImageView iconView = null;
	SupportMapFragment mapFragment;
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.atm_brach_ll_onback:
					onBackPressed();
					break;
					
				case R.id.atm_branch_detail_btn_nasi_gidilir:
					Intent directionsIntent = new Intent(ATMBranchDetails.this, ATMBranchFlatMarkers.class);
					ATMBranchDetails.this.startActivity(directionsIntent);
					break;
					
				case R.id.mapDetailTelNo:
					// The trimmed displayed text becomes a tel: URI, so " 123 " gives "tel:123".
					// ACTION_DIAL only fills in the dialer; the user still has to place the call.
					String telNumber = "tel:" + phoneView.getText().toString().trim();
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(telNumber));
					dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialIntent);
					break;
			}
		}
	};
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atm_branch_details);
		
		titleView = findViewById(R.id.atm_branch_detail_back_title);
		titleView.setText(UserOptions.placeTitle);
		
		nameView = findViewById(R.id.mapDetailNameTV);
		nameView.setText(UserOptions.placeName);
		
		iconView = findViewById(R.id.iconMapDetailIcon);
		
		// 2: ATM, 1: branch
		if(UserOptions.placeType == 2)
		{
			iconView.setBackgroundResource(R.drawable.pin_atm);
			DefaultApplication.logScreenEvent(this, "ATM Detay",UserOptions.placeName); 
		}
		else if(UserOptions.placeType == 1)
		{
			iconView.setBackgroundResource(R.drawable.pin_sube);
			DefaultApplication.logScreenEvent(this, "Şube Detay",UserOptions.placeName); 
		}
		
		// For a placeType other than 1 or 2, the icon gets no pin background and no screen event
		// is logged.
		addressView = findViewById(R.id.mapDetailAddressTV);
		addressView.setText(UserOptions.placeAddress);
		
		backButton = findViewById(R.id.atm_brach_ll_onback);
		backButton.setOnClickListener(clickListener);

		directionsButton = findViewById(R.id.atm_branch_detail_btn_nasi_gidilir);
		directionsButton.setOnClickListener(clickListener);
		
		distanceView = findViewById(R.id.mapDetailDistanceTV);
		
		phoneView = findViewById(R.id.mapDetailTelNo);
		phoneView.setOnClickListener(clickListener);
		
		phoneBlock = findViewById(R.id.linearLayoutTelephoneBlock);
		// Without a phone number the whole row is set to GONE rather than left blank, so an empty
		// number is neither shown nor clickable.
		if(UserOptions.placePhone != null)
		{
			phoneBlock.setVisibility(View.VISIBLE);
			phoneView.setText(UserOptions.placePhone);
		}
		else
		{
			phoneBlock.setVisibility(View.GONE);
		}
		
		// add map here
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady later hands over the map, so setUpMap only runs after all the views above are
		// bound.
		mapFragment.getMapAsync(this);
	}

	@SuppressWarnings("deprecation")
	private void setUpMap(GoogleMap map) 
	{
		// Only the first map handed in is kept. A second call finds this.map set and does nothing,
		// so the marker and the listener are added once.
		if (this.map == null) 
		{
			this.map = map;
			if (this.map != null) 
			{
				final LatLng coordinate = new LatLng(UserOptions.placeLatitude, UserOptions.placeLongitude);
				
				// The my-location layer, which feeds the location-change callback below, is turned
				// on only when fine-location permission is already granted. This activity does not
				// request the permission.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					this.map.setMyLocationEnabled(true);
				}
				
				// Zoom level 13, centred on the place. The marker shows the name as its title and
				// the address as its snippet.
				this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 13));
				this.map.addMarker(new MarkerOptions()
						.title(UserOptions.placeName)
						.snippet(UserOptions.placeAddress)
						.position(coordinate));
				
				this.map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					
					@Override
					public void onMyLocationChange(Location myLocation) {
						// A Location built from the place coordinates lets distanceTo return the
						// distance to the device in metres.
						Location placeLocation = new Location("");
						placeLocation.setLatitude(UserOptions.placeLatitude);
						placeLocation.setLongitude(UserOptions.placeLongitude);
						double distance=placeLocation.distanceTo(myLocation);
						DecimalFormat df = new DecimalFormat("0.00");
						// Above 1000 m the distance is shown in km, otherwise in m, both with two
						// decimals. For example, 1534.2 gives "1.53 km", 850.456 gives "850.46 m"
						// and exactly 1000 gives "1000.00 m". The decimal separator follows the
						// default locale.
						if(distance > 1000)
						{
							String value = df.format(distance/1000);
							distanceView.setText(value + " km");
						}
						else
						{
							String value = df.format(distance);
							distanceView.setText(value + " m");
						}
							
					}
				});
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		setUpMap(googleMap);
	}
}
