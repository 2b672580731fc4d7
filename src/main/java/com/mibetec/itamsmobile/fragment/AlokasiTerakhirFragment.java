/*
 * Lists allocation records for the asset number held by the host AssetActivity, fetched through
 * VolleyManager from the GetListAlokasiAsset service endpoint. A reply's "List" array replaces the
 * adapter's rows, and the screen switches between the list and a no-data text. A fetch starts when
 * the fragment becomes visible while resumed, on pull-to-refresh, or when scrolling reaches the
 * end of a non-empty list. Tapping a row opens a detail dialog for that row's asset and reference
 * numbers. The scroll listener and the request callbacks share loadingListView and
 * lastItemListView so that an end-of-list scroll does not start a second fetch.
 */
package com.mibetec.itamsmobile.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.activity.AssetActivity;
import com.mibetec.itamsmobile.dataadapter.ListAlokasiTerakhirAdapter;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlokasiTerakhirFragment extends Fragment {

    /**
     * Cast from getActivity, so the fragment must be hosted by an AssetActivity, which supplies
     * NoAsset.
     */
    public AssetActivity context;
    public View fragmentView;
    public TextView txtBelumAdaData;
    public ListView listView;
    public SwipeRefreshLayout swipeView;
    public ListAlokasiTerakhirAdapter adapter;
    public List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Set by an end-of-list fetch and cleared when its reply or failure arrives.
     */
    public boolean loadingListView = false;
    /**
     * Holds the end position of the last end-of-list fetch, so repeated scroll events at that same
     * position do not fetch again.
     */
    public int lastItemListView = 0;
    ProgressDialog progress;

    public static AlokasiTerakhirFragment newInstance() {
        AlokasiTerakhirFragment fragment = new AlokasiTerakhirFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = (AssetActivity) getActivity();
        fragmentView = inflater.inflate(
                R.layout.activity_asset_alokasi_terakhir_fragment, container, false);

        initControl();
        return fragmentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hint that arrives before the fragment is resumed is ignored, so no fetch runs before
        // initControl has created the controls and the progress dialog.
        if(this.isResumed()){
            if (isVisibleToUser) {
                getListAlokasiTerakhir();
            }
        }
    }

    private void initControl() {
        swipeView = (SwipeRefreshLayout) fragmentView.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_swipe_refresh_layout);
        txtBelumAdaData = (TextView) fragmentView.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_no_data);
        listView = (ListView) fragmentView.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are read from adapter.list by the clicked index, so each row map needs
                // NoAsset and NoReferensi entries.
                String NoAsset = adapter.list.get(i).get("NoAsset").toString();
                String NoReferensi = adapter.list.get(i).get("NoReferensi").toString();
                DetailAlokasiTerakhirFragment.showDialog(context, NoAsset, NoReferensi);
            }
        });

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                // The swipe spinner shows for 300 ms and is cleared before the fetch, which shows
                // its own progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(false);
                        getListAlokasiTerakhir();
                    }
                }, 300);
            }
        });

        // Later replies refill adapter.list in place instead of giving the adapter a new list.
        adapter = new ListAlokasiTerakhirAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean scrollEnabled;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // With no child views this gives 0, so an empty list counts as being at the top.
                int topRowVerticalPosition = (listView == null
                        || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0)
                        .getTop();

                // Pull-to-refresh only when the list is scrolled to the top
                boolean enable = firstVisibleItem == 0 && topRowVerticalPosition >= 0;
                // setEnabled is called only when the state changes, and scrollEnabled starts
                // false, so the first scroll event at the top enables refresh.
                if (swipeView != null && scrollEnabled != enable) {
                    swipeView.setEnabled(enable);
                    scrollEnabled = enable;
                }
                // For example, with first visible row 5, 5 visible rows and 10 in total, lastItem
                // is 10, which equals the total, so the end has been reached.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // Reload when the end of a non-empty list is reached
                if (lastItem == totalItemCount) {
                    if (totalItemCount != 0) {
                        boolean loadMore = !loadingListView;

                        // After a fetch at lastItem 10, later scroll events ending at 10 are
                        // skipped, because each reply replaces the whole list rather than adding
                        // to it.
                        if (loadMore && lastItemListView != lastItem) {
                            loadingListView = true;
                            getListAlokasiTerakhir();
                            lastItemListView = lastItem;
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
            }


        });

        // Proses
        progress = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
    }

    private void getListAlokasiTerakhir() {
        // The dialog cannot be cancelled and stays up until a success or failure callback
        // dismisses it.
        progress.show();

        VolleyManager volleyManager = VolleyManager.getInstance(context);
        // The asset number is URL-encoded, and the endpoint name is appended straight after the
        // service base URL.
        volleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetListAlokasiAsset?" +
                "NoAsset=" + Uri.encode(context.NoAsset));

        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject res) {
                JSONArray lst = Tools.getJSONArrayFromObject(res, "List");

                // The whole result replaces the rows, so a fetch started at the end of the list
                // reloads the full set instead of adding a page.
                list = Tools.jsonArrayToListHashMap(lst);
                adapter.list.clear();
                adapter.list.addAll(list);
                adapter.notifyDataSetChanged();

                if (list.size() > 0) {
                    txtBelumAdaData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    txtBelumAdaData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                loadingListView = false;
                progress.dismiss();
            }

            @Override
            public void onRequestSuccess(JSONArray response) {

            }

            @Override
            public void onRequestFail(Error error) {
                // Clearing the flag lets a later end-of-list scroll fetch again, and no error is
                // shown to the user.
                loadingListView = false;
                progress.dismiss();
            }
        });
    }
}
