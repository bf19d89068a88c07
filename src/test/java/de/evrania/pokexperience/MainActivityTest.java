/*
 * Drives MainActivity under Robolectric against a StandInServer started fresh for each test, whose
 * sightings and key each test sets before or between loads. Each test serves sightings, starts the
 * activity through start, waits for the loading dialog to close, then reads the list back as text
 * through rowView and rows, which format each row with AppLauncher.row. Pulls, menu and dialog
 * clicks and row taps are followed by idling the main looper or by waitFor, since the activity's
 * answers arrive as posted work. The static AppState list and sort index are shared with the app
 * and are reset before every test.
 */
package de.evrania.pokexperience;

import static de.evrania.stubs.AppLauncher.row;
import static de.evrania.stubs.AppLauncher.waitFor;
import static de.evrania.stubs.AppLauncher.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.evrania.pokexperience.app.AppState;
import de.evrania.stubs.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The times lie 600 seconds apart, so UNKNOWN is newest and BULBASAUR oldest; in UTC
     * 1500000000 shows as 02:40, 1500000600 as 02:50 and 1499999400 as 02:30.
     */
    private static final String PIKACHU = "{\"id\":25,\"lat\":52.5,\"lng\":13.4,\"iv\":87,\"lvl\":20,\"cp\":500,\"time\":1500000000}";
    private static final String UNKNOWN = "{\"id\":999,\"lat\":1.5,\"lng\":2.5,\"iv\":10,\"lvl\":3,\"cp\":700,\"time\":1500000600}";
    private static final String BULBASAUR = "{\"id\":1,\"lat\":-3.0,\"lng\":4.0,\"iv\":50,\"lvl\":9,\"cp\":900,\"time\":1499999400}";

    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Fixes the zone the row times are formatted in, so the expected clock times hold on any
        // host.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // AppState is static and outlives each activity, so sightings and the sort choice of an
        // earlier test are cleared; sort index 4 gives the newest-first order the expectations
        // assume.
        AppState.pokemons.clear();
        AppState.sortIndex = 4;
        // The server points the app's data and elevation addresses at itself through system
        // properties, so it must exist before the activity is created.
        server = new StandInServer(System.getenv("HIDINGUTIL_KEY"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Serves the given sightings as one JSON array (none gives "[]"), then creates, starts and
     * resumes the activity and returns once its loading dialog has closed.
     */
    private void start(String... sightings) throws Exception {
        server.sightings = "[" + String.join(",", sightings) + "]";
        activity = Robolectric.setupActivity(MainActivity.class);
        waitForLoad();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * throws rather than returning a missing row.
     */
    private View rowView(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rows() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            text.append(row(rowView(i))).append('\n');
        }
        return text.toString();
    }

    @Test
    public void startListsNamedSightingsNewestFirst() throws Exception {
        start(PIKACHU, UNKNOWN, BULBASAUR);
        // Columns are id, name, IV, CP, level and time, joined with single spaces; id 999 is
        // expected to show as Unbekannt.
        assertEquals("#999 Unbekannt 10% 700 3 02:50\n#25 Pikachu 87% 500 20 02:40\n#1 Bulbasaur 50% 900 9 02:30\n", rows());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
    }

    @Test
    public void emptyAnswerShowsNoData() throws Exception {
        start();
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals("No data found", activity.emptyView.getText().toString());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void refusedCredentialsShowErrorToastAndEmptyText() throws Exception {
        // The server builds the expected Basic credentials from the part after the comma; this
        // value is expected not to match the app's, so /data/ answers 401 and an error toast
        // follows.
        server.key = "standinkey,pokex:other";
        start(PIKACHU);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error: "));
        assertEquals("No data found", activity.emptyView.getText().toString());
    }

    @Test
    public void payloadUnderAnotherKeyShowsBothErrorToasts() throws Exception {
        // Only the part before the comma, the Blowfish key the server encrypts with, changes, so
        // the app receives a payload whose JSON it cannot read.
        server.key = "anotherkey,pokex:standin";
        start(PIKACHU);
        // Two toasts are expected in this test, the latest from the JSON step, and no sighting
        // reaches the list.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Json error: "));
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void pullToRefreshAddsNewAndRemovesGoneSightings() throws Exception {
        start(PIKACHU, UNKNOWN);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        server.sightings = "[" + PIKACHU + "," + BULBASAUR + "]";
        pull(refresh);
        // The list now equals the new answer: UNKNOWN is gone and BULBASAUR follows the newer
        // PIKACHU.
        assertEquals("#25 Pikachu 87% 500 20 02:40\n#1 Bulbasaur 50% 900 9 02:30\n", rows());
        // pull turned the spinner on, so false means the activity ended it; the next two pulls
        // check the same after failed loads.
        assertFalse(refresh.isRefreshing());
        server.key = "anotherkey,pokex:standin";  // a payload that doesn't decrypt
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        server.key = "standinkey,pokex:other";  // a refused fetch
        pull(refresh);
        assertFalse(refresh.isRefreshing());
    }

    /**
     * Acts as a swipe: marks the layout refreshing, then calls its refresh listener directly.
     */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(true);
        // No swipe gesture is run, so the listener is read from the support library's private
        // mListener field by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh starts a new fetch with its own loading dialog, which this waits to close.
        waitForLoad();
    }

    @Test
    public void sortDialogSortsOnOkAndCancelKeepsOrder() throws Exception {
        start(PIKACHU, UNKNOWN, BULBASAUR);
        // Cancel keeps the newest-first order although choice 0 was clicked.
        chooseSort(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("#999\n#25\n#1\n", ids());
        // The expected orders match CP descending for choice 2 (900, 700, 500), id ascending for
        // choice 0 (1, 25, 999) and IV descending for choice 1 (87, 50, 10).
        chooseSort(2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("#1\n#999\n#25\n", ids());
        chooseSort(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("#1\n#25\n#999\n", ids());
        chooseSort(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("#25\n#1\n#999\n", ids());
    }

    private void chooseSort(int choice, int button) {
        shadowOf(activity).clickMenuItem(R.id.action_list_sort);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("sort by", shadowOf(dialog).getTitle().toString());
        // Clicking an item only marks a choice; the order changes once the given button is
        // pressed.
        shadowOf(dialog).clickOnItem(choice);
        dialog.getButton(button).performClick();
        // Runs the posted re-sort and rebind before the caller reads the rows.
        idle();
    }

    private String ids() {
        // " .*" removes from the first space to the line end, as "." does not match the newline,
        // so "#25 Pikachu 87% ..." becomes "#25".
        return rows().replaceAll(" .*", "");
    }

    @Test
    public void coordinatesButtonCopiesAndMarksRow() throws Exception {
        start(PIKACHU, UNKNOWN);
        // Under newest-first order row 1 is PIKACHU, so its coordinates 52.5 and 13.4 are copied.
        rowView(1).findViewById(R.id.buttonCoordinates).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("52.5,13.4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coordinate has been copied to the clipboard", ShadowToast.getTextOfLatestToast());
        // Only the tapped row is marked activated.
        assertTrue(rowView(1).isActivated());
        assertFalse(rowView(0).isActivated());
    }

    @Test
    public void heightButtonShowsElevationOfItsRow() throws Exception {
        start(PIKACHU, UNKNOWN);
        rowView(1).findViewById(R.id.buttonHeight).performClick();
        // lay the list out again before the answer can be delivered on the main looper
        View list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // While the request runs, the row shows its progress bar.
        assertEquals(View.VISIBLE, rowView(1).findViewById(R.id.progressBarHeightLoading).getVisibility());
        waitFor(() -> rowView(1).findViewById(R.id.textViewHeight).getVisibility() == View.VISIBLE);
        // the stand-in answers |lat| * 7 + |lng| * 3 meters
        assertEquals("408 M", ((TextView) rowView(1).findViewById(R.id.textViewHeight)).getText().toString());
        // For 52.5, 13.4: 52.5 × 7 + 13.4 × 3 = 367.5 + 40.2 = 407.7, rounded to 408, shown as
        // "408 M" in the row and "408 Meter" in the toast.
        assertEquals("408 Meter", ShadowToast.getTextOfLatestToast());
        // The other row keeps its button, so loading touches only the tapped sighting.
        assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.buttonHeight).getVisibility());
    }

    @Test
    public void heightButtonComesBackWhenElevationFails() throws Exception {
        start(PIKACHU);
        // First the answer is an HTML page with no elevation number; the second round stops the
        // server so the request cannot connect.
        server.elevationPage = "<html><body><h1>Service unavailable</h1></body></html>";
        assertHeightButtonComesBack();
        server.stop();
        assertHeightButtonComesBack();
    }

    private void assertHeightButtonComesBack() throws Exception {
        rowView(0).findViewById(R.id.buttonHeight).performClick();
        // Waits on the app's loading flag in the shared AppState list, since a failed request
        // changes no visible text.
        waitFor(() -> !AppState.pokemons.get(0).isHeightLoading());
        assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.buttonHeight).getVisibility());
        assertEquals(View.GONE, rowView(0).findViewById(R.id.progressBarHeightLoading).getVisibility());
        assertEquals(View.GONE, rowView(0).findViewById(R.id.textViewHeight).getVisibility());
    }

    @Test
    public void longPressStartsSelectionThatTapsToggleAndShareEnds() throws Exception {
        start(PIKACHU, UNKNOWN, BULBASAUR);
        // A long press starts selection with row 0; the action bar title is the selected count.
        assertTrue(rowView(0).performLongClick());
        idle();
        ActionBarContextView bar = (ActionBarContextView) activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        assertEquals("1", bar.getTitle().toString());
        rowView(2).performClick();
        idle();
        assertEquals("2", bar.getTitle().toString());
        assertTrue(rowView(0).isSelected() && rowView(2).isSelected() && !rowView(1).isSelected());
        // Toggling rows 0 and 2 off leaves none selected, and the later tap on row 1 is expected
        // not to select it, as after selection has ended.
        rowView(0).performClick();
        rowView(2).performClick();
        idle();
        rowView(1).performClick();
        idle();
        assertFalse(rowView(1).isSelected());

        rowView(1).performLongClick();
        idle();
        assertTrue(rowView(1).isSelected());
        // Share ends selection and clears every selected row.
        assertTrue(activity.findViewById(R.id.action_share).performClick());
        idle();
        assertEquals(0, activity.adapter.getSelectedCount());
        assertFalse(rowView(1).isSelected());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        start(PIKACHU);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_info, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        // Starts the info screen from the started intent and checks that its first content view
        // shows the info text.
        InfoActivity screen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        assertEquals(screen.getString(R.string.info_text), ((TextView) content.getChildAt(0)).getText().toString());

        menu.performIdentifierAction(R.id.nav_discord, 0);
        Intent discord = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, discord.getAction());
        assertEquals("https://discord.gg/invite-code", discord.getDataString());

        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A store activity with a launcher filter is registered so the rating item finds an
        // installed store and targets it with a market link for this package.
        packages.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(store, launcher);
        menu.performIdentifierAction(R.id.nav_rating, 0);
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", rating.getComponent().getPackageName());
        assertEquals("market://details?id=de.evrania.pokexperience", rating.getDataString());

        menu.performIdentifierAction(R.id.nav_like, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I recommend PokeX v1.0\n"));

        // From here Robolectric throws ActivityNotFoundException for intents no registered
        // activity resolves, and the discord item is expected to show the no-application toast
        // instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.nav_discord, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No application can handle this request."));
    }

    @Test
    public void backClosesDrawerThenAsksForSecondPress() throws Exception {
        start(PIKACHU);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        for (int frame = 0; frame < 20; frame++) {  // nothing draws here, so the frames of the closing are run by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // The first back only closes the drawer and shows no toast; the second shows the exit
        // toast.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_app_exit), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs every task posted to the main looper that is due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
