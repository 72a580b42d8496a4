/*
 * Shows bank branches and ATMs on a Google map and in a list, with buttons that filter by kind and
 * a toggle between the map and the list. Once location permission is held, the map is requested,
 * and onMapReady opens the database, starts LoadBranchesTask and installs the map listeners. The
 * task fetches a list date from the server. A plain thread then compares it with a stored
 * timestamp and either downloads both XML lists into the database or reads the stored rows,
 * filling allBranches. Each camera move draws the records near the map centre and adds them to
 * atmList or branchList, which the ATM and branch buttons redraw later. Tapping a marker's info
 * window copies the matching record into UserOptions fields and opens ATMBranchDetails.
 */
package com.veldavo.yildiz.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DeviceUtils;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.adapters.AtmBranchAdapter;
import com.veldavo.yildiz.database.BranchDao;
import com.veldavo.yildiz.model.Branch;
import com.veldavo.yildiz.model.BaseRecord;
import com.veldavo.yildiz.model.DetailRecord;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.network.AtmXmlParser;
import com.veldavo.yildiz.network.BranchXmlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own OnMapReadyCallback: getMapAsync is called with this, either from
 * requestLocationPermission or from the permission result.
 */
@SuppressWarnings({"ConstantConditions", "deprecation"})
public class ATMBranchActivity extends BaseActivity implements OnMapReadyCallback {

    private ImageView toggleIcon = null;
    private ListView listView = null;

    private boolean showingMap = true;

    private LinearLayout allButton, branchButton, atmButton, mapLayout, listLayout;

    // Both parsers and the DAO are created only in onMapReady, and only when the network is
    // available, so they stay null otherwise; the loader thread uses them only after that point.
    private AtmXmlParser atmXmlReader;
    private BranchXmlParser branchXmlReader;
    private BranchDao branchDatabase;

    // allBranches stays null until the loader thread fills it, and loadMarkersInView does nothing
    // while it is null. atmList and branchList start empty and grow only by appending in
    // loadMarkersInView the records they do not hold yet.
    List<BaseRecord> allBranches = null, atmList = new ArrayList<>(), branchList = new ArrayList<>();
    // Kept across loads: a server date that is null or fails to parse leaves the value from an
    // earlier load in place.
    Date updateDate = null;

    // Read from the preferences key updateTime at the start of each load. It is 0 when nothing was
    // stored, which makes the three-day check pass on the first run.
    private long lastUpdateTime;

    // Private preferences file; in this code it holds only the updateTime timestamp.
    private SharedPreferences prefs;

    // Set in onMapReady; all marker drawing and camera moves go through it.
    private GoogleMap map;

    // Set only when a permission result arrives. Until then each onResume reruns
    // requestLocationPermission, which requests the map again when permission is already held, and
    // onMapReady then repeats the whole load.
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atm_branch_activity);
        DefaultApplication.logScreenEvent(ATMBranchActivity.this, "Şube/ATM Bulucu", "Şube/ATM Bulucu");

        // placeFilter is the filter, counted as the records' type: 0 is all, 1 is ATMs, 2 is
        // branches. It starts at 0 to match the All button highlighted below.
        DefaultApplication.placeFilter = 0;
        UserOptions.placeTitle = getResources().getString(R.string.strAtmBranchAll);

        //back click
        LinearLayout back = findViewById(R.id.atm_brach_ll_onback);
        back.setOnClickListener(clickListener);

        //all click
        allButton = findViewById(R.id.atm_branch_ll_all);
        allButton.setOnClickListener(clickListener);

        //branch click
        branchButton = findViewById(R.id.atm_branch_ll_branch);
        branchButton.setOnClickListener(clickListener);

        allButton.setBackgroundResource(R.drawable.atm_lienar_hover);

        //atm click
        atmButton = findViewById(R.id.atm_branch_ll_atm);
        atmButton.setOnClickListener(clickListener);

        //detail click
        toggleIcon = findViewById(R.id.atm_branch_button_details);
        toggleIcon.setOnClickListener(clickListener);
        // The icon and the layout around it share the listener, so a tap on either one toggles
        // between the map and the list.
        LinearLayout button = findViewById(R.id.llAtmBranchDetails);
        button.setOnClickListener(clickListener);

        mapLayout = findViewById(R.id.atm_branch_ll_google_maps);
        listLayout = findViewById(R.id.atm_branch_ll_list_view);
        listView = findViewById(R.id.atm_branch_list_view);

        prefs = getSharedPreferences("BranchAtm", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionAsked) {
            requestLocationPermission();
        }
    }

    private void loadData() {
        // The empty String array arrives as params in doInBackground; fetchUpdateDate ignores it.
        new LoadBranchesTask().execute(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result of any kind, granted or denied, marks the permission as asked, so onResume
        // stops prompting. A denial leaves the map unrequested, so no data loads.
        permissionAsked = true;
        // 1001 is the request code used by both requests in requestLocationPermission.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, map can be displayed
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
        }
    }

    private void requestLocationPermission() {
        // There are three cases. If permission is held, the map is requested at once. If the
        // system asks for a rationale after an earlier denial, a dialog explains and its button
        // asks again. Otherwise the permission is requested directly.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (ContextCompat.checkSelfPermission(ATMBranchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mapFragment.getMapAsync(this);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Bilgi");
            alertDialog.setMessage("Harita servisini kullanabilmeniz için izninize ihtiyacımız var.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Tamam",
                new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int which) {

                        String[] PERMISSIONS_ACCESS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
                        // The answer comes back through onRequestPermissionsResult with code 1001.
                        // The activity's requestPermissions exists only from API 23, hence the
                        // TargetApi mark.
                        requestPermissions(PERMISSIONS_ACCESS_LOCATION, 1001);
                    }
                });
            alertDialog.show();
        } else {
            // Location permission has not been granted yet. Request it directly.
            String[] PERMISSIONS_ACCESS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

            // Below API 23 this branch neither asks for the permission nor requests the map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PERMISSIONS_ACCESS_LOCATION, 1001);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Without a network the database and parsers are never created and no load runs. setupMap
        // still installs the listeners, and loadMarkersInView then finds allBranches null and
        // draws nothing.
        if (AppActivity.isNetworkAvailable(this)) {
            initDatabase();
            initDataSources();
            loadData();
        } else {
            DialogHelper.showErrorDialog(this, getResources().getString(R.string.strErrorInternet));
        }
        setupMap();
    }

    private void setupMap() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // With GPS off, none of the map listeners below are installed. Yes opens the system
        // location settings, No closes the activity, and the dialog cannot be dismissed any other
        // way.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Hata");
            alert.setMessage("Devam edebilmek icin cihazınızın GPS özellini aktif hale getirmeniz gerekiyor. Devam etmek istiyor musunuz ?");

            alert.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                }
            });
            alert.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ATMBranchActivity.this.finish();
                }
            });
            alert.setCancelable(false);
            alert.create().show();
        } else {
            if (map != null) {

                // The my-location layer needs fine location granted, because the Maps API requires
                // it; the button setting below has no such check.
                if (ContextCompat.checkSelfPermission(ATMBranchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
                map.getUiSettings().setMyLocationButtonEnabled(true);

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent intent = new Intent(ATMBranchActivity.this, ATMBranchDetails.class);

                        // The marker title is the record name set when the marker was drawn, so
                        // the record is found again by comparing names across all loaded records.
                        String title = marker.getTitle();

                        try {

                            // The loop covers every record, so when several records share a name,
                            // the last one wins. An ATM match sets placeType 2, a branch match
                            // sets 1, and the shared fields are copied below for either kind.
                            for (int i = 0; i < allBranches.size(); i++) {
                                if (allBranches.get(i) instanceof DetailRecord) {
                                    if (title.equals(((DetailRecord) allBranches.get(i)).getName())) {

                                        // ATM records carry no phone, so the value left from an
                                        // earlier branch selection is cleared.
                                        UserOptions.placePhone = "";
                                        UserOptions.placeTitle = getResources().getString(R.string.strAtmBranchATM);
                                        UserOptions.placeType = 2;
                                    }

                                } else if (allBranches.get(i) instanceof Branch) {
                                    Branch detail = (Branch) allBranches.get(i);

                                    if (title.equals(detail.getName())) {
                                        UserOptions.placePhone = detail.getTel();
                                        UserOptions.placeTitle = getResources().getString(R.string.strAtmBranchBranch);
                                        UserOptions.placeType = 1;
                                    }
                                }

                                if (title.equals(allBranches.get(i).getName())) {

                                    // ATMBranchDetails reads the chosen record from these
                                    // UserOptions fields.
                                    UserOptions.placeAddress = allBranches.get(i).getDescription();
                                    UserOptions.placeBankCode = allBranches.get(i).getBankCode();
                                    UserOptions.placeCode = allBranches.get(i).getCode();
                                    UserOptions.placeName = allBranches.get(i).getName();
                                    UserOptions.placeCity = allBranches.get(i).getCity();
                                    UserOptions.placeRegion = allBranches.get(i).getRegion();
                                    UserOptions.placeLatitude = allBranches.get(i).getLatitude();
                                    UserOptions.placeLongitude = allBranches.get(i).getLongitude();
                                }
                            }

                        } catch (NullPointerException e) {
                            // allBranches is null until the loader thread fills it, and a marker
                            // without a title leaves title null. Either case is logged here, and
                            // ATMBranchDetails still opens with whatever UserOptions held before.
                            DefaultApplication.logException(e);
                        }

                        startActivity(intent);
                    }
                });

                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        moveCameraTo(location.getLatitude(), location.getLongitude());
                        // Removing the listener after the first fix means only that fix moves the
                        // camera, so later fixes do not pull the view back while the user pans.
                        map.setOnMyLocationChangeListener(null);
                    }
                });
            }

            // Every camera move adds the markers near the new centre.
            // DefaultApplication.placeFilter is passed as the type filter.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // Markers appear only through this listener or the All button, because the
                    // loader thread draws nothing. Records loaded after the last camera move show
                    // up at the next move.
                    loadMarkersInView(DefaultApplication.placeFilter);
                }
            });
        }
    }

    private String fetchServerUpdateDate() {
        URL url = null;
        try {
            url = new URL("https://wap.bank.example/wap/iphone/subeATMListUpdateDate.jsf");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // TLS setup for this connection is done by DeviceUtils before the request is sent.
            DeviceUtils.applyTlsSocketFactory(con, url);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-length", "0");

            int status = con.getResponseCode();

            DefaultApplication.logMessage("GET Response Code :: " + status);

            // Only status 200 returns a body. Any other status, or any exception such as a network
            // failure, returns null, which the loader treats as no server date.
            if (status == HttpURLConnection.HTTP_OK) {
                //read

                BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
                String inputLine;
                // Lines are joined without separators, so a one-line body comes back exactly as
                // read.
                final StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();
                DefaultApplication.logMessage(content.toString());
                return content.toString();
            } else {
                DefaultApplication.logMessage("GET request not worked");
            }
        } catch (Exception e) {
            DefaultApplication.logMessage("Exception :" + e);
        }
        return null;
    }

    // A raw AsyncTask. onPreExecute shows the dialog on the main thread, doInBackground fetches
    // the server date off it, and onPostExecute hands the string, or null, to onUpdateDateReceived
    // back on the main thread.
    class LoadBranchesTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchUpdateDate((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onUpdateDateReceived((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        protected String fetchUpdateDate(String... strings) {
            // The arguments are not used; the URL is fixed inside fetchServerUpdateDate.
            return fetchServerUpdateDate();
        }

        protected void onUpdateDateReceived(final String dateText) {
            super.onPostExecute(dateText);
            // Parsing the XML and the database work run on this separate thread, not the main one.
            // The thread ends by messaging handler, whose code runs on the main thread.
            Thread loaderThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (dateText != null) {
                        // The pattern holds no time, so a parsed date is midnight of that day in
                        // the device's default time zone. A ParseException leaves updateDate
                        // unchanged.
                        DateFormat df = new SimpleDateFormat("ddMMyyyy", new Locale("tr", "TR"));
                        try {
                            updateDate = df.parse(dateText);
                        } catch (ParseException e) {
                            //do nothing
                        }
                    }
                    lastUpdateTime = prefs.getLong("updateTime", 0);

                    if (updateDate == null) {

                        long time = Calendar.getInstance().getTimeInMillis();
                        // refresh from the web at most every three days
                        if (time - lastUpdateTime > 259200000) {
                            // 259200000 ms is 3 × 24 × 3600 × 1000, so the window is three days.
                            // The current time is saved before downloading, so a download that
                            // returns null still starts a new three-day window, during which the
                            // database is read.
                            SharedPreferences.Editor myEditor = prefs.edit();
                            myEditor.putLong("updateTime", time);
                            myEditor.apply();

                            // Branches come first and ATMs are appended after them. The list
                            // returned by parseBranches must therefore accept addAll. It is
                            // published only once whole, since the main thread reads it.
                            // A list that cannot be fetched (null) leaves the stored lists in use.
                            List<BaseRecord> records = branchXmlReader.parseBranches(), atms = atmXmlReader.parseAtms();
                            if (records == null || atms == null) {
                                allBranches = queryBranches(0);
                            } else {
                                records.addAll(atms);
                                allBranches = records;

                                //Read from web and write to database
                                branchDatabase.deleteByType(0);
                                branchDatabase.insertAll(allBranches);
                            }
                            // allBranches is never null here, because queryBranches always returns
                            // a new list.
                            DefaultApplication.logMessage("WEB : " + allBranches.size());
                        } else {

                            //Read from database
                            allBranches = queryBranches(0);

                            DefaultApplication.logMessage("DATABASE : " + allBranches.size());

                        }
                    } else if (updateDate.getTime() > lastUpdateTime) {
                        // A server date later than the stored time triggers a download, with no
                        // three-day wait. Example: stored time at noon on the 5th and server date
                        // the 6th gives midnight of the 6th, which is later, so the lists
                        // download. A server date of the 5th gives midnight of the 5th, which is
                        // earlier, so the database is read.
                        SharedPreferences.Editor myEditor = prefs.edit();
                        myEditor.putLong("updateTime", Calendar.getInstance().getTimeInMillis());
                        myEditor.apply();

                        // Same download, merge, fallback and store steps as the no-date path
                        // above.
                        List<BaseRecord> records = branchXmlReader.parseBranches(), atms = atmXmlReader.parseAtms();
                        if (records == null || atms == null) {
                            allBranches = queryBranches(0);
                        } else {
                            records.addAll(atms);
                            allBranches = records;

                            //Read from web and write to database
                            branchDatabase.deleteByType(0);
                            branchDatabase.insertAll(allBranches);
                        }
                        DefaultApplication.logMessage("WEB : " + allBranches.size());
                    } else {
                        // The server date is not newer than the stored time, so the stored rows
                        // are used.
                        allBranches = queryBranches(0);
                        DefaultApplication.logMessage("DATABASE : " + allBranches.size());
                    }

                    // The message only hides the dialog. Markers for the new allBranches appear at
                    // the next camera move or filter tap.
                    handler.sendEmptyMessage(0);
                }
            });
            loaderThread.start();
            // This runs on the main thread right after the thread starts, so the dialog closes
            // while loading goes on. The handler message hides it again when loading ends, which
            // does nothing if it is already gone.
            hideProgress();
        }
    }

    // Built while the activity is constructed on the main thread, so the no-argument Handler binds
    // to that thread's looper and handleMessage runs there.
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideProgress();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.atm_brach_ll_onback:
                    ATMBranchActivity.this.onBackPressed();
                    break;

                case R.id.atm_branch_button_details:
                case R.id.llAtmBranchDetails:
                    // showingMap is true while the map is visible. Each tap flips it and swaps
                    // which layout is shown.
                    if (!showingMap) {
                        showingMap = true;
                        toggleIcon.setBackgroundResource(R.drawable.icon_list);

                        listLayout.setVisibility(View.GONE);
                        mapLayout.setVisibility(View.VISIBLE);
                    } else {
                        showingMap = false;
                        toggleIcon.setBackgroundResource(R.drawable.icon_map);

                        mapLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.atm_branch_ll_all:
                    UserOptions.placeTitle = getResources().getString(R.string.strAtmBranchAll);
                    // Unlike the ATM and branch filters, All draws from allBranches near the
                    // current centre, not from the collected lists, and it adds markers without
                    // clearing the map.
                    DefaultApplication.placeFilter = 0;
                    showProgress();
                    allButton.setBackgroundResource(R.drawable.atm_lienar_hover);
                    branchButton.setBackgroundResource(R.drawable.atm_linear);
                    atmButton.setBackgroundResource(R.drawable.atm_linear);
                    try {
                        // The click arrives on the main thread, so runOnUiThread runs this block
                        // at once, before the break.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMarkersInView(DefaultApplication.placeFilter);
                                hideProgress();
                            }
                        });
                    } catch (NullPointerException e) {
                        DefaultApplication.logException(e);
                    }
                    break;

                case R.id.atm_branch_ll_branch:
                    UserOptions.placeTitle = getResources().getString(R.string.strAtmBranchBranch);
                    DefaultApplication.placeFilter = 2;
                    allButton.setBackgroundResource(R.drawable.atm_linear);
                    branchButton.setBackgroundResource(R.drawable.atm_lienar_hover);
                    atmButton.setBackgroundResource(R.drawable.atm_linear);
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress();
                                // Redraws every branch gathered in earlier views, wherever it is,
                                // not only those near the centre; showBranchMarkers hides the
                                // dialog when it finishes.
                                showBranchMarkers();

                            }
                        });
                    } catch (NullPointerException e) {
                        DefaultApplication.logException(e);
                    }
                    break;
                case R.id.atm_branch_ll_atm:
                    DefaultApplication.placeFilter = 1;
                    UserOptions.placeTitle = getResources().getString(R.string.strAtmBranchATM);
                    showProgress();
                    allButton.setBackgroundResource(R.drawable.atm_linear);
                    branchButton.setBackgroundResource(R.drawable.atm_linear);
                    atmButton.setBackgroundResource(R.drawable.atm_lienar_hover);
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // showAtmMarkers hides the dialog shown above once drawing ends.
                                showAtmMarkers();
                            }
                        });
                    } catch (NullPointerException e) {
                        DefaultApplication.logException(e);
                    }
                    break;
            }
        }
    };

    private void initDatabase() {
        // Called only when the network is available. An SQLException here is only logged, and
        // loading goes on with the same DAO object.
        branchDatabase = new BranchDao(this);

        try {
            branchDatabase.open();
        } catch (SQLException ex) {
            DefaultApplication.logException(ex);
        }
    }

    private void initDataSources() {
        // Each parser is bound to one list URL. parseAtms and parseBranches are called later from
        // the loader thread.
        atmXmlReader = new AtmXmlParser("https://www.bank.example/xml/ATMListNew.xml");
        branchXmlReader = new BranchXmlParser("https://www.bank.example/xml/BankSubeListesiNew.xml");
    }

    // Clears the map and draws every ATM that earlier camera moves collected in atmList, then
    // shows the same list in the list view.
    public void showAtmMarkers() {
        map.clear();
        try {
            for (int i = 0; i < atmList.size(); i++) {
                BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_atm);

                if (atmList.get(i) instanceof DetailRecord) {
                    iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_atm);
                }

                // Anchor (0, 1) puts the icon's bottom-left corner on the position. The title is
                // the record name that the info-window handler searches for.
                map.addMarker(new MarkerOptions()
                    .icon(iconDescriptor)
                    .anchor(0.0f, 1.0f)
                    .position(new LatLng(atmList.get(i).getLatitude(), atmList.get(i).getLongitude()))
                    .title(atmList.get(i).getName())
                    .snippet(atmList.get(i).getDescription()));
            }
            listView.setAdapter(new AtmBranchAdapter(getApplicationContext(), atmList));
            hideProgress();

        } catch (NullPointerException e) {
            DefaultApplication.logException(e);
        }
    }

    private void loadMarkersInView(int type) {
        //Load required markers
        if (allBranches != null) {
            // The box spans ±0.05 degrees around the camera centre, with strict bounds. Example: a
            // centre of 41.00, 29.00 keeps records with latitude between 40.95 and 41.05 and
            // longitude between 28.95 and 29.05; a record at exactly 41.05 is left out.
            LatLng latLng = map.getCameraPosition().target;
            Double latTop = latLng.latitude + 0.05;
            Double lonLeft = latLng.longitude - 0.05;
            Double latBottom = latLng.latitude - 0.05;
            Double lonRight = latLng.longitude + 0.05;

            List<BaseRecord> makersInVisibleScreen = new ArrayList<>();
            for (BaseRecord brRecord : allBranches) {
                if (lonLeft < brRecord.getLongitude() && brRecord.getLongitude() < lonRight) {
                    if (latBottom < brRecord.getLatitude() && brRecord.getLatitude() < latTop) {
                        // 0 means no filter. Any other value is compared with the record's type,
                        // which for database rows holds the "type" column.
                        if (type == 0) {
                            makersInVisibleScreen.add(brRecord);
                        } else {
                            if (brRecord.getType() == type) {
                                makersInVisibleScreen.add(brRecord);
                            }
                        }
                    }
                }
            }
            try {
                // The map is not cleared here, so markers from earlier views stay, and a record
                // that falls in view again gets another marker. atmList and branchList check
                // contains first, so each holds a record once, as judged by equals.
                for (int i = 0; i < makersInVisibleScreen.size(); i++) {
                    BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_atm);

                    if (makersInVisibleScreen.get(i) instanceof DetailRecord) {
                        iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_atm);
                        if (!atmList.contains(makersInVisibleScreen.get(i)))
                            atmList.add((DetailRecord) makersInVisibleScreen.get(i));
                    } else if (makersInVisibleScreen.get(i) instanceof Branch) {
                        iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_sube);
                        if (!branchList.contains(makersInVisibleScreen.get(i)))
                            branchList.add((Branch) makersInVisibleScreen.get(i));
                    }

                    map.addMarker(new MarkerOptions()
                        .icon(iconDescriptor)
                        .anchor(0.0f, 1.0f)
                        .position(new LatLng(makersInVisibleScreen.get(i).getLatitude(), makersInVisibleScreen.get(i).getLongitude()))
                        .title(makersInVisibleScreen.get(i).getName())
                        .snippet(makersInVisibleScreen.get(i).getDescription()));
                }
                // The list shows only this view's records, while the map keeps every marker drawn
                // so far.
                listView.setAdapter(new AtmBranchAdapter(getApplicationContext(), makersInVisibleScreen));
            } catch (NullPointerException e) {
                DefaultApplication.logException(e);
            }
        }
    }

    private void moveCameraTo(double latitude, double longitude) {
        // Zoom 13 with a 2000 ms animation and no completion callback. The move fires the camera
        // listener, which loads markers around the new centre.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
            new LatLng(latitude, longitude), 13), 2000, null);
    }

    public void showBranchMarkers() {
        // Works like showAtmMarkers, using branchList and the branch pin.
        map.clear();
        try {
            for (int i = 0; i < branchList.size(); i++) {
                BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_sube);

                if (branchList.get(i) instanceof Branch) {
                    iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_sube);
                }

                map.addMarker(new MarkerOptions()
                    .icon(iconDescriptor)
                    .anchor(0.0f, 1.0f)
                    .position(new LatLng(branchList.get(i).getLatitude(), branchList.get(i).getLongitude()))
                    .title(branchList.get(i).getName())
                    .snippet(branchList.get(i).getDescription()));
            }
            listView.setAdapter(new AtmBranchAdapter(getApplicationContext(), branchList));
            hideProgress();

        } catch (NullPointerException e) {
            DefaultApplication.logException(e);
        }
    }

    public void showProgress() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // A dialog is created only when none is showing, so repeated calls do not
                        // stack dialogs. Creating and showing it inside runOnUiThread lets any
                        // thread call this method.
                        if (progressDialog == null) {
                            progressDialog = DialogHelper.createProgressDialog(ATMBranchActivity.this, R.string.strPleaseWait, R.string.Null);
                            progressDialog.show();
                        }
                    } catch (Exception e) {
                        DefaultApplication.logException(e);
                    }
                }
            });
        } catch (NullPointerException e) {
            DefaultApplication.logException(e);
        }
    }

    // This dismisses the dialog and clears progressDialog, so the next showProgress shows it again.
    public void hideProgress() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        } catch (NullPointerException e) {
            DefaultApplication.logException(e);
        }
    }

    // Shared by showProgress and hideProgress. In this code it is read and written only inside
    // their runOnUiThread blocks.
    public ProgressDialog progressDialog;

    private List<BaseRecord> queryBranches(int type) {
        List<BaseRecord> branchList = new ArrayList<>();

        Cursor cursor = branchDatabase.queryByType(type);

        // An empty result makes moveToFirst false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                BaseRecord brRecord = null;

                int branchType = getIntColumn(cursor, "type");

                // Rows of type 1 become DetailRecord, filled from semt, kurlar (split on commas
                // into tags) and plus. Rows of type 2 become Branch with their own columns. The
                // columns common to both kinds are set after this choice.
                if (branchType == 1) {
                    brRecord = new DetailRecord();
                    ((DetailRecord) brRecord).setNeighbourhood(getStringColumn(cursor, "semt"));
                    ((DetailRecord) brRecord).setTags(getStringColumn(cursor, "kurlar").split(","));
                    ((DetailRecord) brRecord).setSubtitle(getStringColumn(cursor, "plus"));
                } else if (branchType == 2) {
                    brRecord = new Branch();
                    ((Branch) brRecord).setDistrict(getStringColumn(cursor, "ilce"));
                    ((Branch) brRecord).setKod(getIntColumn(cursor, "kod"));
                    ((Branch) brRecord).setTel(getStringColumn(cursor, "tel"));
                    ((Branch) brRecord).setFax(getStringColumn(cursor, "fax"));
                    ((Branch) brRecord).setHs(getStringColumn(cursor, "hs"));
                    ((Branch) brRecord).setSubeGrpKod(getStringColumn(cursor, "sube_grpkod"));
                }

                brRecord.setDescription(getStringColumn(cursor, "address"));
                brRecord.setBankCode(getIntColumn(cursor, "bnkkod"));
                brRecord.setCode(getStringColumn(cursor, "code"));
                // ycoor is latitude and xcoor is longitude. Markers are built as LatLng(latitude,
                // longitude), so the two must not be swapped.
                brRecord.setLatitude(getDoubleColumn(cursor, "ycoor"));
                brRecord.setLongitude(getDoubleColumn(cursor, "xcoor"));
                brRecord.setName(getStringColumn(cursor, "name"));
                brRecord.setCity(getStringColumn(cursor, "il"));
                brRecord.setRegion(getIntColumn(cursor, "bolge"));
                // The record's type repeats the row type, which is what the type filter in
                // loadMarkersInView compares against.
                brRecord.setType(getIntColumn(cursor, "type"));
                branchList.add(brRecord);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row is read. The list is new on each call, so the
        // loader thread can publish it as allBranches directly.
        cursor.close();
        return branchList;
    }

    private int getIntColumn(Cursor cursor, String columnName) {
        // Cursor.getColumnIndex returns -1 when the query's result has no column of that name.
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getInt(columnIndex);
    }

    private String getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    private double getDoubleColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getDouble(columnIndex);
    }
}
