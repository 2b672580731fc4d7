/*
 * Shows one past allocation of an asset in a full-screen dialog, looked up by asset number and
 * allocation number. onCreateView reads both keys, binds the views and starts one GET request. Its
 * success callback turns the JSON object into a map, and displayRecord copies each of eleven
 * values into its text view before revealing the scrolling body in place of the progress layout. A
 * failed request closes the dialog.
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
 * Full-screen dialog showing one allocation entry from an asset's history. Unlike the
 * latest-allocation dialog, all fields, employee and department included, come from a single
 * response. Its inputs are the arguments that showDialog sets.
 */
public class DetailHistoryAlokasiAlokasiFragment extends DialogFragment {
    /**
     * Host activity, set in onCreateView. The cast requires an AppCompatActivity, and the
     * request's VolleyManager is obtained through it.
     */
    AppCompatActivity context;
    Toolbar toolbar;

    /**
     * Switched only at the end of displayRecord, after all eleven fields are set.
     */
    LinearLayout linearProgress;
    ScrollView scrollView;

    TextView txtNoAsset, txtKodeTipe, txtNamaTipe, txtNoAlokasi, txtTglAlokasi, txtNamaPT, txtNamaKaryawan,
                        txtDepartemen, txtNamaCabang, txtLokasi, txtKeterangan;

    /**
     * These are read from the arguments in onCreateView, so a dialog that the fragment manager
     * restores asks for the same record.
     */
    String NoAsset, NoAlokasi;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = (AppCompatActivity) getActivity();
        // getArguments is null for an instance that showDialog did not create, and this line then
        // throws NullPointerException.
        NoAsset = getArguments().getString("NoAsset");
        NoAlokasi = getArguments().getString("NoAlokasi");
        View view = inflater.inflate(R.layout.dialog_detail_history_alokasi_alokasi_fragment, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_toolbar);

        linearProgress = (LinearLayout) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_linear_progress);
        scrollView = (ScrollView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_scroll_view);

        txtNoAsset = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_no_asset);
        txtKodeTipe = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_kode_tipe);
        txtNamaTipe = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_nama_tipe);
        txtNoAlokasi = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_no_alokasi);
        txtTglAlokasi = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_tgl_alokasi);
        txtNamaPT = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_nama_pt);
        txtNamaKaryawan = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_nama_karyawan);
        txtDepartemen = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_departemen);
        txtNamaCabang = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_nama_cabang);
        txtLokasi = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_lokasi);
        txtKeterangan = (TextView) view.findViewById(R.id.dialog_detail_history_alokasi_alokasi_fragment_txt_keterangan);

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

        // Requests GetDataHistoryAlokasiAlokasi with both keys.
        getDataDetilHistoryAlokasi();

        return view;
    }

    /**
     * The keys go into the new fragment's arguments, which onCreateView reads. A dialog already
     * under this tag is removed in the same transaction, which goes on the back stack.
     */
    public static void showDialog(AppCompatActivity context, String _NoAsset, String _NoAlokasi) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("DetailHistoryAlokasiAlokasiFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Recording the transaction before show means the commit that show makes is added to the
        // back stack.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DetailHistoryAlokasiAlokasiFragment newFragment = new DetailHistoryAlokasiAlokasiFragment();
        Bundle arguments = new Bundle();
        arguments.putString("NoAsset", _NoAsset);
        arguments.putString("NoAlokasi", _NoAlokasi);
        newFragment.setArguments(arguments);
        // The style is set before show so it applies when the dialog window is created; AppTheme
        // replaces the default dialog theme.
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        newFragment.show(ft, "DetailHistoryAlokasiAlokasiFragment");
    }

    private void btnCancel_Click() {
        dismiss();
    }

    private void getDataDetilHistoryAlokasi() {
        VolleyManager vm = VolleyManager.getInstance(context);
        // Both keys are percent-encoded, so an allocation number such as "AL/01 02" is sent as
        // "AL%2F01%2002".
        vm.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataHistoryAlokasiAlokasi?NoAsset="+Uri.encode(NoAsset) + "&NoAlokasi="+Uri.encode(NoAlokasi));
        vm.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                Type myType = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                // The answer is one flat object whose keys differ from the latest-allocation
                // answer: company, employee and branch arrive as Perusahaan, Karyawan and Cabang.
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
        // Each value goes through toString directly, so any key that is missing or null throws
        // NullPointerException before the body is revealed.
        txtNoAsset.setText(map.get("NoAsset").toString());
        txtKodeTipe.setText(map.get("KodeTipe").toString());
        txtNamaTipe.setText(map.get("NamaTipe").toString());

        txtNoAlokasi.setText(map.get("NoAlokasi").toString());
        txtTglAlokasi.setText(map.get("TanggalAlokasi").toString());

        // Company, employee, department and branch names come straight from this answer, so no
        // second lookup is needed.
        txtNamaPT.setText(map.get("Perusahaan").toString());
        txtNamaKaryawan.setText(map.get("Karyawan").toString());
        txtDepartemen.setText(map.get("Departemen").toString());
        txtNamaCabang.setText(map.get("Cabang").toString());
        txtLokasi.setText(map.get("Lokasi").toString());
        txtKeterangan.setText(map.get("Keterangan").toString());

        // The body is revealed only after all eleven fields are set; an exception above skips this
        // step.
        linearProgress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
}
