package com.veldavo.yildiz.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.CampaignsActivity;
import com.veldavo.yildiz.model.Contact;

import java.util.ArrayList;

/**
 * Row adapter for Contact items shown as categories. getName supplies the label and getSlug
 * supplies the slug passed to the next screen.
 */
public class CategoriesAdapter extends ArrayAdapter<Contact> {

	/**
	 * This is static and shared by all instances, so click handlers start CampaignsActivity from
	 * the activity of the most recently constructed adapter.
	 */
	private static Activity activity;
	private ArrayList<Contact> categories;
	
	public CategoriesAdapter(Activity activity, int textViewResourceId, ArrayList<Contact> categories) {
        super(activity, textViewResourceId, categories);
		this.categories = categories;
		CategoriesAdapter.activity = activity;
    }
	
	public class ViewHolder{
        public ImageView image;
        public TextView name;
        public LinearLayout layout;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a new row view is inflated on every call; convertView is not reused
        View vi=null;
        ViewHolder holder;
        if(vi==null){
          LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          vi = inflater.inflate(R.layout.categories_list_item, null);
          holder = new ViewHolder();
          holder.image=vi.findViewById(R.id.imageViewCategories);
          holder.name=vi.findViewById(R.id.textViewCategoriesName);
          holder.layout=vi.findViewById(R.id.linearLayoutCategoriesAll);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          // The order is left, top, right, bottom, which leaves a 1px gap above and to the right
          // of each tile.
          params.setMargins(0, 1, 1, 0);
          holder.layout.setLayoutParams(params);
          holder.layout.setOnClickListener(new View.OnClickListener() {
  			
  			public void onClick(View arg0) {
  				Intent intent = new Intent(activity , CampaignsActivity.class);
  				// The row's position is fixed when the listener is created.
  				intent.putExtra("Name", categories.get(position).getName());
  				intent.putExtra("Slug", categories.get(position).getSlug());
  				activity.startActivity(intent);
  			}
  		});
          vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();
         
        Contact category = categories.get(position);
        if(category != null){
        	holder.name.setText(category.getName());
        	// This is an exact, case-sensitive match on the display name. Any other name sets no
        	// background and keeps the layout default. A null getName throws here.
        	if(category.getName().equals("Konaklama"))
        		holder.image.setBackgroundResource(R.drawable.cat_konaklama);
        	else if(category.getName().equals("Yeme - İçme"))
        		holder.image.setBackgroundResource(R.drawable.cat_yemeicme);
        	else if(category.getName().equals("Alışveriş"))
        		holder.image.setBackgroundResource(R.drawable.cat_alisveris);
        	else if(category.getName().equals("Etkinlik"))
        		holder.image.setBackgroundResource(R.drawable.cat_etkinlikler);
        	else if(category.getName().equals("Lifestyle"))
        		holder.image.setBackgroundResource(R.drawable.cat_lifestyle);
        }
        return vi;
    }
}
