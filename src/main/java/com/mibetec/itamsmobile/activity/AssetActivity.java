/*
 * Shows one asset's details as swipeable tabs. A ViewPagerManager with paging enabled gets its
 * pages from AssetFragmentAdapter, which is given this activity, and Tools links the adapter's
 * page titles to the TabLayout. The asset number comes in as the "NoAsset" intent extra and is
 * kept in a public field. Both Back and the action bar home button start MainActivity instead of
 * finishing.
 */
package com.mibetec.itamsmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.dataadapter.AssetFragmentAdapter;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.ViewPagerManager;
import com.google.android.material.tabs.TabLayout;

public class AssetActivity extends AppCompatActivity {

    /**
     * Stays empty when the intent has no extras; becomes null if the extras lack the "NoAsset"
     * key.
     */
    public String NoAsset="";

    AssetFragmentAdapter oAssetFragmentAdapter;
    ViewPagerManager viewPagerManager;
    public TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getSupportActionBar() != null) {
            Tools.setActionBar(getSupportActionBar());
        }
        initControl();
    }

    @Override
    public void onBackPressed() {
        Intent  intent = new Intent(AssetActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent  intent = new Intent(AssetActivity.this, MainActivity.class);
            startActivity(intent);
        }
        // Returns true for every item, so no selection is passed on to the superclass.
        return true;
    }

    private void initControl() {
        viewPagerManager = (ViewPagerManager)findViewById(R.id.activity_asset_view_pager);
        viewPagerManager.setPagingEnabled(true); // false = locked
        oAssetFragmentAdapter = new AssetFragmentAdapter(getSupportFragmentManager(), this);
        viewPagerManager.setAdapter(oAssetFragmentAdapter);
        tabLayout = (TabLayout)findViewById(R.id.activity_asset_tab_layout);
        Tools.setTabView(this, tabLayout, viewPagerManager, oAssetFragmentAdapter.getPageTitles());

        // The extra is read only after the adapter is built, so NoAsset is still empty while the
        // adapter's constructor runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            NoAsset = bundle.getString("NoAsset");
        }
    }
}
