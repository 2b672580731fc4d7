/*
 * Binds allocation history entries to list rows whose visible fields depend on each entry's
 * "Jenis" value, and opens a matching detail dialog from each row's popup menu. "Asset Baru" shows
 * only the date; "Alokasi" and "Tarik" show reference, date, employee and note; "Hilang" and
 * "Terjual" show all of these but the employee. The popup dispatches on the same values, and
 * "Hilang" and "Terjual" share one disposal dialog. Each map needs "NoAsset" and "Jenis" plus the
 * keys its branch reads, with the date taken from "TanggalString".
 */
package com.mibetec.itamsmobile.dataadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.activity.AssetActivity;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiAlokasiFragment;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiAssetBaruFragment;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiDisposalFragment;
import com.mibetec.itamsmobile.fragment.DetailHistoryAlokasiTarikFragment;

import java.util.HashMap;
import java.util.List;

public class ListHistoryAlokasiAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    /**
     * Public so the owning screen can reach the rows; getCount and getView read it on every call.
     */
    public List<HashMap<String,Object>> list;

    public ListHistoryAlokasiAdapter(Context context, List<HashMap<String,Object>> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public long getItemId(int pos) {
        // Row ids are simply the positions.
        return pos;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled row is reused and only a missing one is inflated; the branches below set
        // visibility and text for each optional field.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.activity_asset_history_alokasi_fragment_list_item, null);
        }

        TextView txtNoAsset = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_txt_no_asset);
        txtNoAsset.setText(list.get(position).get("NoAsset").toString());

        TextView txtJenisAsset = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_txt_jenis_asset);
        txtJenisAsset.setText(list.get(position).get("Jenis").toString());

        LinearLayout containerNoRef = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_linear_no_referensi);
        TextView txtNoReferensi = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_txt_no_referensi);
        LinearLayout containerTanggal = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_linear_tanggal);
        TextView txtTanggal = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_txt_tanggal);
        LinearLayout containerKaryawan = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_linear_karyawan);
        TextView txtKaryawan = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_txt_karyawan);
        LinearLayout containerKeterangan = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_linear_keterangan);
        TextView txtKeterangan = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_txt_keterangan);

        // Hidden fields are also cleared, so a row reused from another type shows no leftover
        // text. Example: "Asset Baru" leaves only the date visible, while "Hilang" shows
        // reference, date and note with the employee hidden and blank.
        if(list.get(position).get("Jenis").toString().equals("Asset Baru")){
            containerNoRef.setVisibility(View.GONE);
            txtNoReferensi.setText("");

            containerTanggal.setVisibility(View.VISIBLE);
            txtTanggal.setText(list.get(position).get("TanggalString").toString());

            containerKaryawan.setVisibility(View.GONE);
            txtKaryawan.setText("");

            containerKeterangan.setVisibility(View.GONE);
            txtKeterangan.setText("");
        }
        else if(list.get(position).get("Jenis").toString().equals("Alokasi")){
            containerNoRef.setVisibility(View.VISIBLE);
            txtNoReferensi.setText(list.get(position).get("NoReferensi").toString());

            containerTanggal.setVisibility(View.VISIBLE);
            txtTanggal.setText(list.get(position).get("TanggalString").toString());

            containerKaryawan.setVisibility(View.VISIBLE);
            txtKaryawan.setText(list.get(position).get("Karyawan").toString());

            containerKeterangan.setVisibility(View.VISIBLE);
            txtKeterangan.setText(list.get(position).get("Keterangan").toString());
        }
        else if(list.get(position).get("Jenis").toString().equals("Tarik")){
            containerNoRef.setVisibility(View.VISIBLE);
            txtNoReferensi.setText(list.get(position).get("NoReferensi").toString());

            containerTanggal.setVisibility(View.VISIBLE);
            txtTanggal.setText(list.get(position).get("TanggalString").toString());

            containerKaryawan.setVisibility(View.VISIBLE);
            txtKaryawan.setText(list.get(position).get("Karyawan").toString());

            containerKeterangan.setVisibility(View.VISIBLE);
            txtKeterangan.setText(list.get(position).get("Keterangan").toString());
        }
        else if(list.get(position).get("Jenis").toString().equals("Hilang") || list.get(position).get("Jenis").toString().equals("Terjual")){
            containerNoRef.setVisibility(View.VISIBLE);
            txtNoReferensi.setText(list.get(position).get("NoReferensi").toString());

            containerTanggal.setVisibility(View.VISIBLE);
            txtTanggal.setText(list.get(position).get("TanggalString").toString());

            containerKaryawan.setVisibility(View.GONE);
            txtKaryawan.setText("");

            containerKeterangan.setVisibility(View.VISIBLE);
            txtKeterangan.setText(list.get(position).get("Keterangan").toString());
        }

        ImageButton btnMenu = view.findViewById(R.id.activity_asset_history_alokasi_fragment_list_item_btn_menu);
        // The listener is set again on each bind, so a recycled row's button acts on the position
        // it now shows.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClicked(position, v);
            }
        });


        return view;
    }


    /**
     * The context is cast to AssetActivity when the view item is chosen, so the adapter has to be
     * created with an AssetActivity.
     */
    private void menuClicked(Integer position, View v){
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.fragment_history_alokasi_popup_menu_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.fragment_history_alokasi_popup_menu_item_lihat:{

                        // "Asset Baru" needs only the asset number; every other type also passes
                        // its reference number. A "Jenis" outside the five handled values opens no
                        // dialog.
                        if(list.get(position).get("Jenis").toString().equals("Asset Baru")){
                            DetailHistoryAlokasiAssetBaruFragment.showDialog((AssetActivity)context, list.get(position).get("NoAsset").toString());
                        }
                        else if(list.get(position).get("Jenis").toString().equals("Alokasi")){
                            DetailHistoryAlokasiAlokasiFragment.showDialog((AssetActivity)context, list.get(position).get("NoAsset").toString(), list.get(position).get("NoReferensi").toString());
                        }
                        else if(list.get(position).get("Jenis").toString().equals("Tarik")){
                            DetailHistoryAlokasiTarikFragment.showDialog((AssetActivity)context, list.get(position).get("NoAsset").toString(), list.get(position).get("NoReferensi").toString());
                        }
                        else if(list.get(position).get("Jenis").toString().equals("Hilang")){
                            DetailHistoryAlokasiDisposalFragment.showDialog((AssetActivity)context, list.get(position).get("NoAsset").toString(), list.get(position).get("NoReferensi").toString());
                        }
                        else if(list.get(position).get("Jenis").toString().equals("Terjual")){
                            DetailHistoryAlokasiDisposalFragment.showDialog((AssetActivity)context, list.get(position).get("NoAsset").toString(), list.get(position).get("NoReferensi").toString());
                        }
                        // The click is reported as not handled whichever dialog was opened.
                        return false;
                    }
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

}
