/*
 * Adapter that shows ThemeInfo items as rows of a theme picker, each with a name, an icon and a
 * radio button. getView inflates or reuses a row and fills it from the item at that position.
 * applyThemeIcon picks the icon: seven package names, compared ignoring case, map to drawables
 * bundled with this library, and every other theme shows the icon stored in its ThemeInfo. The
 * radio button is checked only for the item whose package matches LockscreenApp.getLightTheme(),
 * so at most the active theme appears selected.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

import java.util.List;

public class ThemeListAdapter extends ArrayAdapter<ThemeInfo> {

    public ThemeListAdapter(Context context, List<ThemeInfo> items) {
        // The layout resource id is 0 because getView inflates the row itself and never relies on
        // ArrayAdapter's default view creation.
        super(context, 0, items);
    }
    
    
    /**
     * Compares the item's package name, ignoring case, against a fixed chain of theme packages,
     * and the first match wins. A package outside the chain falls through to the icon the
     * ThemeInfo already holds.
     */
    private void applyThemeIcon(ThemeInfo info, ImageView view){
        
        if ( info.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.claro") ){
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ct_theme_icon_claro));
        }
        else if ( info.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.AzercellNewYear") ){
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ct_theme_icon_azercell));
        }
        else if ( info.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.blacktheme") ){
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ct_theme_icon_black));
        }
        else if ( info.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.trontheme") ){
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ct_theme_icon_tron));
        }
        else if ( info.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.Etisalat") ){
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ct_theme_icon_etis));
        }
        else if ( info.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.equalizertheme") ){
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ct_theme_icon_equalizer));
        }
        else if ( info.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.Deers") ){
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ct_theme_icon_deers));
        }
        else {
            view.setImageDrawable(info.getIcon());
        }
    }
	  @Override
	  public View getView(int position, View view, ViewGroup parent) {
	    // A recycled row is reused as it is. Only a null convertView costs an inflation, with
	    // attachToRoot false so the ListView can add the row itself.
	    if (view == null) {
	      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      view = inflater.inflate(R.layout.ct_setting_theme_item, parent, false);
	    }
	    
	    ThemeInfo info = getItem(position);
	    
	    // The child views are looked up again on every bind because no view holder is kept.
	    TextView nameView = (TextView) view.findViewById(R.id.theme_name_view);
	    ImageView imageView = (ImageView) view.findViewById(R.id.theme_icon_view);
	    RadioButton radio = (RadioButton) view.findViewById(R.id.theme_enable);
	    nameView.setText(info.getLabel());
	    
	    applyThemeIcon(info, imageView);	    
	    // The checked state is set on every bind, whether true or false, so a recycled row never
	    // keeps the check mark left from its previous item.
	    radio.setChecked(info.matchesPackage(LockscreenApp.getLightTheme()));
	    
	    return view;	    
	  }
}
