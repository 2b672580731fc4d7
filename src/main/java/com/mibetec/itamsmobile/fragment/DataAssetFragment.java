/*
 * Shows one asset's details by chaining web-service GET requests whose success handlers fill
 * TextViews. The asset is identified by the hosting activity's asset number. Displaying the asset
 * record starts two further chains. One is an allocation lookup that then fetches the assigned
 * employee. The other is a type check that decides whether the CPU card is shown and, if so,
 * fetches its hardware details. Each request builds its URL from the shared web-service base with
 * URL-encoded query values, and every failure handler is empty, so a failed request leaves the
 * screen as it was.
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.activity.AssetActivity;
import com.mibetec.itamsmobile.datamodelext.GlobalModel;
import com.mibetec.itamsmobile.ofunction.ModelConverter;
import com.mibetec.itamsmobile.ofunction.Tools;
import com.mibetec.itamsmobile.ofunction.VolleyManager;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataAssetFragment extends Fragment {
    /**
     * Takes no arguments; the asset to show is read later from the hosting activity's NoAsset
     * field.
     */
    public static DataAssetFragment newInstance() {
        return new DataAssetFragment();
    }

    /**
     * Set by casting getActivity() in onCreateView, so this fragment only works inside an
     * AssetActivity; any other host throws ClassCastException there.
     */
    public AssetActivity context;
    /**
     * Kept so initControl can look up every child view after inflation.
     */
    public View fragmentView;

    /**
     * The progress layout and the scroll view swap visibility once the main asset record has been
     * displayed.
     */
    LinearLayout linearProgress;
    ScrollView scrollView;

    /**
     * General asset fields, written by displayRecord, except company, employee, department, branch
     * and location, which the allocation and employee requests fill.
     */
    TextView txtStatus, txtNoAsset, txtTglTerima, txtNoPO, txtTglPO, txtKodeTipe, txtNamaTipe, txtMerk, txtKategori,
            txtJenis, txtTipe, txtTahunProduksi, txtTglGaransi, txtSerialNo, txtNamaPT, txtNamaKaryawan, txtDepartemen,
            txtNamaCabang, txtNamaLokasi, txtBiayaPerolehan, txtBiayaMaintenance;

    /**
     * Shown or hidden by checkJenisAsset depending on the server's answer for the asset's Jenis
     * value.
     */
    CardView cvCPUInfo;
    /**
     * Hardware fields, written only by displayRecordDtl after the CPU card has been made visible.
     */
    TextView txtProcessor1, txtProcessor2, txtRAM1, txtRAM2, txtRAM3, txtRAM4, txtHDD1, txtHDD2, txtHDD3, txtHDD4,
            txtVGA, txtLAN, txtOS, txtNamaKomputer, txtIP1, txtJenisIP1, txtIP2, txtJenisIP2, txtIP3, txtJenisIP3,
            txtIP4, txtJenisIP4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (AssetActivity) getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.activity_asset_data_asset_fragment, container, false);

        initControl();

        return fragmentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView, when context and the views are still
        // null; requiring isResumed skips that case. Afterwards, each time the page becomes
        // visible again, the asset is fetched and redrawn.
        if (isResumed() && isVisibleToUser) {
            getDataAsset();
        }
    }

    private void initControl() {
        linearProgress = (LinearLayout) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_linear_progress);
        scrollView = (ScrollView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_scroll_view);
        cvCPUInfo = (CardView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_cv_cpu);

        txtStatus = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_status);
        txtNoAsset = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_no_asset);
        txtTglTerima = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_tanggal_terima);
        txtNoPO = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_no_po);
        txtTglPO = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_tanggal_po);
        txtKodeTipe = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_kode_tipe);
        txtNamaTipe = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_nama_tipe);
        txtMerk = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_merk);
        txtKategori = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_kategori);
        txtJenis = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_jenis);
        txtTipe = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_tipe);
        txtTahunProduksi = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_tahun_produksi);
        txtTglGaransi = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_tanggal_garansi);
        txtSerialNo = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_serial_no);
        txtNamaPT = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_nama_pt);
        txtNamaKaryawan = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_nama_karyawan);
        txtDepartemen = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_departemen);
        txtNamaCabang = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_nama_cabang);
        txtNamaLokasi = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_nama_lokasi);
        txtBiayaPerolehan = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_biaya_perolehan);
        txtBiayaMaintenance = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_biaya_maintenance);

        txtProcessor1 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_processor1);
        txtProcessor2 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_processor2);
        txtRAM1 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ram1);
        txtRAM2 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ram2);
        txtRAM3 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ram3);
        txtRAM4 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ram4);
        txtHDD1 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_harddisk1);
        txtHDD2 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_harddisk2);
        txtHDD3 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_harddisk3);
        txtHDD4 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_harddisk4);
        txtVGA = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_vga);
        txtLAN = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_lan);
        txtOS = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_os);
        txtNamaKomputer = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_nama_komputer);
        txtIP1 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ip1);
        txtJenisIP1 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_jenis_ip1);
        txtIP2 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ip2);
        txtJenisIP2 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_jenis_ip2);
        txtIP3 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ip3);
        txtJenisIP3 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_jenis_ip3);
        txtIP4 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_ip4);
        txtJenisIP4 = (TextView) fragmentView.findViewById(R.id.activity_asset_data_asset_fragment_txt_jenis_ip4);

        // Starts the first load as soon as the views are bound, so the initial display does not
        // depend on a visibility hint.
        getDataAsset();
    }

    private void getDataAsset() {
        // The listener is attached after the request is started; the request's result is delivered
        // through it.
        VolleyManager volleyManager = VolleyManager.getInstance(context);
        volleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataAsset?NoAsset=" + Uri.encode(context.NoAsset));
        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                // The whole response object is converted into the record map, unlike the
                // allocation and employee handlers, which first check success and read the
                // "dictionary" member.
                HashMap<String, Object> record = ModelConverter.JsonToModel(response, new TypeToken<HashMap<String, Object>>() {}.getType());
                displayRecord(record);
            }

            @Override
            public void onRequestSuccess(JSONArray response) {}

            @Override
            public void onRequestFail(Error error) {

            }
        });
    }

    /**
     * Every key read here, brand, category and type aside, must be present and non-null, or
     * toString throws. The scroll view is revealed once these fields are set, and the allocation,
     * employee and CPU sections fill in afterwards.
     */
    private void displayRecord(HashMap<String, Object> record) {
        txtStatus.setText(record.get("Status").toString());
        txtNoAsset.setText(record.get("NoAsset").toString());
        txtTglTerima.setText(record.get("TanggalTerima").toString());
        txtNoPO.setText(record.get("NoPO").toString());
        txtTglPO.setText(record.get("TanggalPO").toString());
        txtKodeTipe.setText(record.get("KodeTipe").toString());
        txtNamaTipe.setText(record.get("NamaTipe").toString());
        // Brand, category and type are left empty where the record has none.
        txtMerk.setText(Objects.toString(record.get("Merk"), ""));
        txtKategori.setText(Objects.toString(record.get("Kategori"), ""));
        txtJenis.setText(record.get("Jenis").toString());
        txtTipe.setText(Objects.toString(record.get("Tipe"), ""));
        // Fall back to the current year when no production year is recorded
        if (Integer.parseInt(record.get("TahunProduksi").toString()) > 0) {
            txtTahunProduksi.setText(record.get("TahunProduksi").toString());
        } else {
            txtTahunProduksi.setText(String.valueOf(Tools.getCurrentYear()));
        }
        txtTglGaransi.setText(record.get("TanggalGaransi").toString());
        txtSerialNo.setText(record.get("SerialNo").toString());
        // Starts the allocation lookup partway through this method; company, employee, department,
        // branch and location are written later by that request's handler.
        getDataAlokasiAsset();
        // The cost text is parsed to a double before formatting. For example, "1500000" becomes
        // 1500000.0 and is passed to Tools.thousandSeparator.
        txtBiayaPerolehan.setText(Tools.thousandSeparator(Double.parseDouble(record.get("BiayaPerolehan").toString())));
        // Maintenance cost is not read from the record; it is always shown as "0".
        txtBiayaMaintenance.setText("0");

        // Uses the same Jenis value shown above to decide whether the CPU section applies to this
        // asset.
        checkJenisAsset(record.get("Jenis").toString());

        linearProgress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the CPU card from the info-asset response. All twenty-two keys must be present and
     * non-null, or toString throws and the remaining fields keep their old text.
     */
    private void displayRecordDtl(HashMap<String, Object> record) {
        txtProcessor1.setText(record.get("Processor1").toString());
        txtProcessor2.setText(record.get("Processor2").toString());
        txtRAM1.setText(record.get("RAM1").toString());
        txtRAM2.setText(record.get("RAM2").toString());
        txtRAM3.setText(record.get("RAM3").toString());
        txtRAM4.setText(record.get("RAM4").toString());
        txtHDD1.setText(record.get("HardDisk1").toString());
        txtHDD2.setText(record.get("HardDisk2").toString());
        txtHDD3.setText(record.get("HardDisk3").toString());
        txtHDD4.setText(record.get("HardDisk4").toString());
        txtVGA.setText(record.get("VGA").toString());
        txtLAN.setText(record.get("LAN").toString());
        txtOS.setText(record.get("OS").toString());
        txtNamaKomputer.setText(record.get("NamaKomputer").toString());
        txtIP1.setText(record.get("IP1").toString());
        txtJenisIP1.setText(record.get("JenisIP1").toString());
        txtIP2.setText(record.get("IP2").toString());
        txtJenisIP2.setText(record.get("JenisIP2").toString());
        txtIP3.setText(record.get("IP3").toString());
        txtJenisIP3.setText(record.get("JenisIP3").toString());
        txtIP4.setText(record.get("IP4").toString());
        txtJenisIP4.setText(record.get("JenisIP4").toString());
    }

    private void getDataAlokasiAsset() {
        VolleyManager volleyManager = VolleyManager.getInstance(context);
        volleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataAlokasiAsset?NoAsset=" + Uri.encode(context.NoAsset));
        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                if (Tools.checkIfSuccess(response)) {
                    // The allocation data sits under the "dictionary" member of a successful
                    // response.
                    HashMap<String, Object> record = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(response, "dictionary"), new TypeToken<HashMap<String, Object>>() {}.getType());
                    txtNamaPT.setText(record.get("NamaPT").toString());
                    // The employee lookup is started between the company and branch fields. If
                    // KodePT or KodeKaryawan is missing, toString throws here, so branch and
                    // location are never set.
                    getDataKaryawan(record.get("KodePT").toString(), record.get("KodeKaryawan").toString());
                    txtNamaCabang.setText(record.get("NamaCabang").toString());
                    txtNamaLokasi.setText(record.get("NamaLokasi").toString());
                } else {
                    // With no allocation, the employee request is never made, so employee name and
                    // department are blanked here along with the other three allocation fields.
                    txtNamaPT.setText(""); txtNamaKaryawan.setText(""); txtDepartemen.setText(""); txtNamaCabang.setText(""); txtNamaLokasi.setText("");
                }

            }

            @Override
            public void onRequestSuccess(JSONArray response) {}

            @Override
            public void onRequestFail(Error error) {

            }
        });
    }

    private void getDataKaryawan(String kodePT, String kodeKaryawan) {
        VolleyManager volleyManager = VolleyManager.getInstance(context);
        // Both codes come from the allocation record and are encoded into the query.
        volleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataKaryawan?KodePT=" + Uri.encode(kodePT) + "&KodeKaryawan=" + Uri.encode(kodeKaryawan));
        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                if (Tools.checkIfSuccess(response)) {
                    HashMap<String, Object> record = ModelConverter.JsonToModel(Tools.getJSONObjectFromJSON(response, "dictionary"), new TypeToken<HashMap<String, Object>>() {}.getType());
                    // Name and department fall back to empty text when the employee record lacks
                    // them, so partial records do not throw.
                    txtNamaKaryawan.setText(Objects.toString(record.get("Nama"), ""));
                    txtDepartemen.setText(Objects.toString(record.get("Departemen"), ""));
                } else {
                    // An unsuccessful response blanks both fields rather than leaving values from
                    // an earlier load.
                    txtNamaKaryawan.setText("");
                    txtDepartemen.setText("");
                }

            }

            @Override
            public void onRequestSuccess(JSONArray response) {}

            @Override
            public void onRequestFail(Error error) {

            }
        });
    }

    private void checkJenisAsset(String jenis) {
        VolleyManager volleyManager = VolleyManager.getInstance(context);
        volleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "CheckTipeAsset?Jenis=" + Uri.encode(jenis));
        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                // A successful check means the asset has CPU details. The card is shown first, and
                // its fields are filled when getDataInfoAsset's response arrives.
                if (Tools.checkIfSuccess(response)) {
                    cvCPUInfo.setVisibility(View.VISIBLE);
                    getDataInfoAsset();
                } else {
                    // For any other answer, the card is hidden and no detail request is made, so
                    // its fields keep whatever they held before.
                    cvCPUInfo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestSuccess(JSONArray response) {}

            @Override
            public void onRequestFail(Error error) {

            }
        });
    }

    private void getDataInfoAsset() {
        VolleyManager volleyManager = VolleyManager.getInstance(context);
        volleyManager.executeGetRequest(GlobalModel.WebServiceURL() + "GetDataInfoAsset?NoAsset=" + Uri.encode(context.NoAsset));
        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                // Like the main asset request, the whole response is taken as the record, with no
                // success check.
                HashMap<String, Object> record = ModelConverter.JsonToModel(response, new TypeToken<HashMap<String, Object>>() {}.getType());
                displayRecordDtl(record);
            }

            @Override
            public void onRequestSuccess(JSONArray response) {}

            @Override
            public void onRequestFail(Error error) {

            }
        });
    }
}
