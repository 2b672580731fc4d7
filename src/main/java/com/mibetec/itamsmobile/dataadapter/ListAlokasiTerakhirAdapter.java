/*
 * Binds a list of maps, one per last allocation record, to list rows showing asset number, type,
 * reference, date, employee and note. Each row's menu button opens a popup whose view item opens
 * the detail dialog for that row's asset and reference. Fields are read by key and turned to text
 * with toString, so each map needs all six keys with non-null values.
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
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.activity.AssetActivity;
import com.mibetec.itamsmobile.fragment.DetailAlokasiTerakhirFragment;

import java.util.HashMap;
import java.util.List;

public class ListAlokasiTerakhirAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    /**
     * Public so the owning screen can reach the rows; getCount and getView read it on every call.
     */
    public List<HashMap<String,Object>> list;

    public ListAlokasiTerakhirAdapter(Context context, List<HashMap<String,Object>> list) {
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

        // A recycled row is reused and only a missing one is inflated; every field is set again
        // below, so reused rows show the current record.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.activity_asset_alokasi_terakhir_fragment_list_item, null);
        }

        TextView txtNoAsset = view.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_no_asset);
        txtNoAsset.setText(list.get(position).get("NoAsset").toString());

        TextView txtJenisAsset = view.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_jenis_asset);
        txtJenisAsset.setText(list.get(position).get("Jenis").toString());

        TextView txtNoAlokasi = view.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_no_alokasi);
        txtNoAlokasi.setText(list.get(position).get("NoReferensi").toString());

        TextView txtTanggal = view.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_tanggal_alokasi);
        txtTanggal.setText(list.get(position).get("Tanggal").toString());

        TextView txtKaryawan = view.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_karyawan);
        txtKaryawan.setText(list.get(position).get("Karyawan").toString());

        TextView txtKeterangan = view.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list_item_txt_keterangan);
        txtKeterangan.setText(list.get(position).get("Keterangan").toString());

        ImageButton btnMenu = view.findViewById(R.id.activity_asset_alokasi_terakhir_fragment_list_item_btn_menu);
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
        inflater.inflate(R.menu.fragment_alokasi_terakhir_popup_menu_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.fragment_alokasi_terakhir_popup_menu_item_lihat:{
                        DetailAlokasiTerakhirFragment.showDialog((AssetActivity)context, list.get(position).get("NoAsset").toString(), list.get(position).get("NoReferensi").toString());
                        // The click is reported as not handled after the dialog is opened, the
                        // same as for any other item.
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
