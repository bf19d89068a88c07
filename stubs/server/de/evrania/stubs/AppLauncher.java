// The start command's host: Robolectric (the host that runs the app here) starts MainActivity
// against StandInServer, which serves the sightings file named by -Dsightings
// (stubs/sightings.json by default). It lets the load finish and prints what the screen shows:
// each row as it reads, or the empty text, and the latest toast.
package de.evrania.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.evrania.pokexperience.MainActivity;
import de.evrania.pokexperience.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * row() joins these texts in this order, separated by spaces, and the tests compare against
     * it.
     */
    private static final int[] ROW_TEXTS = {R.id.textViewId, R.id.textViewName, R.id.textViewIv,
            R.id.textViewCp, R.id.textViewLevel, R.id.textViewCreatedAt};

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(System.getenv("HIDINGUTIL_KEY"));
        server.sightings = new String(Files.readAllBytes(Paths.get(System.getProperty("sightings", "stubs/sightings.json"))), StandardCharsets.UTF_8);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitForLoad();
        // The server is stopped before the screen is read, so nothing can change the rows
        // afterwards.
        server.stop();

        StringBuilder screen = new StringBuilder("\n==== the screen ====\n");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            // Each position gets a freshly bound holder instead of a laid-out child, so rows past
            // the visible ones are printed too.
            RecyclerView.ViewHolder holder = activity.adapter.onCreateViewHolder(list, activity.adapter.getItemViewType(i));
            activity.adapter.onBindViewHolder(holder, i);
            screen.append(row(holder.itemView)).append('\n');
        }
        // The empty text is printed only when it shows.
        if (activity.emptyView.getVisibility() == View.VISIBLE) {
            screen.append(activity.emptyView.getText()).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.println(screen);
    }

    /** A row's texts as it reads: id, name, IV, CP, level and time. */
    public static String row(View item) {
        StringBuilder text = new StringBuilder();
        for (int id : ROW_TEXTS) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) item.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give about ten seconds; on timeout this returns without failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs tasks posted by the step that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the "Loading..." dialog of the latest fetch is dismissed. */
    public static void waitForLoad() throws InterruptedException {
        // This relies on the Loading dialog being the latest dialog shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
