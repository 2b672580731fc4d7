/*
 * Shows one withdrawal ("Tarik") history record in a dialog styled with the app theme. showDialog
 * puts the asset and document numbers into the fragment's arguments and shows the fragment under a
 * fixed tag. onCreateView reads those numbers back, binds the views and starts a GET request keyed
 * by both of them. A successful object response becomes a string-keyed map, which displayRecord
 * writes into the text views before swapping the progress block for the content. A failed request
 * or the toolbar's back arrow dismisses the dialog.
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen-style dialog for one "Tarik" history record, looked up by asset number and document
 * number. Its inputs come through the fragment's arguments, which showDialog sets.
 */
public class DetailHistoryAlokasiTarikFragment extends DialogFragment {

    /**
     * Set when the view is created, the keys from the arguments, so a dialog that the fragment
     * manager restores asks for the same record.
     */
    AppCompatActivity context;
    String NoAsset;
    String NoDokumen;

    Toolbar toolbar;
    /**
     * linearProgress is what the user sees until displayRecord hides it and reveals scrollView,
     * which holds the detail fields.
     */
    LinearLayout linearProgress;
    ScrollView scrollView;

    TextView txtNoAsset, txtKodeTipe, txtNamaTipe, txtNoDokumen, txtTglDokumen, txtJenis, txtNamaPT, txtNamaKaryawan, txtDepartemen, txtNamaCabang, txtLokasi, txtKeterangan;

    public DetailHistoryAlokasiTarikFragment() {
        // Required empty public constructor
    }

    /**
     * The lookup and show use the same tag, so any earlier copy of this dialog is removed in the
     * same transaction that adds the new one. addToBackStack lets the back key pop the
     * transaction, which closes the dialog.
     */
    public static void showDialog(AppCompatActivity context, String NoAsset, String NoDokumen) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("DetailHistoryAlokasiTarikFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DetailHistoryAlokasiTarikFragment newFragment = new DetailHistoryAlokasiTarikFragment();
        // The keys written here must match the ones onCreateView reads back.
        Bundle arguments = new Bundle();
        arguments.putString("NoAsset", NoAsset);
        arguments.putString("NoDokumen", NoDokumen);
        newFragment.setArguments(arguments);
        // STYLE_NORMAL with the app theme gives the dialog the full app look instead of a dialog
        // frame. It must be set before show.
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        newFragment.show(ft, "DetailHistoryAlokasiTarikFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AppCompatActivity, or this cast fails. Arguments must exist here,
        // which is true for instances built by showDialog but not for a bare constructor call.
        context = (AppCompatActivity) getActivity();
        NoAsset = getArguments().getString("NoAsset");
        NoDokumen = getArguments().getString("NoDokumen");
        View view = inflater.inflate(R.layout.dialog_detail_history_alokasi_tarik_fragment, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_toolbar);
        linearProgress = (LinearLayout) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_linear_progress);
        scrollView = (ScrollView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_scroll_view);

        txtNoAsset = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_no_asset);
        txtKodeTipe = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_kode_tipe);
        txtNamaTipe = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_nama_tipe);
        txtNoDokumen = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_no_dokumen);
        txtTglDokumen = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_tgl_dokumen);
        txtJenis = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_jenis);
        txtNamaPT = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_nama_pt);
        txtNamaKaryawan = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_nama_karyawan);
        txtDepartemen = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_departemen);
        txtNamaCabang = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_nama_cabang);
        txtLokasi = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_lokasi);
        txtKeterangan = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_tarik_fragment_txt_keterangan);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitle("Detail History Alokasi");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancel_Click();
            }
        });

        // This runs on every view creation, so a recreated view requests the record again.
        getDataDetilHistoryAlokasi();

        return view;
    }

    private void btnCancel_Click() {
        dismiss();
    }

    /**
     * An object response is converted and displayed. An array response is ignored, which leaves
     * the progress block showing. A failure closes the dialog without showing any error text.
     */
    private void getDataDetilHistoryAlokasi() {
        VolleyManager manager = VolleyManager.getInstance(context);
        // NoAsset and NoDokumen are encoded, so reserved characters in them stay part of the value.
        manager.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataHistoryAlokasiTarik?NoAsset=" + Uri.encode(NoAsset) + "&NoDokumen=" + Uri.encode(NoDokumen));
        manager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                // The TypeToken keeps the generic type, so the converter returns a HashMap<String,
                // Object> rather than a raw type.
                HashMap<String, Object> map = ModelConverter.JsonToModel(response
                        , new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                displayRecord(map);
            }

            @Override
            public void onRequestSuccess(JSONArray responseArray) {

            }

            @Override
            public void onRequestFail(Error error) {
                btnCancel_Click();
            }
        });
    }

    /**
     * Each of the twelve keys must be present with a non-null value, because every value is
     * rendered through toString(). Non-string values, such as numbers, appear in their toString
     * form.
     */
    private void displayRecord(HashMap<String, Object> map) {
        txtNoAsset.setText(map.get("NoAsset").toString());
        txtKodeTipe.setText(map.get("KodeTipe").toString());
        txtNamaTipe.setText(map.get("NamaTipe").toString());
        txtNoDokumen.setText(map.get("NoDokumen").toString());
        txtTglDokumen.setText(map.get("TanggalDokumen").toString());
        txtJenis.setText(map.get("JenisDokumen").toString());
        txtNamaPT.setText(map.get("Perusahaan").toString());
        txtNamaKaryawan.setText(map.get("Karyawan").toString());
        txtDepartemen.setText(map.get("Departemen").toString());
        txtNamaCabang.setText(map.get("Cabang").toString());
        txtLokasi.setText(map.get("Lokasi").toString());
        txtKeterangan.setText(map.get("Keterangan").toString());

        // The content replaces the progress block only after every field is filled, so a
        // half-filled form is never visible.
        linearProgress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
}
