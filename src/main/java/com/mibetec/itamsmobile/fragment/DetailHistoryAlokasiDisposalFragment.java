/*
 * Shows one asset history record in a dialog. showDialog swaps out any earlier instance under the
 * same tag, stores the asset and document numbers as arguments and commits the dialog onto the
 * back stack. onCreateView reads them back, binds the views and the toolbar, and sends one GET to
 * GetDataHistoryAlokasiDispose. A JSON object reply becomes a string-keyed map, and displayRecord
 * writes it into the fields, choosing between a loss layout and a sale layout by whether Vendor is
 * empty. A failed request closes the dialog.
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
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen dialog showing one allocation or disposal history record of an asset, looked up by
 * asset number and document number. Its inputs come from the fragment arguments set in
 * showDialog.
 */
public class DetailHistoryAlokasiDisposalFragment extends DialogFragment {

    /**
     * displayRecord hides linearProgress and reveals scrollView once the record is written. Their
     * starting visibility comes from the layout file.
     */
    LinearLayout linearProgress;
    ScrollView scrollView;
    TextView txtNoAsset, txtKodeTipe, txtNamaTipe;
    TextView txtJudul, txtNoDokumen, txtTglDokumen;
    /**
     * linearTotalHarga and linearVendor wrap whole rows, so displayRecord can hide each label
     * together with its value when Vendor is empty.
     */
    LinearLayout linearTotalHarga;
    TextView txtTotalHarga;
    LinearLayout linearVendor;
    TextView txtVendor;
    TextView txtKeterangan;
    Toolbar toolbar;

    /**
     * Set when the view is created, the keys from the arguments, so a dialog that the fragment
     * manager restores asks for the same record.
     */
    String NoAsset;
    String NoDokumen;
    /**
     * The hosting activity, captured in onCreateView and passed to VolleyManager.getInstance.
     */
    AppCompatActivity context;

    /**
     * The fragment manager rebuilds a restored dialog through this no-argument constructor, which
     * is why showDialog passes its inputs as arguments.
     */
    public DetailHistoryAlokasiDisposalFragment() {
    }

    /**
     * Removing a previous instance with the same tag in the same transaction keeps two copies from
     * stacking. The tag string here must match the one given to show.
     */
    public static void showDialog(AppCompatActivity _context, String _NoAsset, String _NoDokumen){
        FragmentTransaction ft = _context.getSupportFragmentManager().beginTransaction();
        Fragment prev = _context.getSupportFragmentManager().findFragmentByTag("DetailHistoryAlokasiDisposalFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction goes on the back stack, dismiss pops this entry again when the
        // dialog closes.
        ft.addToBackStack(null);

        DetailHistoryAlokasiDisposalFragment dialog = new DetailHistoryAlokasiDisposalFragment();
        Bundle arguments = new Bundle();
        arguments.putString("NoAsset", _NoAsset);
        arguments.putString("NoDokumen", _NoDokumen);
        dialog.setArguments(arguments);
        // setStyle has to run before the dialog is created. The app theme replaces a dialog theme.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        dialog.show(ft, "DetailHistoryAlokasiDisposalFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (AppCompatActivity) getActivity();
        // Arguments exist only when the dialog came from showDialog.
        NoAsset = getArguments().getString("NoAsset");
        NoDokumen = getArguments().getString("NoDokumen");
        View rootView = inflater.inflate(R.layout.dialog_detail_history_alokasi_dispose_fragment, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_toolbar);
        linearProgress = (LinearLayout) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_linear_progress);
        scrollView = (ScrollView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_scroll_view);
        txtNoAsset = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_no_asset);
        txtKodeTipe = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_kode_tipe);
        txtNamaTipe = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_nama_tipe);
        txtJudul = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_judul);
        txtNoDokumen = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_no_dokumen);
        txtTglDokumen = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_tgl_dokumen);
        linearTotalHarga = (LinearLayout) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_linear_total_harga);
        txtTotalHarga = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_total_harga);
        linearVendor = (LinearLayout) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_linear_vendor);
        txtVendor = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_vendor);
        txtKeterangan = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_disposal_fragment_txt_keterangan);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitle("Detail History Alokasi");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCancel_Click();
            }
        });


        // Sent after every view is bound, because the reply handler writes straight into them.
        getDataDetilHistoryAlokasi();

        return rootView;
    }

    private void btnCancel_Click(){
        dismiss();
    }

    private void getDataDetilHistoryAlokasi() {
        VolleyManager api = VolleyManager.getInstance(context);
        // Uri.encode keeps spaces and reserved characters from breaking the query: NoAsset "A/01
        // B" is sent as A%2F01%20B.
        api.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataHistoryAlokasiDispose?NoAsset=" + Uri.encode(NoAsset) + "&NoDokumen=" + Uri.encode(NoDokumen));
        api.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                // The anonymous TypeToken subclass keeps the generic type HashMap<String, Object>
                // through erasure, so the converter knows what to build.
                Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                // The whole reply object is mapped, so the keys displayRecord reads must sit at
                // its top level.
                HashMap<String, Object> dictionary = ModelConverter.JsonToModel(result, type);

                displayRecord(dictionary);
            }

            // An array reply changes nothing, so the progress panel stays on screen.
            @Override
            public void onRequestSuccess(JSONArray result) {

            }

            // Any failure closes the dialog rather than showing a message.
            @Override
            public void onRequestFail(Error error) {
                btnCancel_Click();
            }
        });
    }

    /**
     * Every value is read with toString. NoAsset, KodeTipe, NamaTipe, NoDokumen, TanggalDokumen,
     * Vendor and Keterangan must each be present and non-null, and TotalHarga must be too when
     * Vendor is not empty.
     */
    private void displayRecord(HashMap<String, Object> dictionary) {

        txtNoAsset.setText(dictionary.get("NoAsset").toString());
        txtKodeTipe.setText(dictionary.get("KodeTipe").toString());
        txtNamaTipe.setText(dictionary.get("NamaTipe").toString());
        txtNoDokumen.setText(dictionary.get("NoDokumen").toString());
        txtTglDokumen.setText(dictionary.get("TanggalDokumen").toString());

        // Vendor picks the layout. "" gives the heading Informasi Hilang with the price and vendor
        // rows hidden. "V01" gives Informasi Penjualan with both rows shown, TotalHarga in the
        // first and V01 in the second.
        if (dictionary.get("Vendor").toString().equals("")) {
            txtJudul.setText("Informasi Hilang");
            linearTotalHarga.setVisibility(View.GONE);
            txtTotalHarga.setText("");
            linearVendor.setVisibility(View.GONE);
            txtVendor.setText("");
        } else {
            txtJudul.setText("Informasi Penjualan");
            linearTotalHarga.setVisibility(View.VISIBLE);
            txtTotalHarga.setText(dictionary.get("TotalHarga").toString());
            linearVendor.setVisibility(View.VISIBLE);
            txtVendor.setText(dictionary.get("Vendor").toString());
        }
        txtKeterangan.setText(dictionary.get("Keterangan").toString());

        // Swapped only after all fields are written, so the form never appears half filled.
        linearProgress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
}
