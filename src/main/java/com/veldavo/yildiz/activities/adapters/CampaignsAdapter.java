/*
 * Fills each campaign row from the Catalog at its position: the title, the headline, and one of
 * five image variants of the first entry. The variant is picked by matching the platform status
 * bar height in pixels against fixed values. getStatusBarHeight reads that height from the system
 * dimension resource. Each row loads its image through the shared ImageLoader with memory and disk
 * caching.
 */
package com.veldavo.yildiz.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.model.Catalog;

import java.util.ArrayList;

/**
 * Row adapter for Catalog items. Each row shows the title, the headline and the image of the first
 * entry.
 */
public class CampaignsAdapter extends ArrayAdapter<Catalog> {

	private Activity activity;
	/**
	 * The same list handed to the superclass, so getView reads the items ArrayAdapter counts.
	 */
	private ArrayList<Catalog> campaigns;
	
	public CampaignsAdapter(Activity activity, int textViewResourceId, ArrayList<Catalog> campaigns) {
        super(activity, textViewResourceId, campaigns);
		this.campaigns = campaigns;
		this.activity = activity;
    }
	
	public class ViewHolder{
        public ImageView image;
        public TextView title;
        /**
         * Shows the catalog headline, not a distance.
         */
        public TextView distance;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a new row view is inflated on every call; convertView is not reused
        View vi=null;
        ViewHolder holder;
        if(vi==null){
          // Inflated without a parent, so the layout parameters on the XML root are not applied.
          LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          vi = inflater.inflate(R.layout.campaigns_list_item, null);
          holder = new ViewHolder();
          holder.image=vi.findViewById(R.id.imageViewCampaigns);
          holder.title=vi.findViewById(R.id.textVCampaignsTitle);
          holder.distance=vi.findViewById(R.id.textVCampaignsDist);
          vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();
         
        // A null item leaves the freshly inflated row with its layout defaults.
        Catalog categories = campaigns.get(position);
        if(categories != null){
        	holder.title.setText(categories.getTitle());
        	holder.distance.setText(categories.getHeadline());
        	
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.cacheInMemory(true)
        	.cacheOnDisk(true)
        	.build();
        	// the image variant is chosen by the status bar height in pixels
        	int statusBarHeight = getStatusBarHeight();
        	
        	// Only exact matches pick a variant: 25 loads the secondary image, while an unmatched
        	// height such as 24 falls back to the tertiary image, the same one 38 loads. Every
        	// branch reads entries.get(0), so an item needs at least one entry.
        	if(statusBarHeight == 20)
        		ImageLoader.getInstance().displayImage(categories.entries.get(0).getPrimary(), holder.image, options);
        	else if(statusBarHeight == 25)
            	ImageLoader.getInstance().displayImage(categories.entries.get(0).getSecondary(), holder.image, options);
        	else if(statusBarHeight == 38)
            	ImageLoader.getInstance().displayImage(categories.entries.get(0).getTertiary(), holder.image, options);
        	else if(statusBarHeight == 50)
            	ImageLoader.getInstance().displayImage(categories.entries.get(0).getQuaternary(), holder.image, options);
        	else if(statusBarHeight == 75)
            	ImageLoader.getInstance().displayImage(categories.entries.get(0).getQuinary(), holder.image, options);
        	else
        		ImageLoader.getInstance().displayImage(categories.entries.get(0).getTertiary(), holder.image, options);
        }
        return vi;
    }
	public int getStatusBarHeight() { 
	      // getIdentifier returns 0 when the name is not found, and getDimensionPixelSize then
	      // throws Resources.NotFoundException.
	      int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
	      return activity.getResources().getDimensionPixelSize(resourceId);
	} 
}
