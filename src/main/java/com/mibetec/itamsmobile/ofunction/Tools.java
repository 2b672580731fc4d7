/*
 * Static helpers shared by the app's screens: toasts and info dialogs, bitmap and Base64
 * conversion, number and date formatting, durations, spinner mappings, device and version info,
 * JSON access, hashing and tab headers. The JSON getters print and swallow JSONException and hand
 * back "" or null, so callers must check what they get. The date helpers format and parse in GMT,
 * which pairs with getCurrentDate shifting the current instant by the device's raw zone offset.
 * showLookup ties Lookup, VolleyManager and LookupSingleItemAdapter together: it opens the dialog,
 * fetches rows from a URL, and fills, filters or empties the list when the reply arrives.
 */
package com.mibetec.itamsmobile.ofunction;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import com.mibetec.itamsmobile.R;
import com.mibetec.itamsmobile.dataadapter.LookupSingleItemAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    public static void ShowMessage(Context mctx, String msg){
        Toast toast=Toast.makeText(mctx,msg, Toast.LENGTH_SHORT);
        toast.show();
    }
    public static void ShowMessage(Context mctx, String msg,int duration){
        Toast toast=Toast.makeText(mctx,msg, duration);
        toast.show();
    }

    //region photo
    public static byte[] convertBitmapToByteArray(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value of 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public static Bitmap convertByteArrayToBitmap(byte[] byteArray){
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    public static String convertBitmapToString(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 is still lossy; Base64.DEFAULT breaks the text into lines, and
        // convertStringToBitmap decodes with the same flag.
        bm.compress(Bitmap.CompressFormat.JPEG, 100 ,baos);
        byte[] byteArr = baos.toByteArray();
        String blob = Base64.encodeToString(byteArr, Base64.DEFAULT);
        return blob;
    }

    public static Bitmap convertStringToBitmap(String blob){
        byte[] decodedString = Base64.decode(blob, Base64.DEFAULT);
        // BitmapFactory returns null when the decoded bytes are not an image.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }
    //endregion

    //region decimal format
    public static String thousandSeparator(double value){
        // "#,###" groups digits by three with the default locale's separator and shows no
        // fraction; 1234567 gives "1,234,567" under an English locale.
        String pattern="#,###";
        return thousandSeparator(value,pattern);
    }
    public static String thousandSeparator(double value,String pattern){
        // The pattern has no fraction digits, so values are rounded half-even: 1234.5 gives
        // "1,234" and 1235.5 gives "1,236".
        DecimalFormat dec=new DecimalFormat(pattern);
        return dec.format(value);
    }

    public static String thousandSeparator(long value){
        String pattern="#,###";
        return thousandSeparator(value,pattern);
    }
    public static String thousandSeparator(long value,String pattern){
        DecimalFormat dec=new DecimalFormat(pattern);
        return dec.format(value);
    }

    public static String thousandSeparator(Integer value){
        String pattern="#,###";
        return thousandSeparator(value,pattern);
    }
    public static String thousandSeparator(Integer value,String pattern){
        DecimalFormat dec=new DecimalFormat(pattern);
        return dec.format(value);
    }
    //endregion

    //region date
    public static Date getCurrentDate(){
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date gmtTime = c.getTime();
        // The GMT calendar still yields the current instant; adding the default zone's raw offset,
        // without daylight saving, shifts it so that formatting in GMT shows local wall-clock
        // time. With a UTC+7 zone the offset is 25,200,000 ms, so 05:00 GMT reads back as 12:00.
        long timezone=Calendar.getInstance().getTimeZone().getRawOffset();
        long timeInLocalIndonesia = gmtTime.getTime()+timezone;
        Date localTime=new Date(timeInLocalIndonesia);
        return localTime;
    }

    public static Integer getCurrentYear(){
        Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }
    public static String dateToString(Date date, String format){
        SimpleDateFormat sdFormat= new SimpleDateFormat(format);
        // Formats in GMT, so a Date from getCurrentDate, already shifted by the local offset,
        // prints as local time.
        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdFormat.format(date);
    }

    public static String dateToStringIndonesia(Date date, String pattern){
        Locale locale=new Locale("in","ID");
        // Uses the "in","ID" locale for month and day names and the device's default time zone,
        // not GMT.
        SimpleDateFormat sdFormat= new SimpleDateFormat(pattern,locale);
        return sdFormat.format(date);
    }

    public static Date dateFromString(String date, String formatt){
        SimpleDateFormat sdFormat= new SimpleDateFormat(formatt);
        // Parses as GMT, the inverse of dateToString; unparseable text is printed and null is
        // returned.
        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d=null;
        try {
            d = sdFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String dateToJSONFormat(Date date){
        // Round-trips with dateFromJSONFormat because both use this space-separated pattern and
        // GMT; ModelConverter's Date reader expects a 'T' between date and time instead.
        return dateToString(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date dateFromJSONFormat(String date){
        return dateFromString(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getIMEI(Context context){
        String result="";
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without the phone-state permission the device id can't be read: the result stays
            // empty.
            result="";
        }
        else{
            result=telephonyManager.getDeviceId();
        }
        return result;

    }
    //endregion

    //region device
    public static String getSerialNumber(){
        return Build.SERIAL;
    }

    @SuppressLint("HardwareIds")
    public static String getProductName(){
        return Build.BRAND + " - " + Build.MODEL;
    }
    @SuppressLint("HardwareIds")
    public static String getAndroidVersion(){
        return Build.VERSION.RELEASE;
    }
    //endregion

    //region Duration
    public static class Duration{
        public int Days;
        public int Hours;
        public int Minutes;
        public int Seconds;
    }

    public static Duration getDuration(Date dateMin,Date dateMax){
        // The order of the two dates does not matter, because a negative difference is recomputed
        // the other way round; the result is the absolute gap, truncated to whole seconds.
        long durationInSecond=(dateMax.getTime()-dateMin.getTime())/1000;
        if(durationInSecond<0){
            durationInSecond=(dateMin.getTime()-dateMax.getTime())/1000;
        }
        Duration d= new Duration();
        // Whole days are taken off first, then hours, minutes and seconds from what remains; e.g.
        // 90061 s gives 1 day, 1 hour, 1 minute and 1 second.
        d.Days=(int)durationInSecond/(86400);
        durationInSecond=durationInSecond-(d.Days*86400);
        d.Hours=(int)durationInSecond/3600;
        durationInSecond=durationInSecond-(d.Hours*3600);
        d.Minutes=(int)durationInSecond/60;
        durationInSecond=durationInSecond-(d.Minutes*60);
        d.Seconds=(int)durationInSecond;

        return d;
    }

    /**
     * Each unit above zero is added with its word, separated by single spaces, and zero units are
     * skipped: 90061 s reads "1 hari 1 jam 1 menit 1 detik", and a zero duration gives "".
     */
    public static String durationToText(Duration duration){
        String result="";
        if(duration.Days>0){
            result=Integer.toString(duration.Days)+" hari";
        }
        if(duration.Hours>0){
            if(result.length()>0){result+=" ";}
            result+=Integer.toString(duration.Hours)+" jam";
        }
        if(duration.Minutes>0){
            if(result.length()>0){result+=" ";}
            result+=Integer.toString(duration.Minutes)+" menit";
        }
        if(duration.Seconds>0){
            if(result.length()>0){result+=" ";}
            result+=Integer.toString(duration.Seconds)+" detik";
        }
        return result;
    }
    //endregion

    //region combobox

    public static HashMap<Integer,String> spinnerMap(List<String> Items){
        // Keys are list positions 0..size-1, matching a spinner's selected index.
        HashMap<Integer,String> map=new HashMap<Integer, String>();
        for(int i=0;i<Items.size();i++){
            map.put(i,Items.get(i));
        }
        return map;
    }

    /**
     * Maps each item to its position, the reverse of spinnerMap. It relies on map's keys being
     * exactly 0..size-1, as spinnerMap builds them, and for a repeated item the later position
     * wins.
     */
    public static HashMap<String,Integer> spinnerMapInvers(List<String> Items,HashMap<Integer,String> map){
        HashMap<String,Integer> mapInvers=new HashMap<String, Integer>();
        for(int i=0;i<map.keySet().size();i++){
            mapInvers.put(map.get(i),i);
        }
        return mapInvers;
    }

    public static ArrayAdapter<String> spinnerAdapter(Context mCtx,List<String> items) {
        ArrayAdapter<String> result;
        result=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, items);
        result.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return result;
    }

    public static String convertHourToTime(String StringDate){
        String result=StringDate;

        // Only the first two characters are read as the hour, so the text must start with two
        // digits: "09:30" gives "09:30 Pagi", "14:00" gives "14:00 Siang", "17:59" gives "17:59
        // Sore" and "20:15" gives "20:15 Malam". An hour of 24 or more leaves the text unchanged.
        if(Integer.parseInt(StringDate.substring(0,2)) < 10){
            result= StringDate+" "+"Pagi";
        }else if(Integer.parseInt(StringDate.substring(0,2)) < 15){
            result= StringDate+" "+"Siang";
        }else if(Integer.parseInt(StringDate.substring(0,2)) < 18){
            result= StringDate+" "+"Sore";
        }else if(Integer.parseInt(StringDate.substring(0,2)) < 24){
            result= StringDate+" "+"Malam";
        }
        return result;
    }
    //endregion

    //region version
    public static String getVersionName(Context context) {
        PackageInfo versionInfo = null;
        try {
            versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionInfo.versionName;
    }

    public static Integer getVersionCode(Context context) {
        PackageInfo versionInfo = null;
        try {
            versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionInfo.versionCode;
    }
    //endregion

    //region json
    public static boolean checkIfSuccess(JSONObject json){
        boolean result=false;
        try {
            // getString turns a boolean true into "true", and parseBoolean ignores case, so both
            // true and "TRUE" count; a missing key or any other value gives false.
            result= Boolean.parseBoolean(json.getString("success"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getStringFromJSON(JSONObject json,String key){
        String result="";
        try {
            result= json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject getJSONObjectFromJSON(JSONObject json,String key){
        JSONObject result=null;
        try {
            result= json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null is also returned when the index is out of range or the element is not an object.
     */
    public static JSONObject getJSONObjectFromArray(JSONArray json,int key){
        JSONObject result=null;
        try {
            result= json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONArray getJSONArrayFromObject(JSONObject json,String key){
        JSONArray result=null;
        try {
            result= json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    //endregion

    //region hashing
    /**
     * hashing string dengan jenis SHA256
     * @param base
     * @return hasil hashing dalam hex
     */
    public static String hashingToSHA256(String base) {
        StringBuffer hexString=new StringBuffer();
        MessageDigest digest=null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The input is encoded as UTF-8 before hashing, so the same text gives the same hash on
        // any device.
        byte[] hash = digest.digest(base.getBytes(Charset.forName("UTF-8")));

        for (int i = 0; i < hash.length; i++) {
            // Adding 0x100 makes every byte yield three hex digits, and substring(1) drops the
            // leading 1: byte 0x0A gives 266, then "10a", then "0a". The result is 64 lowercase
            // hex characters.
            String hex = Integer.toString((0xff & hash[i])+0x100,16).substring(1);
            hexString.append(hex);
        }

        return hexString.toString();
    }
    //endregion

    //region etc
    public static boolean isNullOrEmpty(EditText editText){
        // True for a null field, empty text, or text made only of spaces.
        return  (editText == null) || (editText.length() == 0) || (editText.getText().toString().trim().equals(""));
    }

    public static void requestFocus(Activity mainact, View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            mainact.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static boolean HasLollipop(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    private static String hourToString(int hour){
        String result=Integer.toString(hour);
        // Pads hours below ten with a zero: 7 gives "07" and 12 gives "12".
        if(hour<10){
            result="0"+result;
        }
        return result;
    }

    public static String getCurrentTimeToString(){
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Uses the device's default time zone, not the GMT that dateToString uses.
        return simpleDateFormat.format(calendar.getTime());
    }

    public static List<HashMap<String,Object>> jsonArrayToListHashMap(JSONArray jArray){
        List<HashMap<String,Object>> result;

        // The anonymous TypeToken subclass keeps the generic list type that Java would otherwise
        // erase, so Gson builds HashMaps; number values come back as Long or Double under
        // getGson's policy.
        Type listType=new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType();
        result= ModelConverter.JsonToModel(jArray,listType);
        return result;
    }

    public static HashMap<String,Object> jsonObjectToHashMap(JSONObject jObject){
        Type type=new TypeToken<HashMap<String,Object>>(){}.getType();
        return ModelConverter.JsonToModel(jObject,type);
    }

    public static String getMd5Hash(String pass) {
        String hashResult="";
        MessageDigest digest= null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, unlike the explicit UTF-8 in
            // hashingToSHA256.
            digest.update(pass.getBytes());

            byte messagedDigest[] = digest.digest();

            // Create Hex String
            StringBuilder sb=new StringBuilder();
            for (byte b : messagedDigest) {
                String hexs = Integer.toHexString(b & 0xFF);
                // Pads one-digit values such as "f" to "0f", giving 32 hex characters; "" is
                // returned if MD5 is unavailable.
                while (hexs.length() < 2) {
                    hexs = "0" + hexs;
                }
                sb.append(hexs);
            }

            hashResult=sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashResult;
    }

    public static void showInfoDialog(final Activity context, String message, final boolean closeActivity){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        // Not cancelable, so back presses and outside taps leave it open; only the close button
        // dismisses it, and in this variant it may also finish the activity.
        dialog.setCancelable(false);
        TextView textView=(TextView)dialog.findViewById(R.id.dialog_info_txt_content);
        Button btnClose=(Button)dialog.findViewById(R.id.dialog_info_btn_close);
        textView.setText(message);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(closeActivity){
                    context.finish();
                }
            }
        });
        dialog.show();
        // The window is sized to full width and content height after show().
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void showInfoDialog(Context context,String message, final Runnable runnable){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(false);
        TextView textView=(TextView)dialog.findViewById(R.id.dialog_info_txt_content);
        Button btnClose=(Button)dialog.findViewById(R.id.dialog_info_btn_close);
        textView.setText(message);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The runnable runs only after the dialog has been dismissed.
                runnable.run();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void setActionBar(ActionBar actionBar){
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void setTabView(Context mContext, TabLayout tabLayout,ViewPagerManager viewPagerManager,String[] tabs){
        // Tabs come from the pager, so tabs must hold at least getTabCount() titles; each tab gets
        // a tab_header view with its title and a counter that starts at "0".
        tabLayout.setupWithViewPager(viewPagerManager);
        tabLayout.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.colorPrimary)));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = LayoutInflater.from(mContext).inflate(R.layout.tab_header, null);
            TextView titleTab = (TextView) tabView.findViewById(R.id.tab_header_txt_judul);
            titleTab.setText(tabs[i]);
            TextView counterTab=(TextView)tabView.findViewById(R.id.tab_header_txt_counter);
            counterTab.setText("0");
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    public static void showLookup(final AppCompatActivity mainAct, final Lookup oLookup, final Runnable runnable, String title, final String Nama, String url){
        // The dialog opens before the request. Its views are bound in Lookup.onActivityCreated,
        // and the reply handlers below use them.
        Lookup.ShowDialog(mainAct, oLookup, runnable);
        VolleyManager volleyManager= VolleyManager.getInstance(mainAct);
        volleyManager.executeGetRequest(url);
        volleyManager.setOnRequestListener(new VolleyManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                // The reply object is read for a "Title" string and a "List" array of row objects.
                oLookup.toolbar.setTitle(Tools.getStringFromJSON(result,"Title"));
                List<HashMap<String,Object>> MapArray=Tools.jsonArrayToListHashMap(Tools.getJSONArrayFromObject(result,"List"));
                // When there are rows, the adapter fills the list, which replaces the progress bar
                // and message, and every change to the search text is passed to adapter.Filter.
                if(MapArray.size()>0){
                    final LookupSingleItemAdapter adapter= new LookupSingleItemAdapter(Nama,MapArray,oLookup,mainAct);
                    oLookup.listView.setAdapter( adapter);
                    oLookup.progressBar.setVisibility(View.GONE);
                    oLookup.textView.setVisibility(View.GONE);
                    oLookup.listView.setVisibility(View.VISIBLE);
                    oLookup.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            adapter.Filter(newText);
                            return false;
                        }
                    });
                }else{
                    // An empty list hides the progress bar and the list and shows textView
                    // instead.
                    oLookup.progressBar.setVisibility(View.GONE);
                    oLookup.listView.setVisibility(View.GONE);
                    oLookup.textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestSuccess(JSONArray result) {

            }

            @Override
            public void onRequestFail(Error error) {
                // A failed request shows the same textView as an empty list does.
                oLookup.progressBar.setVisibility(View.GONE);
                oLookup.listView.setVisibility(View.GONE);
                oLookup.textView.setVisibility(View.VISIBLE);
            }
        });
    }
    //endregion
}
