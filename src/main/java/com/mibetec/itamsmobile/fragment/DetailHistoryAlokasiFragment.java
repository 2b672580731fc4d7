/*
 * Shows one allocation or relocation history entry of an asset in a dialog, keyed by an asset
 * number, a reference number and a type string that showDialog stores as arguments. onCreateView
 * reads them and binds the allocation body and the relocation body, each in its own scroll view,
 * along with three employee cards and the toolbar. It then calls getDataDetilHistoryAlokasi. The
 * three employee lookups each send a GetDataKaryawan GET for a company code and an employee code,
 * and register a listener on the instance that VolleyManager.getInstance returns. The Awal and
 * Baru variants reveal the relocation body and fill the name and department on their card, and a
 * failed request in any of them closes the dialog.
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
import androidx.cardview.widget.CardView;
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

public class DetailHistoryAlokasiFragment extends DialogFragment {

    /**
     * The starting visibility of this panel and of both scroll views comes from the layout. The
     * Awal and Baru lookups are where scrollViewRelokasi is made visible.
     */
    LinearLayout linearProgress;
    /**
     * Two alternative bodies: scrollViewAlokasi for an allocation entry and scrollViewRelokasi for
     * a relocation entry.
     */
    ScrollView scrollViewAlokasi, scrollViewRelokasi;
    /**
     * Allocation body: header, holder and location fields here, and the asset detail fields on the
     * next line.
     */
    TextView txtStatus, txtNoAlokasi, txtTglAlokasi, txtNamaPT, txtNamaKaryawan, txtDepartemen, txtNamaCabang, txtLokasi, txtKeterangan;
    TextView txtNoAsset, txtJenis, txtKodeTipe, txtKategori, txtMerk, txtTipe, txtSerialNo, txtKeteranganDetil;
    /**
     * Document fields of the relocation body.
     */
    TextView txtNoDokumen, txtTglDokumen, txtJenisDokumen, txtKeteranganRelokasi;

    /**
     * Card for a single employee, whose Relokasi-suffixed fields are bound in onCreateView.
     */
    CardView cvDataKaryawan;
    TextView txtNamaPTRelokasi, txtNamaKaryawanRelokasi, txtDepartemenRelokasi, txtNamaCabangRelokasi, txtLokasiRelokasi;

    /**
     * Card for the employee before the move, revealed and filled by getDataKaryawanAwal.
     */
    CardView cvDataAwal;
    TextView txtNamaPTAwal, txtNamaKaryawanAwal, txtDepartemenAwal, txtNamaCabangAwal, txtLokasiAwal;

    /**
     * Card for the employee after the move, revealed and filled by getDataKaryawanBaru.
     */
    CardView cvDataBaru;
    TextView txtNamaPTBaru, txtNamaKaryawanBaru, txtDepartemenBaru, txtNamaCabangBaru, txtLokasiBaru;

    /**
     * Allocation and asset fields repeated for the relocation body. The Relokasi suffix keeps them
     * apart from the allocation body's fields of the same meaning.
     */
    TextView txtNoAlokasiRelokasi, txtNoAssetRelokasi, txtJenisTarik, txtTglAlokasiRelokasi, txtJenisRelokasi;
    TextView txtKategoriRelokasi, txtMerkRelokasi, txtTipeRelokasi, txtSerialNoRelokasi, txtKeteranganDetilRelokasi;

    Toolbar toolbar;

    /**
     * Read from the arguments that showDialog sets when the view is created, so a dialog that the
     * fragment manager restores keeps them.
     */
    String NoAsset;
    String NoReferensi;
    String Jenis;
    /**
     * The dialog's own activity, used for VolleyManager.getInstance in every lookup.
     */
    AppCompatActivity context;

    /**
     * A restored dialog is rebuilt through this no-argument constructor, which is why every input
     * travels in the arguments bundle.
     */
    public DetailHistoryAlokasiFragment() {
    }

    /**
     * Follows the same pattern as the disposal dialog's showDialog, with a third argument, Jenis.
     * The tag looked up here must match the string given to show, so a later call finds and
     * removes this instance.
     */
    public static void showDialog(AppCompatActivity _context, String _NoAsset, String _NoReferensi, String _Jenis){
        FragmentTransaction ft = _context.getSupportFragmentManager().beginTransaction();
        Fragment prev = _context.getSupportFragmentManager().findFragmentByTag("DetailHistoryAlokasiFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, dismiss pops this entry again.
        ft.addToBackStack(null);

        DetailHistoryAlokasiFragment dialog = new DetailHistoryAlokasiFragment();
        Bundle arguments = new Bundle();
        arguments.putString("NoAsset", _NoAsset);
        arguments.putString("NoReferensi", _NoReferensi);
        arguments.putString("Jenis", _Jenis);
        dialog.setArguments(arguments);
        // setStyle has to run before the dialog is created, which is why it comes before show.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        dialog.show(ft, "DetailHistoryAlokasiFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast holds only when the host is an AppCompatActivity.
        context = (AppCompatActivity) getActivity();
        // These reads need the arguments bundle that showDialog attaches. An instance made with
        // the bare constructor has none.
        NoAsset = getArguments().getString("NoAsset");
        NoReferensi = getArguments().getString("NoReferensi");
        Jenis = getArguments().getString("Jenis");
        View rootView = inflater.inflate(R.layout.dialog_detail_history_alokasi_fragment, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_toolbar);

        linearProgress = (LinearLayout) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_linear_progress);
        scrollViewAlokasi = (ScrollView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_scroll_view_alokasi);
        scrollViewRelokasi = (ScrollView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_scroll_view_relokasi);
        // txtStatus is bound to the id ending txt_nama_status, not txt_status.
        txtStatus = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_status);
        txtNoAlokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_no_alokasi);
        txtTglAlokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_tgl_alokasi);
        txtNamaPT = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_pt);
        txtNamaKaryawan = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_karyawan);
        txtDepartemen = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_departemen);
        txtNamaCabang = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_cabang);
        txtLokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_lokasi);
        txtKeterangan = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_keterangan);
        txtNoAsset = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_no_asset);
        txtJenis = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_jenis);
        txtKodeTipe = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_kode_tipe);
        txtKategori = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_kategori);
        txtMerk = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_merk);
        txtTipe = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_tipe);
        txtSerialNo = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_serial_no);
        txtKeteranganDetil = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_keterangan_detil);
        txtNoDokumen = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_no_dokumen);
        txtTglDokumen = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_tgl_dokumen);
        txtJenisDokumen = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_jenis_dokumen);
        // txtKeteranganRelokasi is bound to the id ending txt_catatan. Look for that name in the
        // layout.
        txtKeteranganRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_catatan);

        // The three employee cards follow, each with company, name, department, branch and
        // location fields.
        cvDataKaryawan = (CardView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_cv_karyawan);
        txtNamaPTRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_pt_relokasi);
        txtNamaKaryawanRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_karyawan_relokasi);
        txtDepartemenRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_departemen_relokasi);
        txtNamaCabangRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_cabang_relokasi);
        txtLokasiRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_lokasi_relokasi);

        cvDataAwal = (CardView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_cv_data_awal);
        txtNamaPTAwal = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_pt_awal);
        txtNamaKaryawanAwal = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_karyawan_awal);
        txtDepartemenAwal = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_departemen_awal);
        txtNamaCabangAwal = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_cabang_awal);
        txtLokasiAwal = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_lokasi_awal);

        cvDataBaru = (CardView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_cv_data_baru);
        txtNamaPTBaru = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_pt_baru);
        txtNamaKaryawanBaru = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_karyawan_baru);
        txtDepartemenBaru = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_departemen_baru);
        txtNamaCabangBaru = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_nama_cabang_baru);
        txtLokasiBaru = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_lokasi_baru);

        // Relocation body fields. txtJenisTarik and txtJenisRelokasi have no counterpart in the
        // allocation body.
        txtNoAlokasiRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_no_alokasi_relokasi);
        txtNoAssetRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_no_asset_relokasi);
        txtJenisTarik = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_jenis_tarik);
        txtTglAlokasiRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_tgl_alokasi_relokasi);
        txtJenisRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_jenis_relokasi);
        txtKategoriRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_kategori_relokasi);
        txtMerkRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_merk_relokasi);
        txtTipeRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_tipe_relokasi);
        txtSerialNoRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_serial_no_relokasi);
        txtKeteranganDetilRelokasi = (TextView) rootView.findViewById(R.id.dialog_detail_history_alokasi_fragment_txt_keterangan_detil_relokasi);

        // The back arrow dismisses through btnCancel_Click, which also pops the back-stack entry
        // that showDialog added.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitle("Detail History Alokasi");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCancel_Click();
            }
        });


        // Called once all views are bound, since the reply handlers write into them directly.
        getDataDetilHistoryAlokasi();

        return rootView;
    }

    /**
     * Every close path goes through here: the toolbar arrow and each failed request.
     */
    private void btnCancel_Click(){
        dismiss();
    }

    /**
     * Handles a detail reply for this dialog: a JSON object is converted whole into a string-keyed
     * map and passed to displayRecord.
     */
    private void getDataDetilHistoryAlokasi() {
        VolleyManager api = VolleyManager.getInstance(context);
        // Only registers the listener; no request is sent from here
        api.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                // The TypeToken subclass keeps the generic map type through erasure, so the
                // converter builds a HashMap<String, Object>.
                Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                // Unlike the employee lookups, the reply is mapped whole, with no success check
                // and no nested dictionary key.
                HashMap<String, Object> dictionary = ModelConverter.JsonToModel(result, type);

                displayRecord(dictionary);
            }

            // Array replies are ignored.
            @Override
            public void onRequestSuccess(JSONArray result) {

            }

            @Override
            public void onRequestFail(Error error) {
                // A transport failure closes the dialog.
                btnCancel_Click();
            }
        });
    }

    /**
     * Looks up one employee by company code and employee code. When Tools.checkIfSuccess accepts
     * the reply, its nested dictionary object is converted to a map.
     */
    private void getDataKaryawan(String KodePT, String KodeKaryawan) {
        VolleyManager api = VolleyManager.getInstance(context);
        // Uri.encode protects the query: KodeKaryawan "K 07" is sent as K%2007, and an & inside a
        // code can't start a new parameter.
        api.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataKaryawan?KodePT=" + Uri.encode(KodePT) + "&KodeKaryawan=" + Uri.encode(KodeKaryawan));
        api.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                // Replies that fail checkIfSuccess are dropped here with no change to the screen.
                if (Tools.checkIfSuccess(result)) {
                    Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                    // The employee data sits under the reply's dictionary key rather than at its
                    // top level.
                    HashMap<String, Object> dictionary = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(result, "dictionary"), type);
                }
            }

            @Override
            public void onRequestSuccess(JSONArray result) {

            }

            @Override
            public void onRequestFail(Error error) {
                // A transport failure closes the whole dialog, not just this card.
                btnCancel_Click();
            }
        });
    }

    /**
     * Fills the before-move card. The card and the relocation body are revealed on both an
     * accepted and a rejected reply, so on rejection the card appears with a blank name and
     * department instead of staying hidden. Only a transport failure closes the dialog.
     */
    private void getDataKaryawanAwal(String KodePT, String KodeKaryawan) {
        VolleyManager api = VolleyManager.getInstance(context);
        api.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataKaryawan?KodePT=" + Uri.encode(KodePT) + "&KodeKaryawan=" + Uri.encode(KodeKaryawan));
        api.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                if (Tools.checkIfSuccess(result)) {
                    Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                    HashMap<String, Object> dictionary = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(result, "dictionary"), type);
                    // The body and the card are made visible in the same callback that sets their
                    // text, so they appear already filled.
                    scrollViewRelokasi.setVisibility(View.VISIBLE);
                    cvDataAwal.setVisibility(View.VISIBLE);
                    // A missing or null Nama or Departemen leaves its field empty.
                    txtNamaKaryawanAwal.setText(Objects.toString(dictionary.get("Nama"), ""));
                    txtDepartemenAwal.setText(Objects.toString(dictionary.get("Departemen"), ""));
                } else {
                    scrollViewRelokasi.setVisibility(View.VISIBLE);
                    cvDataAwal.setVisibility(View.VISIBLE);
                    txtNamaKaryawanAwal.setText("");
                    txtDepartemenAwal.setText("");
                }
            }

            @Override
            public void onRequestSuccess(JSONArray result) {

            }

            @Override
            public void onRequestFail(Error error) {
                btnCancel_Click();
            }
        });
    }

    /**
     * Same flow as getDataKaryawanAwal, but it targets the after-move card and its fields.
     */
    private void getDataKaryawanBaru(String KodePT, String KodeKaryawan) {
        VolleyManager api = VolleyManager.getInstance(context);
        api.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataKaryawan?KodePT=" + Uri.encode(KodePT) + "&KodeKaryawan=" + Uri.encode(KodeKaryawan));
        api.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                if (Tools.checkIfSuccess(result)) {
                    Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                    HashMap<String, Object> dictionary = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(result, "dictionary"), type);
                    scrollViewRelokasi.setVisibility(View.VISIBLE);
                    cvDataBaru.setVisibility(View.VISIBLE);
                    // A missing or null Nama or Departemen leaves its field empty.
                    txtNamaKaryawanBaru.setText(Objects.toString(dictionary.get("Nama"), ""));
                    txtDepartemenBaru.setText(Objects.toString(dictionary.get("Departemen"), ""));
                } else {
                    scrollViewRelokasi.setVisibility(View.VISIBLE);
                    cvDataBaru.setVisibility(View.VISIBLE);
                    txtNamaKaryawanBaru.setText("");
                    txtDepartemenBaru.setText("");
                }
            }

            @Override
            public void onRequestSuccess(JSONArray result) {

            }

            @Override
            public void onRequestFail(Error error) {
                // A transport failure dismisses the dialog, as it does in the other lookups.
                btnCancel_Click();
            }
        });
    }

    private void displayRecord(HashMap<String, Object> dictionary) {
    }
}
