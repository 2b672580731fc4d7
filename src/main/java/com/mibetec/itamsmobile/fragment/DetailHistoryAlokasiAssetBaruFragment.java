/*
 * Shows the acquisition record of one asset in a full-screen dialog, looked up by asset number
 * alone. The record covers receipt and purchase-order details, type, brand, category, production
 * year, warranty, serial number and acquisition cost. onCreateView reads the key, binds fourteen
 * text views and starts one GET request. Its success callback turns the JSON object into a map,
 * and displayRecord fills the views and then replaces the progress layout with the scrolling body.
 * A failed request closes the dialog.
 */
package com.mibetec.itamsmobile.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.ModelConverter;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened through showDialog, which supplies the asset number. Unlike the two allocation dialogs,
 * this one needs no allocation number.
 */
public class DetailHistoryAlokasiAssetBaruFragment extends DialogFragment {
    /**
     * Host activity, set in onCreateView. The cast requires an AppCompatActivity, and the
     * request's VolleyManager is obtained through it.
     */
    AppCompatActivity context;
    Toolbar toolbar;

    /**
     * Switched only at the end of displayRecord, after every field, including the parsed year and
     * cost, has been set.
     */
    LinearLayout linearProgress;
    ScrollView scrollView;

    TextView txtNoAsset, txtTglTerima, txtNoPO, txtTglPO, txtKodeTipe, txtNamaTipe, txtMerk, txtKategori, txtJenis,
            txtTipe, txtTahunProduksi, txtTglGaransi, txtSerialNo, txtBiayaPerolehan;

    /**
     * This is the only key. showDialog puts it in the arguments and onCreateView reads it from
     * there, so a dialog that the fragment manager restores asks for the same asset.
     */
    String NoAsset;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = (AppCompatActivity) getActivity();
        // getArguments is null for an instance that showDialog did not create, and this line then
        // throws NullPointerException.
        NoAsset = getArguments().getString("NoAsset");
        View view = inflater.inflate(R.layout.dialog_detail_history_alokasi_asset_baru_fragment, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_toolbar);

        linearProgress = (LinearLayout) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_linear_progress);
        scrollView = (ScrollView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_scroll_view);

        txtNoAsset = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_no_asset);
        txtTglTerima = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_tanggal_terima);
        txtNoPO = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_no_po);
        txtTglPO = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_tanggal_po);
        txtKodeTipe = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_kode_tipe);
        txtNamaTipe = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_nama_tipe);
        txtMerk = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_merk);
        txtKategori = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_kategori);
        txtJenis = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_jenis);
        txtTipe = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_tipe);
        txtTahunProduksi = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_tahun_produksi);
        txtTglGaransi = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_tanggal_garansi);
        txtSerialNo = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_serial_no);
        txtBiayaPerolehan = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_asset_baru_fragment_txt_biaya_perolehan);

        // The back arrow dismisses through btnCancel_Click, which also pops the back-stack entry
        // added by showDialog.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitle("Detail History Alokasi");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancel_Click();
            }
        });

        // Started only after all fourteen views are bound, since displayRecord writes to each of
        // them.
        getDataDetilHistoryAlokasi();

        return view;
    }

    /**
     * The key goes into the new fragment's arguments, which onCreateView reads. A dialog already
     * under this tag is removed in the same transaction, which goes on the back stack so Back
     * undoes it.
     */
    public static void showDialog(AppCompatActivity context, String _NoAsset) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("DetailHistoryAlokasiAssetBaruFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Recording the transaction before show means the commit that show makes is added to the
        // back stack.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DetailHistoryAlokasiAssetBaruFragment newFragment = new DetailHistoryAlokasiAssetBaruFragment();
        Bundle arguments = new Bundle();
        arguments.putString("NoAsset", _NoAsset);
        newFragment.setArguments(arguments);
        // The style is set before show so it applies when the dialog window is created; AppTheme
        // replaces the default dialog theme.
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        newFragment.show(ft, "DetailHistoryAlokasiAssetBaruFragment");
    }

    private void btnCancel_Click() {
        dismiss();
    }

    private void getDataDetilHistoryAlokasi() {
        VolleyManager vm = VolleyManager.getInstance(context);
        // The asset number is percent-encoded, so a value such as "A 1/2" is sent as "A%201%2F2"
        // and cannot break the query string.
        vm.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataHistoryAlokasiAssetBaru?NoAsset="+Uri.encode(NoAsset));
        vm.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                Type myType = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                // The answer is read as one flat object, so every key below is looked up at its
                // top level.
                HashMap<String, Object> map = ModelConverter.JsonToModel(jsonObject, myType);
                displayRecord(map);
            }

            @Override
            public void onRequestSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onRequestFail(Error error) {
                // A failed lookup closes the dialog instead of leaving the progress layout on
                // screen.
                btnCancel_Click();
            }
        });
    }

    private void displayRecord(HashMap<String, Object> map) {
        // Every key read here, brand, category, kind and type aside, must be present and non-null,
        // or toString throws NullPointerException.
        txtNoAsset.setText(map.get("NoAsset").toString());
        txtTglTerima.setText(map.get("TanggalTerima").toString());
        txtNoPO.setText(map.get("NoPO").toString());
        txtTglPO.setText(map.get("TanggalPO").toString());
        txtKodeTipe.setText(map.get("KodeTipe").toString());
        txtNamaTipe.setText(map.get("NamaTipe").toString());
        // Brand, category, kind and type are left empty where the record has none.
        txtMerk.setText(Objects.toString(map.get("Merk"), ""));
        txtKategori.setText(Objects.toString(map.get("Kategori"), ""));
        txtJenis.setText(Objects.toString(map.get("Jenis"), ""));
        txtTipe.setText(Objects.toString(map.get("Tipe"), ""));
        // The year's text must parse as a whole int such as "2019". Text like "2019.0" or an empty
        // string throws NumberFormatException. A value of 0 or below is replaced by
        // Tools.getCurrentYear, so "0" shows the current year instead.
        if(Integer.parseInt(map.get("TahunProduksi").toString()) > 0) {
            txtTahunProduksi.setText(map.get("TahunProduksi").toString());
        } else {
            txtTahunProduksi.setText(String.valueOf(Tools.getCurrentYear()));
        }
        txtTglGaransi.setText(map.get("TanggalGaransi").toString());
        txtSerialNo.setText(map.get("SerialNo").toString());
        // The cost text is parsed as a double, so "1500000" becomes 1500000.0 before
        // Tools.thousandSeparator formats it. Non-numeric text throws NumberFormatException.
        txtBiayaPerolehan.setText(Tools.thousandSeparator(Double.parseDouble(map.get("BiayaPerolehan").toString())));
        // The body is revealed last, so an exception in any parse above leaves it hidden.
        linearProgress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

}
