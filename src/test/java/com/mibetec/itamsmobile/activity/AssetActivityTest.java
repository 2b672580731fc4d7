/*
 * Robolectric tests of the asset screen against the local test service started by
 * ItamsTestSupport. Each test opens the activity for an asset number and runs the main looper
 * until its fragments have filled from the service's answers. It then checks the tabs, the data
 * card, the latest-allocation list, the history list and the detail dialogs that rows open.
 * Helpers find fragments that have views, wait for dialogs and list rows, and drive a row's popup
 * menu. A new request queue before each test keeps answers from one test from landing in the next.
 */
package com.mibetec.itamsmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mibetec.itamsmobile.ItamsTestSupport;
import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.fragment.AlokasiTerakhirFragment;
import com.mibetec.itamsmobile.fragment.DataAssetFragment;
import com.mibetec.itamsmobile.fragment.DetailAlokasiTerakhirFragment;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiAlokasiFragment;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiAssetBaruFragment;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiDisposalFragment;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiTarikFragment;
import com.mibetec.itamsmobile.ofunction.Tools;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifier gives a 1200dp-tall screen; a ListView only creates child views for rows that fit,
 * and the checks on getChildCount and getChildAt need every row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AssetActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test: starts the service once, points the app's URL at it and replaces
        // the request queue.
        ItamsTestSupport.startService();
    }

    private static AssetActivity open(String noAsset) {
        // The asset number reaches the activity as the "NoAsset" extra.
        Intent intent = new Intent().putExtra("NoAsset", noAsset);
        // setup() drives the activity through creation up to visible, so its fragments and views
        // exist on return.
        return Robolectric.buildActivity(AssetActivity.class, intent).setup().get();
    }

    private static <T extends Fragment> T fragment(AssetActivity asset, Class<T> type) {
        for (Fragment f : asset.getSupportFragmentManager().getFragments()) {
            // Only fragments that currently have a view count, so a dismissed or not-yet-created
            // fragment reads as absent; the first match is returned.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits until the dialog of that type shows its content, and returns its view. */
    private static View dialog(AssetActivity asset, Class<? extends Fragment> type) {
        // A one-element array lets the lambda hand back the view it found.
        View[] content = new View[1];
        ItamsTestSupport.waitFor(() -> {
            Fragment f = fragment(asset, type);
            content[0] = f == null ? null : f.getView();
            // Ready only when the root's third child (index 2) is visible; this assumes the root
            // is a ViewGroup with at least three children.
            return content[0] != null && ((ViewGroup) content[0]).getChildAt(2).getVisibility() == View.VISIBLE;
        });
        return content[0];
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, unlike the activity-level text
        // overload, which returns "".
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView awaitList(AssetActivity asset, int position, int listId, int rows) {
        ((ViewPager) asset.findViewById(R.id.activity_asset_view_pager)).setCurrentItem(position);
        ListView[] list = new ListView[1];
        // Assigns and checks in one step: the wait ends only when the list exists and has exactly
        // the given number of rows.
        ItamsTestSupport.waitFor(() -> (list[0] = asset.findViewById(listId)) != null && list[0].getChildCount() == rows);
        return list[0];
    }

    /** Opens the row's menu and picks "Lihat". */
    private static void lihat(ListView list, int row, int menuButtonId) {
        // The row's menu button shows a popup, which is read back as the application's latest
        // PopupWindow.
        list.getChildAt(row).findViewById(menuButtonId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        // Position 0 selects the popup's first entry; the view argument may be null.
        items.performItemClick(null, 0, 0);
    }

    /**
     * Depth-first search that returns the first ListView found, or null. A leaf that is not a
     * ViewGroup ends the loop at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsThreeTabsAndGoesBackToMain() {
        AssetActivity asset = open("NB-0001");
        com.google.android.material.tabs.TabLayout tabs = asset.tabLayout;
        // Tab titles come from each tab's custom header view, not from the tab text.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Data Asset", text(tabs.getTabAt(0).getCustomView(), R.id.tab_header_txt_judul));
        assertEquals("Alokasi Terakhir", text(tabs.getTabAt(1).getCustomView(), R.id.tab_header_txt_judul));
        assertEquals("History Alokasi", text(tabs.getTabAt(2).getCustomView(), R.id.tab_header_txt_judul));
        // The first tab starts selected.
        assertEquals(0, tabs.getSelectedTabPosition());

        // Back and the toolbar's home item must each start MainActivity. getNextStartedActivity
        // consumes the intent it returns, so the second check sees only the second start.
        asset.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(asset).getNextStartedActivity().getComponent().getClassName());
        shadowOf(asset).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(asset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataAssetOfAnAllocatedComputer() {
        AssetActivity asset = open("NB-0001");
        // Fields fill in as answers arrive, so the wait needs the fragment and both fields
        // non-empty. The activity-level text helper returns "" for views not yet inflated instead
        // of throwing.
        ItamsTestSupport.waitFor(() -> fragment(asset, DataAssetFragment.class) != null
                && !text(asset, R.id.activity_asset_data_asset_fragment_txt_departemen).isEmpty()
                && !text(asset, R.id.activity_asset_data_asset_fragment_txt_processor1).isEmpty());
        View data = fragment(asset, DataAssetFragment.class).getView();

        assertEquals("Aktif", text(data, R.id.activity_asset_data_asset_fragment_txt_status));
        assertEquals("NB-0001", text(data, R.id.activity_asset_data_asset_fragment_txt_no_asset));
        assertEquals("Lenovo ThinkPad T14", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_tipe));
        assertEquals("Lenovo", text(data, R.id.activity_asset_data_asset_fragment_txt_merk));
        assertEquals("Komputer", text(data, R.id.activity_asset_data_asset_fragment_txt_kategori));
        assertEquals("Notebook", text(data, R.id.activity_asset_data_asset_fragment_txt_jenis));
        assertEquals("ThinkPad T14", text(data, R.id.activity_asset_data_asset_fragment_txt_tipe));
        assertEquals("2023", text(data, R.id.activity_asset_data_asset_fragment_txt_tahun_produksi));
        // The acquisition cost is expected with comma grouping.
        assertEquals("18,500,000", text(data, R.id.activity_asset_data_asset_fragment_txt_biaya_perolehan));
        assertEquals("0", text(data, R.id.activity_asset_data_asset_fragment_txt_biaya_maintenance));
        assertEquals("PT Mitra Sejahtera", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_pt));
        assertEquals("Jakarta", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_cabang));
        assertEquals("Ruang Server", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_lokasi));
        assertEquals("Budi Santoso", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_karyawan));
        assertEquals("IT", text(data, R.id.activity_asset_data_asset_fragment_txt_departemen));
        // A computer asset shows the CPU card.
        assertEquals(View.VISIBLE, data.findViewById(R.id.activity_asset_data_asset_fragment_cv_cpu).getVisibility());
        assertEquals("Intel Core i7-1255U", text(data, R.id.activity_asset_data_asset_fragment_txt_processor1));
        assertEquals("Windows 11 Pro", text(data, R.id.activity_asset_data_asset_fragment_txt_os));
        assertEquals("WiFi", text(data, R.id.activity_asset_data_asset_fragment_txt_jenis_ip2));
    }

    private static String text(AssetActivity asset, int id) {
        // Returns "" when the view is not inflated, so wait conditions can poll before layout.
        TextView view = asset.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void withdrawnMonitorIsNotAllocatedAndHasNoCpuCard() {
        AssetActivity asset = open("MN-0003");
        // For this asset, the year field is expected to show the current calendar year. Waiting on
        // it and on allAnswered means the empty fields checked below are final, not just not yet
        // loaded.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        ItamsTestSupport.waitFor(() -> year.equals(text(asset, R.id.activity_asset_data_asset_fragment_txt_tahun_produksi))
                && ItamsTestSupport.allAnswered());
        View data = fragment(asset, DataAssetFragment.class).getView();
        assertEquals("", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_karyawan));
        assertEquals("", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_pt));
        assertEquals("", text(data, R.id.activity_asset_data_asset_fragment_txt_nama_lokasi));
        // A non-computer asset hides the CPU card.
        assertEquals(View.GONE, data.findViewById(R.id.activity_asset_data_asset_fragment_cv_cpu).getVisibility());

        ((ViewPager) asset.findViewById(R.id.activity_asset_view_pager)).setCurrentItem(1);
        // With no allocation, the tab shows its no-data view and hides the list.
        ItamsTestSupport.waitFor(() -> asset.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, asset.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list).getVisibility());
    }

    @Test
    public void alokasiTerakhirListRefreshesAndOpensItsDetail() throws Exception {
        AssetActivity asset = open("NB-0001");
        // The latest-allocation tab is page 1 and is expected to hold exactly one row.
        ListView list = awaitList(asset, 1, R.id.activity_asset_alokasi_terakhir_fragment_list, 1);
        View row = list.getChildAt(0);
        assertEquals("AL-2406-004", text(row, R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_no_alokasi));
        assertEquals("Notebook", text(row, R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_jenis_asset));
        assertEquals("Budi Santoso", text(row, R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_karyawan));

        AlokasiTerakhirFragment tab = fragment(asset, AlokasiTerakhirFragment.class);
        // Empties the adapter so that a count back at 1 proves the refresh reloaded from the
        // service.
        tab.adapter.list.clear();
        tab.adapter.notifyDataSetChanged();
        // The refresh listener is private in SwipeRefreshLayout; calling it runs the same code a
        // swipe would, without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.swipeView)).onRefresh();
        ItamsTestSupport.waitFor(() -> tab.adapter.getCount() == 1);

        // Tapping the row opens the detail dialog for that allocation.
        list.performItemClick(null, 0, 0);
        View detail = dialog(asset, DetailAlokasiTerakhirFragment.class);
        assertEquals("AL-2406-004", text(detail, R.id.dialog_detail_alokasi_terakhir_fragment_txt_no_alokasi));
        assertEquals("2024-06-10", text(detail, R.id.dialog_detail_alokasi_terakhir_fragment_txt_tgl_alokasi));
        assertEquals("PT Mitra Sejahtera", text(detail, R.id.dialog_detail_alokasi_terakhir_fragment_txt_nama_pt));
        assertEquals("Budi Santoso", text(detail, R.id.dialog_detail_alokasi_terakhir_fragment_txt_nama_karyawan));
        assertEquals("IT", text(detail, R.id.dialog_detail_alokasi_terakhir_fragment_txt_departemen));
        // Dismisses and waits until the fragment has no view, so the next dialog() call doesn't
        // find the old dialog.
        fragment(asset, DetailAlokasiTerakhirFragment.class).dismiss();
        ItamsTestSupport.waitFor(() -> fragment(asset, DetailAlokasiTerakhirFragment.class) == null);

        // Opening through the row's popup menu must show the same kind of detail.
        lihat(list, 0, R.id.activity_asset_alokasi_terakhir_fragment_list_item_btn_menu);
        assertEquals("Ruang Server", text(dialog(asset, DetailAlokasiTerakhirFragment.class), R.id.dialog_detail_alokasi_terakhir_fragment_txt_lokasi));

        // An allocation that the service doesn't know leaves the fields empty.
        DetailAlokasiTerakhirFragment.showDialog(asset, "NB-0001", "AL-0000-000");
        detail = dialog(asset, DetailAlokasiTerakhirFragment.class);
        assertEquals("", text(detail, R.id.dialog_detail_alokasi_terakhir_fragment_txt_no_alokasi));
        assertEquals("", text(detail, R.id.dialog_detail_alokasi_terakhir_fragment_txt_nama_karyawan));
    }

    @Test
    public void wholeNumbersInAnAnswerStayWhole() throws Exception {
        // A whole number in the JSON must read back as "2019", not "2019.0".
        assertEquals("2019", Tools.jsonObjectToHashMap(new JSONObject("{\"TahunProduksi\":2019}")).get("TahunProduksi").toString());
    }

    @Test
    public void historyRowsOpenTheDialogOfTheirJenis() {
        AssetActivity asset = open("NB-0001");
        // The history tab is page 2, expected with four rows in date order.
        ListView list = awaitList(asset, 2, R.id.activity_asset_history_alokasi_fragment_list, 4);
        View baru = list.getChildAt(0);
        assertEquals("Asset Baru", text(baru, R.id.activity_asset_history_alokasi_fragment_list_item_txt_jenis_asset));
        // A new-asset row hides its reference-number line.
        assertEquals(View.GONE, baru.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_linear_no_referensi).getVisibility());
        assertEquals("2024-01-10", text(baru, R.id.activity_asset_history_alokasi_fragment_list_item_txt_tanggal));
        View tarik = list.getChildAt(2);
        assertEquals("TR-2406-001", text(tarik, R.id.activity_asset_history_alokasi_fragment_list_item_txt_no_referensi));
        assertEquals("Siti Rahma", text(tarik, R.id.activity_asset_history_alokasi_fragment_list_item_txt_karyawan));

        // Each row's jenis selects its own dialog class: row 0 opens the new-asset dialog, row 1
        // the allocation dialog and row 2 the withdrawal dialog.
        list.performItemClick(null, 0, 0);
        View detail = dialog(asset, DetailHistoryAlokasiAssetBaruFragment.class);
        assertEquals("PO-2401-001", text(detail, R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_no_po));
        assertEquals("Lenovo", text(detail, R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_merk));
        assertEquals("18,500,000", text(detail, R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_biaya_perolehan));

        list.performItemClick(null, 1, 1);
        detail = dialog(asset, DetailHistoryAlokasiAlokasiFragment.class);
        assertEquals("AL-2402-001", text(detail, R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_no_alokasi));
        assertEquals("Finance", text(detail, R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_departemen));

        // Row 2 is opened through its popup menu instead of a tap.
        lihat(list, 2, R.id.activity_asset_history_alokasi_fragment_list_item_btn_menu);
        detail = dialog(asset, DetailHistoryAlokasiTarikFragment.class);
        assertEquals("Pengembalian", text(detail, R.id.dialog_detail_history_alokasi_tarik_fragment_txt_jenis));
        assertEquals("Lantai 3", text(detail, R.id.dialog_detail_history_alokasi_tarik_fragment_txt_lokasi));
    }

    @Test
    public void disposalRowsShowTheirFieldsAndOpenTheDisposalDialog() {
        // A lost asset, whose fourth history row is a disposal.
        AssetActivity lost = open("NB-0004");
        ListView list = awaitList(lost, 2, R.id.activity_asset_history_alokasi_fragment_list, 4);
        View hilang = list.getChildAt(3);
        assertEquals("Hilang", text(hilang, R.id.activity_asset_history_alokasi_fragment_list_item_txt_jenis_asset));
        assertEquals("DS-2503-001", text(hilang, R.id.activity_asset_history_alokasi_fragment_list_item_txt_no_referensi));
        assertEquals("2025-03-10", text(hilang, R.id.activity_asset_history_alokasi_fragment_list_item_txt_tanggal));
        assertEquals("Laporan polisi no. 118", text(hilang, R.id.activity_asset_history_alokasi_fragment_list_item_txt_keterangan));
        // Disposal rows hide the employee line.
        assertEquals(View.GONE, hilang.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_linear_karyawan).getVisibility());

        list.performItemClick(null, 3, 3);
        View detail = dialog(lost, DetailHistoryAlokasiDisposalFragment.class);
        assertEquals("Informasi Hilang", text(detail, R.id.dialog_detail_history_alokasi_disposal_fragment_txt_judul));
        // A loss hides the price and vendor lines that a sale shows.
        assertEquals(View.GONE, detail.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_linear_total_harga).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_linear_vendor).getVisibility());

        // A second activity in the same test, for a sold asset.
        AssetActivity sold = open("PC-0005");
        list = awaitList(sold, 2, R.id.activity_asset_history_alokasi_fragment_list, 4);
        assertEquals("Terjual", text(list.getChildAt(3), R.id.activity_asset_history_alokasi_fragment_list_item_txt_jenis_asset));
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_linear_karyawan).getVisibility());
        lihat(list, 3, R.id.activity_asset_history_alokasi_fragment_list_item_btn_menu);
        detail = dialog(sold, DetailHistoryAlokasiDisposalFragment.class);
        assertEquals("Informasi Penjualan", text(detail, R.id.dialog_detail_history_alokasi_disposal_fragment_txt_judul));
        // The sale price is expected without grouping, unlike the acquisition cost.
        assertEquals("1500000", text(detail, R.id.dialog_detail_history_alokasi_disposal_fragment_txt_total_harga));
        assertEquals("CV Sinar Jaya", text(detail, R.id.dialog_detail_history_alokasi_disposal_fragment_txt_vendor));
    }
}
