/*
 * Shows a full-screen dialog where the user picks one row from a list, and hands the pick back
 * through a shared map and a callback. ShowDialog replaces any earlier dialog tagged "Lookup",
 * resets oMap and stores the callback. The layout is inflated in onCreateView and its widgets are
 * bound in onActivityCreated, so the public view fields stay null until then. Callers fill
 * listView and wire searchView from outside. A row click puts that row's map in oMap, while cancel
 * or the back arrow sets oMap to null; Close runs ActionSelected only for a pick, then dismisses
 * the dialog.
 */
package com.mibetec.itamsmobile.ofunction;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mibetec.itamsmobile.R;

import java.util.HashMap;

public class Lookup extends DialogFragment {
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public TextView textView;
    public ListView listView;
    public Button btnCancel= null;
    public SearchView searchView=null;

    public Activity mainAct=null;
    /**
     * Run by Close after a row is picked; the callback reads the picked row from oMap.
     */
    public Runnable ActionSelected=null;
    /**
     * Holds the picked row after a row click, and is null after cancel, which tells Close to skip
     * the callback.
     */
    public HashMap<String,Object> oMap;

    View fragment;

    public Lookup(){
        oMap=new HashMap<String,Object>();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are looked up here, not in onCreateView, because getView() returns the inflated
        // view only after onCreateView has returned.
        getSyncLayout();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.dialog_lookup,container,false);
        return fragment;
    }

    //region proses layout
    private void getSyncLayout() {
        toolbar =getView().findViewById(R.id.dialog_lookup_toolbar);
        progressBar= getView().findViewById(R.id.dialog_lookup_progress);
        textView=getView().findViewById(R.id.dialog_lookup_txt_view);
        listView = getView().findViewById(R.id.dialog_lookup_list) ;
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lsview_onItemClick(parent, view, position, id);
            }});
        btnCancel= (Button)getView().findViewById(R.id.dialog_lookup_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCancel_Click(view);
            }
        });
        searchView = (SearchView)getView().findViewById(R.id.dialog_lookup_search_view);
        searchView.setActivated(true);
        searchView.setQueryHint("Cari data");
        // Opens the search field and un-iconifies it, then drops its focus, so the field starts
        // open without holding input focus.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.clearFocus();

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow behaves like Cancel: there is no pick and no callback.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCancel_Click(view);
            }
        });
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }
    //endregion

    //region proses klik layout
    public void btnCancel_Click(View view){
        // A null map is the signal that stops Close from running ActionSelected.
        oMap=null;
        Close();
    }

    public void lsview_onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter on listView must return a HashMap<String,Object> for each position, or this
        // cast fails.
        oMap= (HashMap<String, Object>) parent.getItemAtPosition(position);
        Close();
    }
    //endregion

    //region proses form
    public static void ShowDialog(AppCompatActivity mainAct, Lookup lookup, Runnable runnable){
        FragmentTransaction ft = mainAct.getSupportFragmentManager().beginTransaction();
        // The earlier "Lookup" fragment is removed in the same transaction, so only one lookup
        // dialog is shown at a time.
        Fragment prev = mainAct.getSupportFragmentManager().findFragmentByTag("Lookup");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        lookup.mainAct=mainAct;
        lookup.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);

        // Each showing starts with a fresh empty map, so a callback never sees the previous
        // dialog's pick.
        lookup.oMap=new HashMap<String,Object>();
        lookup.ActionSelected=runnable;
        lookup.show(ft, "Lookup");
    }

    public void Close(){
        // Precondition: ActionSelected has been set, as ShowDialog does, before any row can be
        // clicked.
        if(oMap!=null){ActionSelected.run();}
        dismiss();
    }
    //endregion


}
