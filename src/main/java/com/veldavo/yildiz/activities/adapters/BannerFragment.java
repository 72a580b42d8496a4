package com.veldavo.yildiz.activities.adapters;

import android.os.Bundle;
import android.support.v4.a.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.model.Catalog;

/**
 * One banner page, showing the image found at its position in Catalog.keywords.
 */
public class BannerFragment extends n {

	int position;
	LinearLayout root = null;
	ImageView imageView = null;
	
	public static BannerFragment newInstance(int position){
		BannerFragment fragmentManSet = new BannerFragment();
		Bundle args = new Bundle();
		args.putInt("element", position);
		fragmentManSet.setArguments(args);
		return fragmentManSet;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			// Without arguments, position stays 0.
			position = args.getInt("element");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When there is no container, no view is created.
		if(container == null)
			return null;
		
		root = (LinearLayout) inflater.inflate(R.layout.manset_item, container, false);
		imageView = root.findViewById(R.id.image_manset);
		
		c_2 options = new c_2.a_2()
        .a(true)
        .b(true)
        .a();
		// position must be a valid index into Catalog.keywords at the time the view is created.
		d_2.a().a(Catalog.keywords.get(position), imageView, options);
		return root;
	}
}
