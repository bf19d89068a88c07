/*
 * Process-wide mutable state kept in static fields and shared by all code that reads or writes
 * them: the Pokemon list, timestamps, a ServerClient and the sort settings.
 */
package de.evrania.pokexperience.app;

import de.evrania.pokexperience.ServerClient;
import de.evrania.pokexperience.model.Pokemon;

import java.util.ArrayList;

public class AppState {
    public static ArrayList<Pokemon> pokemons = new ArrayList<Pokemon>();
    public static ArrayList<Long> timestamps = new ArrayList<Long>();
    public static boolean mainActivityCreated = false;
    public static ServerClient serverClient = new ServerClient();


    /**
     * sortIndex starts at 4, while the other three sort fields start at 0.
     */
    public static int sortIndex = 4;
    public static int chosenSortIndex = 0;
    public static int sortDirection = 0;
    public static int chosenSortDirection = 0;
}
