/*
 * Lists an asset's allocation history and opens the matching detail dialog when a row is tapped.
 * The asset number comes from the hosting AssetActivity. getListHistoryAlokasi fetches the whole
 * list, replaces the adapter's rows, and toggles between the list and a no-data label. A load
 * starts on resume, when the fragment becomes visible while resumed, after a pull-to-refresh, and
 * when the list is scrolled to its last row. A non-cancelable progress dialog covers each load.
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
import com.mibetec.itamsmobile.dataadapter.ListHistoryAlokasiAdapter;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryAlokasiFragment extends Fragment {

    /**
     * The host must be an AssetActivity, because each load reads its NoAsset field.
     */
    public AssetActivity context;

    public View fragmentView;
    public ListView listView;
    public SwipeRefreshLayout swipeView;
    public TextView txtBelumAdaData;

    public ListHistoryAlokasiAdapter adapter;
    /**
     * This list is reassigned on each successful response. The adapter keeps its own list, which
     * is cleared and refilled from this one.
     */
    public List<HashMap<String, Object>> list = new ArrayList<>();

    /**
     * loadingListView is true from a scroll-triggered load until that load's response or failure
     * arrives. lastItemListView holds the bottom position that triggered the most recent such
     * load.
     */
    public boolean loadingListView = false;
    public int lastItemListView = 0;

    ProgressDialog progress;

    public HistoryAlokasiFragment(){
    }

    public static HistoryAlokasiFragment newInstance(){
        return new HistoryAlokasiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (AssetActivity) getActivity();
        fragmentView = inflater.inflate(R.layout.activity_asset_history_alokasi_fragment, container, false);
        initControl();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getListHistoryAlokasi();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check keeps a load from running before onCreateView has built the views
        // and the progress dialog. onResume already loads when the fragment resumes.
        if(isResumed() && isVisibleToUser) {
            getListHistoryAlokasi();
        }
    }

    private void initControl() {
        swipeView = (SwipeRefreshLayout) fragmentView.findViewById(R.id.activity_asset_history_alokasi_fragment_swipe_refresh_layout);
        txtBelumAdaData = (TextView) fragmentView.findViewById(R.id.activity_asset_history_alokasi_fragment_no_data);

        listView = (ListView) fragmentView.findViewById(R.id.activity_asset_history_alokasi_fragment_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing depends on the row's Jenis. "Asset Baru" passes only NoAsset, while
                // "Alokasi" and "Tarik" also pass NoReferensi. "Hilang" and "Terjual" both open
                // the disposal dialog, and any other value does nothing. The keys used must be
                // present in the row.
                if(adapter.list.get(position).get("Jenis").toString().equals("Asset Baru")){
                    DetailHistoryAlokasiAssetBaruFragment.showDialog(context, adapter.list.get(position).get("NoAsset").toString());
                } else if(adapter.list.get(position).get("Jenis").toString().equals("Alokasi")){
                    DetailHistoryAlokasiAlokasiFragment.showDialog(context, adapter.list.get(position).get("NoAsset").toString(), adapter.list.get(position).get("NoReferensi").toString());
                } else if(adapter.list.get(position).get("Jenis").toString().equals("Tarik")){
                    DetailHistoryAlokasiTarikFragment.showDialog(context, adapter.list.get(position).get("NoAsset").toString(), adapter.list.get(position).get("NoReferensi").toString());
                } else if(adapter.list.get(position).get("Jenis").toString().equals("Hilang")){
                    DetailHistoryAlokasiDisposalFragment.showDialog(context, adapter.list.get(position).get("NoAsset").toString(), adapter.list.get(position).get("NoReferensi").toString());
                } else if(adapter.list.get(position).get("Jenis").toString().equals("Terjual")){
                    DetailHistoryAlokasiDisposalFragment.showDialog(context, adapter.list.get(position).get("NoAsset").toString(), adapter.list.get(position).get("NoReferensi").toString());
                }
            }
        });

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner shows for 300 ms and is turned off just before the reload,
                // whose progress dialog then takes over.
                swipeView.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(false);
                        getListHistoryAlokasi();
                    }
                }, 300);
            }
        });

        adapter = new ListHistoryAlokasiAdapter(context, list);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean scrollEnabled;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is showing with its top not
                // scrolled above the list, so pulling down mid-list scrolls instead of refreshing.
                // scrollEnabled remembers the last state so that setEnabled is called only when
                // the state changes.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0)?0:listView.getChildAt(0).getTop();
                boolean enabled = (firstVisibleItem==0 && topRowVerticalPosition>=0);
                if(swipeView != null && scrollEnabled != enabled){
                    swipeView.setEnabled(enabled);
                    scrollEnabled = enabled;
                }

                // For example, firstVisibleItem 5 and visibleItemCount 10 with 15 rows gives
                // lastItem 15, the end of the list. A load starts if none is running and
                // lastItemListView is not 15. lastItemListView is then set to 15, so further
                // scrolling that ends at the same bottom position does not reload.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount && totalItemCount != 0 && !loadingListView && lastItemListView != lastItem) {
                    loadingListView = true;
                    getListHistoryAlokasi();
                    lastItemListView = lastItem;
                }
            }
        });

        // The dialog is non-cancelable, so the user cannot dismiss it during a load. It is
        // dismissed in the object-success and failure callbacks.
        progress = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
    }

    private void getListHistoryAlokasi() {
        progress.show();
        VolleyManager manager = VolleyManager.getInstance(context);
        manager.executeGetRequest(GlobalModel.WebServiceURL() + "GetListHistoryAlokasiAsset?NoAsset=" + Uri.encode(context.NoAsset));
        manager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                // The array under "List" is read into row maps. Clearing before addAll replaces
                // the adapter's rows instead of appending to them, so each load shows the full
                // history exactly once.
                list = Tools.jsonArrayToListHashMap(Tools.getJSONArrayFromObject(response, "List"));
                adapter.list.clear();
                adapter.list.addAll(list);
                adapter.notifyDataSetChanged();

                if(list.size()>0){
                    txtBelumAdaData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    txtBelumAdaData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // This flag is cleared on both success and failure so the scroll trigger can fire
                // again.
                loadingListView = false;
                progress.dismiss();
            }

            @Override
            public void onRequestSuccess(JSONArray responseArray) {

            }

            @Override
            public void onRequestFail(Error error) {
                loadingListView = false;
                progress.dismiss();
            }
        });
    }
}
