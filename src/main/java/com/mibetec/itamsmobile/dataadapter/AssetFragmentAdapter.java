/*
 * Supplies the three pages of an asset pager (data asset, last allocation, allocation history at
 * positions 0, 1 and 2) together with their titles, and builds custom tab headers showing a title
 * and a counter. getItem and getPageTitle switch over the same positions, and NUM_ITEMS bounds
 * them. getPageTitles and getTabView build on getPageTitle, so the titles stay the same across the
 * pager and the tabs.
 */
package com.mibetec.itamsmobile.dataadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.fragment.AlokasiTerakhirFragment;
import com.mibetec.itamsmobile.fragment.DataAssetFragment;
import com.mibetec.itamsmobile.fragment.HistoryAlokasiFragment;

public class AssetFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the number of cases in getItem and getPageTitle; getPageTitles calls toString on
     * every title up to this count.
     */
    private static int NUM_ITEMS = 3;
    private Context context;

    public AssetFragmentAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call; FragmentPagerAdapter asks for a position only when
        // it holds no fragment for it yet.
        switch (position) {
            case 0:
                return DataAssetFragment.newInstance();
            case 1:
                return AlokasiTerakhirFragment.newInstance();
            case 2:
                return HistoryAlokasiFragment.newInstance();
            default:
                return null;
        }
    }


    public String[] getPageTitles(){
        String[] pageTitles = new String[NUM_ITEMS];

        for(int i=0; i<NUM_ITEMS; i++){
            pageTitles[i] = getPageTitle(i).toString();
        }

        return  pageTitles;
    }

    /**
     * Example: getTabView(1, "5") inflates the header with "Alokasi Terakhir" as its title and "5"
     * as its counter.
     */
    public View getTabView(int position, String counter){
        View tab = LayoutInflater.from(context).inflate(R.layout.tab_header, null);
        TextView txtJudul = tab.findViewById(R.id.tab_header_txt_judul);
        TextView txtCounter = tab.findViewById(R.id.tab_header_txt_counter);
        txtJudul.setText(getPageTitle(position));
        txtCounter.setText(counter);

        return  tab;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Data Asset";
            case 1:
                return "Alokasi Terakhir";
            case 2:
                return "History Alokasi";
            default:
                return null;
        }
    }


}
