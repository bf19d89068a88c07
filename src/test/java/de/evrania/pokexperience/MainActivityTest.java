package de.evrania.pokexperience;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.evrania.pokexperience.app.AppState;
import de.evrania.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppState.pokemons.clear();
        AppState.columns = 4;
        server = new StandInServer(System.getenv("HIDINGUTIL_KEY"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loads() throws Exception {
        server.sightings = "[{\"id\":25,\"lat\":52.5,\"lng\":13.4,\"iv\":87,\"lvl\":20,\"cp\":500,\"time\":1500000000},"
                + "{\"id\":999,\"lat\":1,\"lng\":2,\"iv\":10,\"lvl\":3,\"cp\":40,\"time\":1500000600}]";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int i = 0; i < 200 && activity.adapter.getItemCount() == 0 && ShadowToast.getLatestToast() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.adapter.getItemCount());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("children " + rv.getChildCount());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        System.out.println(((TextView) h.itemView.findViewById(R.id.textViewName)).getText());
    }
}
