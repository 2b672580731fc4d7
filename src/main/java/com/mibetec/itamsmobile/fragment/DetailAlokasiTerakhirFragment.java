/*
 * Shows the latest allocation of one asset in a full-screen dialog, looked up by asset number and
 * allocation number. onCreateView binds the views and starts the first GET request. That request's
 * success callback turns the JSON object into a map, fills the allocation fields, and then starts
 * a second GET keyed by the company and employee codes taken from the same map. The second
 * callback fills the employee name and department, and only then replaces the progress layout with
 * the scrolling body. If either request fails, the dialog closes.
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
 * Full-screen dialog showing the latest allocation of one asset, plus the holder's name and
 * department from a second lookup. Its inputs are the arguments that showDialog sets, so open it
 * through that method.
 */
public class DetailAlokasiTerakhirFragment extends DialogFragment {
    /**
     * Set from getActivity in onCreateView, so the host must be an AppCompatActivity or the cast
     * throws ClassCastException. Both lookups obtain their VolleyManager through it.
     */
    AppCompatActivity context;
    Toolbar toolbar;

    /**
     * These two are switched only in the employee callback, so the body stays hidden until the
     * second request answers, not the first.
     */
    LinearLayout linearProgress;
    ScrollView scrollView;

    TextView txtNoAsset, txtKodeTipe, txtNamaTipe, txtNoAlokasi, txtTglAlokasi, txtNamaPT, txtNamaKaryawan,
            txtDepartemen, txtNamaCabang, txtLokasi, txtKeterangan;

    /**
     * These are read from the arguments when the view is created, so a dialog that the fragment
     * manager restores asks for the same record.
     */
    String NoAsset, NoAlokasi;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = (AppCompatActivity) getActivity();
        // getArguments returns null for an instance created without showDialog's bundle, and this
        // line then throws NullPointerException.
        NoAsset = getArguments().getString("NoAsset");
        NoAlokasi = getArguments().getString("NoAlokasi");
        View view = inflater.inflate(R.layout.dialog_detail_alokasi_terakhir_fragment, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_toolbar);

        linearProgress = (LinearLayout) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_linear_progress);
        scrollView = (ScrollView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_scroll_view);

        txtNoAsset = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_no_asset);
        txtKodeTipe = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_kode_tipe);
        txtNamaTipe = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_nama_tipe);
        txtNoAlokasi = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_no_alokasi);
        txtTglAlokasi = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_tgl_alokasi);
        txtNamaPT = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_nama_pt);
        txtNamaKaryawan = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_nama_karyawan);
        txtDepartemen = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_departemen);
        txtNamaCabang = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_nama_cabang);
        txtLokasi = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_lokasi);
        txtKeterangan = (TextView) view.findViewById(R.id.dialog_detail_alokasi_terakhir_fragment_txt_keterangan);

        // The back arrow calls dismiss through btnCancel_Click. For a dialog shown through a
        // back-stack transaction, dismiss pops that entry.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitle("Detail Alokasi Terakhir");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancel_Click();
            }
        });

        // The text views are all bound above before this runs, because the callbacks started here
        // write to them.
        getDataDetilAlokasiTerakhir();

        return view;
    }

    /**
     * The keys go into the new fragment's arguments, which onCreateView reads. A dialog already
     * shown under this tag is removed in the same transaction, so only one stays on screen. The
     * transaction goes on the back stack so Back undoes it.
     */
    public static void showDialog(AppCompatActivity context, String _NoAsset, String _NoAlokasi) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("DetailAlokasiTerakhirFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // addToBackStack is placed before show, so the commit that show makes is recorded on the
        // back stack.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DetailAlokasiTerakhirFragment newFragment = new DetailAlokasiTerakhirFragment();
        Bundle arguments = new Bundle();
        arguments.putString("NoAsset", _NoAsset);
        arguments.putString("NoAlokasi", _NoAlokasi);
        newFragment.setArguments(arguments);
        // setStyle must take effect before the dialog window is created, so it is set here before
        // show. AppTheme replaces the default dialog theme.
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // show adds the fragment under the tag and commits ft, so the removal and the back-stack
        // entry above are applied in the same commit.
        newFragment.show(ft, "DetailAlokasiTerakhirFragment");
    }

    /**
     * Toolbar navigation and a failure of either request all end here.
     */
    private void btnCancel_Click() {
        dismiss();
    }

    private void getDataDetilAlokasiTerakhir() {
        VolleyManager vm = VolleyManager.getInstance(context);
        // Each key is percent-encoded, so an asset number such as "A 1/2" is sent as "A%201%2F2"
        // and cannot break the query string.
        vm.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataAlokasiTerakhir?NoAsset="+Uri.encode(NoAsset) + "&NoAlokasi="+Uri.encode(NoAlokasi));
        vm.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                Type myType = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                // The answer is read as one flat object, so every field below is looked up at its
                // top level.
                HashMap<String, Object> map = ModelConverter.JsonToModel(jsonObject, myType);

                displayRecord(map);
            }

            @Override
            public void onRequestSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onRequestFail(Error error) {
                // A failed allocation lookup closes the dialog instead of leaving the progress
                // layout on screen.
                btnCancel_Click();
            }
        });
    }

    private void displayRecord(HashMap<String, Object> map) {
        // A key that is missing or null, as in the answer for an unknown allocation, leaves its
        // field empty.
        txtNoAsset.setText(Objects.toString(map.get("NoAsset"), ""));
        txtKodeTipe.setText(Objects.toString(map.get("KodeTipe"), ""));
        txtNamaTipe.setText(Objects.toString(map.get("NamaTipe"), ""));

        txtNoAlokasi.setText(Objects.toString(map.get("NoAlokasi"), ""));
        txtTglAlokasi.setText(Objects.toString(map.get("TanggalAlokasi"), ""));

        txtNamaPT.setText(Objects.toString(map.get("NamaPT"), ""));
        // The employee lookup starts partway through filling the fields, using codes from this
        // answer. Missing codes become empty strings and are still sent. Name and department
        // appear only when that second answer arrives.
        getDataKaryawan(Objects.toString(map.get("KodePT"), ""), Objects.toString(map.get("KodeKaryawan"), ""));
        txtNamaCabang.setText(Objects.toString(map.get("NamaCabang"), ""));
        txtLokasi.setText(Objects.toString(map.get("Lokasi"), ""));
        txtKeterangan.setText(Objects.toString(map.get("Keterangan"), ""));
    }

    private void getDataKaryawan(String KodePT, String KodeKaryawan){
        // The listener set on this instance handles the employee answer, which has a different
        // shape from the allocation answer.
        VolleyManager vm = VolleyManager.getInstance(context);
        vm.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataKaryawan?KodePT="+Uri.encode(KodePT) + "&KodeKaryawan="+Uri.encode(KodeKaryawan));
        vm.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                // Success is judged on the wrapper object by Tools.checkIfSuccess, and the
                // employee record itself is nested under its "dictionary" key.
                if (Tools.checkIfSuccess(jsonObject)) {
                    Type myType = new TypeToken<HashMap<String, Object>>() {
                    }.getType();
                    HashMap<String, Object> map = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(jsonObject,"dictionary"), myType);

                    linearProgress.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    txtNamaKaryawan.setText(Objects.toString(map.get("Nama"), ""));
                    txtDepartemen.setText(Objects.toString(map.get("Departemen"), ""));
                } else {
                    linearProgress.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    txtNamaKaryawan.setText("");
                    txtDepartemen.setText("");
                }
            }

            @Override
            public void onRequestSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onRequestFail(Error error) {
                // A failure here closes the dialog even though the allocation fields are already
                // filled.
                btnCancel_Click();
            }
        });
    }
}
