/*
 * Shows one banner page. newInstance stores a position in the arguments under "element", and
 * onCreate reads it back. onCreateView then loads the image URL at that index of Catalog.keywords,
 * caching it in memory and on disk.
 */
package com.veldavo.yildiz.activities.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.model.Catalog;

public class BannerFragment extends Fragment {

	int position;
	LinearLayout root = null;
	ImageView imageView = null;
	
	public static BannerFragment newInstance(int position){
		BannerFragment fragmentManSet = new BannerFragment();
		Bundle args = new Bundle();
		// Arguments are kept by the fragment framework when the fragment is recreated, unlike a
		// plain field.
		args.putInt("element", position);
		fragmentManSet.setArguments(args);
		return fragmentManSet;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the position stays 0, so the first keyword image is shown.
		if(args != null){
			position = args.getInt("element");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container no view is built, so no image is loaded.
		if(container == null)
			return null;
		
		root = (LinearLayout) inflater.inflate(R.layout.manset_item, container, false);
		imageView = root.findViewById(R.id.image_manset);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(Catalog.keywords.get(position), imageView, options);
		return root;
	}
}
