/*
 * Shows a list of Pokemon records fetched from a server and kept in the shared AppState.pokemons
 * list, which the adapter renders. onCreate reads a key string from a native method, wires up the
 * drawer, ad banner and RecyclerView, then registers callbacks on AppState.serverClient and starts
 * the first fetch. Each successful fetch decrypts the response with the part of that key before
 * the first comma, merges the JSON records into the list by creation time, removes rows missing
 * from the response, and sorts again. Tapping a row's height control asks for that position's
 * elevation, and the HTML reply is parsed back into the same position. Long presses start a
 * multi-select action mode, and back closes the drawer, returns to the first drawer item, or exits
 * on a second press.
 */
package de.evrania.pokexperience;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.evrania.pokexperience.adapter.PokemonAdapter;
import de.evrania.pokexperience.app.AppState;
import de.evrania.pokexperience.callback.IndexedCallback;
import de.evrania.pokexperience.callback.LoadCallback;
import de.evrania.pokexperience.model.Pokemon;
import de.evrania.pokexperience.util.NamesLoader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PokemonAdapter.PokemonViewHolder.ItemClickListener {

    /**
     * Comma-separated value set from the native call in onCreate: the text before the first comma
     * is the Blowfish key for responses, and the text after it feeds the Authorization header
     * built in ServerClient. It is static so ServerClient can read it without a reference to this
     * activity.
     */
    private static String key;

    /**
     * Most recently created instance; the server callbacks use it as the Context for the progress
     * dialog, the name lookup and the elevation toast.
     */
    private static Activity activity;

    public PokemonAdapter adapter;

    private NavigationView navigationView;
    /**
     * While this is above 0, back selects drawer item 0 instead of starting the exit confirmation.
     */
    private int navigationIndex;

    /**
     * Non-null only while the selection mode is running; SelectionCallback.onDestroyActionMode
     * sets it back to null.
     */
    private ActionMode actionMode;

    private RecyclerView recyclerView;
    public TextView emptyView;
    private Handler handler = new Handler();
    /**
     * Posted 2 seconds after a first back press, so a second press only exits inside that window.
     */
    private Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };
    private boolean backPressedOnce = false;
    private SelectionCallback actionModeCallback = new SelectionCallback();
    private SwipeRefreshLayout refreshLayout;

    private ProgressDialog progressDialog;


    /**
     * Implemented in the native library loaded below; its result becomes key.
     */
    public native String string();

    static {
        // The library has to be loaded before string() is first called in onCreate, or the native
        // call cannot be resolved.
        System.loadLibrary("hidingutil");
        key = "";
    }

    public static String getKey() {
        return key;
    }

    /**
     * Base64-decodes the secret, decrypts it with Blowfish using the bytes of the key text before
     * the first comma, and builds a String from the plain bytes with the platform default charset.
     * Cipher.getInstance with only the algorithm name uses the provider's default mode and
     * padding, so the server has to encrypt the same way.
     */
    private String decrypt(String secret) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = getKey().split(",")[0].getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] d = cipher.doFinal(Base64.decode(secret, Base64.DEFAULT));
        return new String(d);

    }

    /**
     * Toggles one row and keeps the mode in step. When the last selection is removed, the mode
     * finishes, which clears the adapter through onDestroyActionMode. Otherwise the count becomes
     * the title. Callers must make sure actionMode is non-null.
     */
    private void updateSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Sorts the shared list in place by menu index: 0 is name A to Z ignoring case, 1 to 3 are IV,
     * CP and level highest first, and 4 is time. Any other index returns before the adapter is
     * notified.
     */
    public void sortItems(int index) {
        if (index == 0) {
            Collections.sort(AppState.pokemons, new Comparator<Pokemon>() {
                @Override
                public int compare(Pokemon o1, Pokemon o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        } else if (index == 1) {
            Collections.sort(AppState.pokemons, new Comparator<Pokemon>() {
                @Override
                public int compare(Pokemon o1, Pokemon o2) {
                    // Subtracting o1 from o2 puts larger values first; for example, IV 90 against
                    // 40 gives -50, so the 90 row comes first.
                    return o2.getIv() - o1.getIv();
                }
            });
        } else if (index == 2) {
            Collections.sort(AppState.pokemons, new Comparator<Pokemon>() {
                @Override
                public int compare(Pokemon o1, Pokemon o2) {
                    return o2.getCp() - o1.getCp();
                }
            });
        } else if (index == 3) {
            Collections.sort(AppState.pokemons, new Comparator<Pokemon>() {
                @Override
                public int compare(Pokemon o1, Pokemon o2) {
                    return o2.getLevel() - o1.getLevel();
                }
            });
        } else if (index == 4) {
            Collections.sort(AppState.pokemons, new Comparator<Pokemon>() {
                @Override
                public int compare(Pokemon o1, Pokemon o2) {
                    // Compares the timestamps as decimal text in reverse order. For values with
                    // the same number of digits, this puts the newest first.
                    return String.valueOf(o2.getCreatedAt()).compareTo(String.valueOf(o1.getCreatedAt()));
                }
            });
        } else {
            return;
        }
        // Notify the adapter
        adapter.notifyDataSetChanged();

    }

    public void setKey(String value) {
        key = value;
    }

    /**
     * Hides the label whenever at least one record exists. Otherwise it shows the label with the
     * no-data text.
     */
    public void updateEmptyView() {
        if (AppState.pokemons.size() > 0) {
            emptyView.setText("Loading...");
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText("No data found");
            emptyView.setVisibility(View.VISIBLE);

        }

    }


    @Override
    public void onHeightClick(int position) {
        AppState.pokemons.get(position).setHeightLoading(true);
        AppState.serverClient.requestElevation(position, AppState.pokemons.get(position).getLatitude(), AppState.pokemons.get(position).getLongitude());
        adapter.notifyItemChanged(position);

    }

    /**
     * Opens the URL in any app that handles ACTION_VIEW. If none is installed, the exception is
     * caught and a long toast is shown instead.
     */
    public void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this, "No application can handle this request." + " Please install a web browser or check your URL.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Plain taps only change the selection while the action mode is running; otherwise they do
        // nothing here.
        if (actionMode != null) updateSelection(position);
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false leaves the long press unconsumed when a mode is already active.
        if (actionMode != null) {
            return false;
        }
        // The mode is started first because updateSelection writes to actionMode.
        actionMode = startSupportActionMode(actionModeCallback);
        updateSelection(position);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close an open drawer, then return to drawer item 0, then
        // ask for a second press to exit.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (navigationIndex > 0) {
                MenuItem item = navigationView.getMenu().getItem(0);
                navigationView.getMenu().getItem(0).setChecked(true);
                // Runs item 0's action through the normal handler, which also closes the drawer.
                onNavigationItemSelected(item);
                navigationIndex = 0;
            } else if (backPressedOnce) {
                // The pending reset is removed before exiting so it cannot run afterwards.
                handler.removeCallbacks(exitResetTask);
                handler = null;
                System.exit(0);
            } else {
                // The first press only arms the flag and shows a toast. exitResetTask clears the
                // flag after 2000 ms, so a later press starts over.
                backPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.toast_app_exit), Toast.LENGTH_SHORT).show();
                handler.postDelayed(exitResetTask, 2000L);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Must run before fetchData below, because the request headers and the decryption both
        // read getKey().
        setKey(string());
        AppState.mainActivityCreated = true;
        // Set before the adapter and the server callbacks below, which use it.
        activity = this;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is shown once an ad loads and hidden after the user opens it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adView.setVisibility(View.GONE);
            }

        });
        emptyView = (TextView) findViewById(R.id.textViewEmpty);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // AppState.pokemons is passed in; every later change to that list in this class is
        // followed by an adapter notify call.
        adapter = new PokemonAdapter(this, AppState.pokemons, activity);
        recyclerView.setAdapter(adapter);

        // Replaces any listener set by an earlier instance, so responses update this activity's
        // views.
        AppState.serverClient.setListener(new LoadCallback() {
            @Override
            public void onComplete() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            @Override
            public void onSuccess(String response) {

                // If decryption throws, only a toast is shown here, and parsing still runs on
                // jsonString below.
                String jsonString = "";
                try {
                    jsonString = decrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                try {
                    final JSONArray json = new JSONArray(jsonString);
                    DecimalFormat df = new DecimalFormat("#0.0");
                    // Rebuilt from every record in this response and used after the loop to find
                    // rows the server no longer returns.
                    AppState.timestamps.clear();
                    // Walks the array from last to first. New rows are appended in that order, and
                    // the sortItems call below then reorders the list.
                    for (int i = json.length() - 1; i >= 0; i--) {
                        JSONObject p = json.getJSONObject(i);
                        Pokemon poke = new Pokemon();
                        // This default stays when the id matches no entry in the names list.
                        poke.setName("Unbekannt");
                        if (!p.isNull("id")) poke.setId(p.getLong("id"));
                        if (!p.isNull("lat")) poke.setLatitude(p.getDouble("lat"));
                        if (!p.isNull("lng")) poke.setLongitude(p.getDouble("lng"));
                        if (!p.isNull("iv")) poke.setIv(p.getInt("iv"));
                        if (!p.isNull("lvl")) poke.setLevel(p.getInt("lvl"));
                        if (!p.isNull("cp")) poke.setCp(p.getInt("cp"));
                        if (!p.isNull("time")) poke.setCreatedAt(p.getInt("time"));

                        // The names JSON is read again for each record. Entry z belongs to id z +
                        // 1, so id 25 takes index 24.
                        JSONArray names = new JSONArray(NamesLoader.readNamesJson(activity));
                        for (int z = 0; z < names.length(); z++) {
                            if (poke.getId() == z + 1) {
                                poke.setName(names.get(z).toString());
                                String num = "";
                                // Pads the id to three digits: 7 becomes "007", 42 becomes "042",
                                // and 151 stays "151".
                                if (poke.getId() < 10) {
                                    num = "00" + String.valueOf(poke.getId());
                                } else if (poke.getId() < 100) {
                                    num = "0" + String.valueOf(poke.getId());
                                }
                                if (poke.getId() >= 100) {
                                    num = String.valueOf(poke.getId());
                                }
                                poke.setImageUrl("http://203.0.113.10/apps/pokex/img/1x/" + num + "-" + poke.getName().toLowerCase() + ".png");
                                break;
                            }
                        }

                        // Height starts empty and is only filled in by the elevation callback.
                        poke.setHeight("");
                        AppState.timestamps.add(poke.getCreatedAt());

                        System.out.println("Name: " + poke.getName());

                        // Records are matched by creation time alone. A record whose time equals
                        // an existing row's time is not added, so the existing row keeps its
                        // height and loading state.
                        boolean isNew = true;
                        for (int a = 0; a < AppState.pokemons.size(); a++) {
                            if (AppState.pokemons.get(a).getCreatedAt() == poke.getCreatedAt()) {
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew) {
                            AppState.pokemons.add(poke);
                        }
                    }
                    // Walks backwards so that removing index o does not shift the rows still to be
                    // visited. Any row whose time is absent from this response is removed.
                    for (int o = AppState.pokemons.size() - 1; o >= 0; o--) {
                        boolean isGone = true;
                        for (int a = 0; a < AppState.timestamps.size(); a++) {
                            if (AppState.pokemons.get(o).getCreatedAt() == AppState.timestamps.get(a)) {
                                isGone = false;
                                break;
                            }
                        }
                        if (isGone) {
                            AppState.pokemons.remove(o);
                        }
                    }
                    // Applies the stored sort again, because new rows were appended unsorted. If
                    // sortIndex is outside 0 to 4, nothing is sorted, and the next line still
                    // redraws.
                    sortItems(AppState.sortIndex);
                    adapter.notifyDataSetChanged();
                    // refreshLayout is assigned at the end of onCreate. Volley delivers responses
                    // on the main thread later, so the field is set by then.
                    refreshLayout.setRefreshing(false);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    updateEmptyView();
                } catch (JSONException e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Also covers the JSON-error path, which does not call updateEmptyView itself.
                if (AppState.pokemons.size() <= 0) {
                    updateEmptyView();
                }
            }

            @Override
            public void onError(String error) {

                // On a network error, the rows already in the list are kept; only the spinner and
                // the refresh indicator are stopped.
                Toast.makeText(MainActivity.this, "error: " + error, Toast.LENGTH_LONG).show();
                System.out.println("json error: " + error);
                refreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (AppState.pokemons.size() <= 0) updateEmptyView();
            }
        });
        // First load, made as soon as both views and callbacks are in place. Later loads come from
        // pull-to-refresh.
        AppState.serverClient.fetchData(this);

        AppState.serverClient.setElevationListener(new IndexedCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onItem(int index, String response) {
                System.out.println("Response: " + response);
                String label = "Elevation for";

                // the value is the text of the tag that follows " is " after the "Elevation for" label
                int labelStart = response.indexOf(label);
                String separator = " is ";
                int separatorStart = response.indexOf(separator, labelStart + 1);
                int valueStart = response.indexOf(">", separatorStart + 1) + 1;
                int valueEnd = response.indexOf("<", valueStart + 1);
                // A failed ">" search returns -1, which makes valueStart 0. The later searches run
                // even after an earlier one fails, so all four results are checked together before
                // substring is called.
                if (labelStart < 0 || separatorStart < 0 || valueStart == 0 || valueEnd < 0) {
                    onItemError(index, response);
                    return;
                }
                String elevation = response.substring(valueStart, valueEnd);

                Toast.makeText(activity, elevation + " Meter", Toast.LENGTH_LONG).show();

                // Applied by position, as requested in onHeightClick. onItemError only clears the
                // loading flag and leaves the height unchanged.
                AppState.pokemons.get(index).setHeight(elevation);
                AppState.pokemons.get(index).setHeightLoading(false);
                adapter.notifyItemChanged(index);

            }

            @Override
            public void onItemError(int index, String error) {
                AppState.pokemons.get(index).setHeightLoading(false);
                adapter.notifyItemChanged(index);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh refetches. fetchData then triggers onComplete, which shows the spinner
        // again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppState.serverClient.fetchData(MainActivity.this);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_info) {
            startActivity(new Intent(MainActivity.this, InfoActivity.class));
        }
        if (id == R.id.nav_discord) {
            openUrl("https://discord.gg/invite-code");
        }
        if (id == R.id.nav_rating) {
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // Builds the store's launch intent, then points it at the store's URL handler with a
            // details link for this package.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        }
        if (id == R.id.nav_like) {
            // If the package lookup fails, the version stays empty and the message reads just "v".
            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String message = "I recommend " + getResources().getString(R.string.app_name) + " v" + versionName + "\nFind the best Pokemons\nDownload App:\nhttp://market.android.com/search?q=pname:" + getPackageName();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, "Share..."));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_list_sort) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("sort by");

            String[] items = {"Name", "IV", "CP", "Level", "Time"};
            // The current sort is copied into the chosen fields, so Cancel leaves sortIndex and
            // sortDirection unchanged and only OK commits the choice.
            AppState.chosenSortIndex = AppState.sortIndex;
            AppState.chosenSortDirection = AppState.sortDirection;

            alertDialogBuilder.setSingleChoiceItems(items, AppState.sortIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Choosing a different item, or the same item when the direction is already
                    // non-zero, sets the direction to 0. Choosing the current item while the
                    // direction is 0 sets it to 1. For example, with CP chosen at 0, tapping CP
                    // gives 1, and tapping CP again gives 0.
                    if (AppState.chosenSortIndex != item || AppState.chosenSortDirection != 0) {
                        AppState.chosenSortDirection = 0;
                    } else {
                        AppState.chosenSortDirection = 1;
                    }
                    AppState.chosenSortIndex = item;
                }
            });

            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppState.sortIndex = AppState.chosenSortIndex;
                    AppState.sortDirection = AppState.chosenSortDirection;
                    // Sorts with the index just committed.
                    sortItems(AppState.chosenSortIndex);
                }
            });

            // A null listener means Cancel only closes the dialog.
            alertDialogBuilder.setNegativeButton("Cancel", null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Drives the multi-select mode started by a long press. Its menu comes from the context menu
     * resource.
     */
    private class SelectionCallback implements ActionMode.Callback {

        private final String tag = SelectionCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.pokex_select_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never needs updating after creation; updateSelection
            // calls invalidate only to refresh the title.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    // Share only ends the mode, which clears the selection in onDestroyActionMode.
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            // Clearing the reference lets the next long press start a new mode.
            actionMode = null;
        }

    }
}
