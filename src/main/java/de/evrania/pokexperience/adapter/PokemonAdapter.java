/*
 * Feeds a list of Pokemon into a RecyclerView. onCreateViewHolder inflates one row layout and
 * wires a PokemonViewHolder to the shared ItemClickListener, and bindViewHolder fills that row
 * from the Pokemon at the given position. Row taps, long taps and height-button taps are passed to
 * the listener as positions. The coordinates button copies latitude and longitude to the
 * clipboard, marks the Pokemon active and asks for a rebind. Each bind reads the Pokemon's active,
 * height and heightLoading fields and the selection kept by SelectableAdapter, so the way to
 * change a row's look is to change those values and then notify that item.
 */
package de.evrania.pokexperience.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.evrania.pokexperience.R;
import de.evrania.pokexperience.model.Pokemon;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PokemonAdapter extends SelectableAdapter {
    private static final String TAG = PokemonAdapter.class.getSimpleName();

    /**
     * Starts as an immutable empty list, and the constructor replaces it with the caller's list.
     * getItemCount, getItemViewType and bindViewHolder all index into that list, so any change to
     * it has to be followed by a RecyclerView notify call.
     */
    List<Pokemon> pokemons = Collections.emptyList();
    Context context;
    /**
     * Holds the holder most recently passed to bindViewHolder.
     */
    PokemonViewHolder currentHolder;


    private PokemonViewHolder.ItemClickListener listener;

    public PokemonAdapter(PokemonViewHolder.ItemClickListener listener, List<Pokemon> pokemons, Context ctx) {
        this.listener = listener;
        this.pokemons = pokemons;
        this.context = ctx;
    }

    @SuppressLint("ObsoleteSdkInt")
    @SuppressWarnings("deprecation")
    private void copyToClipboard(Context context, String text) {
        // Chooses the clipboard API by platform level. Below HONEYCOMB the older text
        // ClipboardManager takes the string directly. Otherwise the text is wrapped in a
        // plain-text ClipData labelled "Copied Text" and set as the primary clip.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            assert clipboard != null;
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            assert clipboard != null;
            clipboard.setPrimaryClip(clip);
        }
    }

    @Override
    public PokemonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PokemonViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false so the RecyclerView can attach the row itself. The same
        // layout is used for every viewType.
        View view = inflater.inflate(R.layout.item_pokex_list_layout, parent, false);
        holder = new PokemonViewHolder(view, listener);

        return holder;
    }


    /**
     * Looks up the row's child views once per inflated row and turns clicks on the row into
     * adapter positions for the ItemClickListener.
     */
    public static class PokemonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private static final String TAG = PokemonViewHolder.class.getSimpleName();


        private ItemClickListener listener;

        final RelativeLayout itemLayout;
        final TextView idText;
        final TextView nameText;
        final TextView ivText;
        final TextView cpText;
        final TextView levelText;
        final TextView createdAtText;
        final Button coordinatesButton;
        final Button heightButton;
        final TextView heightText;
        final ProgressBar heightProgress;

        public PokemonViewHolder(View view, ItemClickListener listener){
            super(view);

            itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
            idText = (TextView) view.findViewById(R.id.textViewId);
            nameText = (TextView) view.findViewById(R.id.textViewName);
            ivText = (TextView) view.findViewById(R.id.textViewIv);
            cpText = (TextView) view.findViewById(R.id.textViewCp);
            levelText = (TextView)view.findViewById(R.id.textViewLevel);
            createdAtText = (TextView) view.findViewById(R.id.textViewCreatedAt);
            coordinatesButton = (Button)view.findViewById(R.id.buttonCoordinates);
            heightButton = (Button) view.findViewById(R.id.buttonHeight);
            heightText = (TextView) view.findViewById(R.id.textViewHeight);
            heightProgress = (ProgressBar)view.findViewById(R.id.progressBarHeightLoading);

            this.listener = listener;

            // The holder itself handles the height button and the whole row. The coordinates
            // button gets its listener on each bind in bindViewHolder instead.
            heightButton.setOnClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Views are compared by identity, so a click on a view that is neither heightButton
            // nor itemLayout reaches no callback.
            if(listener != null){

                if(v == heightButton)
                    listener.onHeightClick(getPosition());

                if(v == itemLayout)
                    listener.onItemClick(getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns the listener's answer, so the listener decides whether the long press is
            // consumed. With no listener, the long press is not consumed.
            if (listener != null) return listener.onItemLongClick(getPosition());
            return false;
        }

        /**
         * Receives adapter positions for row taps, long taps and height-button taps. The boolean
         * returned by onItemLongClick becomes the result of onLongClick.
         */
        public interface ItemClickListener{
            void onItemClick(int position);
            boolean onItemLongClick(int pos);
            void onHeightClick(int position);
        }
    }



    /**
     * Runs on every bind and rebind of a row. The activated, selected and height views are
     * therefore set in both branches, because a recycled row would otherwise keep the previous
     * Pokemon's look.
     */
    public void bindViewHolder(PokemonViewHolder holder, int position) {

        final Pokemon pokemon = pokemons.get(position); // get pokemon of position

        currentHolder = holder;

        // set values to pokemon view
        holder.idText.setText("#"+String.valueOf(pokemon.getId()));
        holder.nameText.setText(pokemon.getName());
        holder.ivText.setText(Html.fromHtml(pokemon.getIv() + "%"));
        holder.cpText.setText(Html.fromHtml(String.valueOf(pokemon.getCp())));
        holder.levelText.setText(Html.fromHtml(String.valueOf(pokemon.getLevel())));
        GregorianCalendar mydate = new GregorianCalendar(TimeZone.getDefault());
        // createdAt is in seconds and is converted to milliseconds here. For example, 3600 becomes
        // 3600000 ms, which shows as 01:00 when the default time zone is UTC.
        mydate.setTimeInMillis(pokemon.getCreatedAt()*1000);



        // Only hour and minute are shown, in 24-hour form, so the date part of createdAt does not
        // appear.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault()); // formatter
        String date = sdf.format(mydate.getTime());
        holder.createdAtText.setText(Html.fromHtml(""+date)); // set datetime

        // Each bind replaces the previous listener with a new one that captures this bind's
        // pokemon and position.
        holder.coordinatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Coordinate has been copied to the clipboard", Toast.LENGTH_LONG).show();
                copyToClipboard(context, pokemon.getLatitude()+","+pokemon.getLongitude());
                // Setting active and then notifying the item makes the rebind call
                // setActivated(true) on the row layout.
                pokemon.setActive(true);
                notifyItemChanged(position);
            }
        });


        if(pokemon.isActive()){
            holder.itemLayout.setActivated(true);
        }else{
            holder.itemLayout.setActivated(false);
        }



        // A non-empty height takes precedence over heightLoading. For example, height "1.2" hides
        // the spinner and the button and shows "1.2 M" whatever the loading flag is.
        if(pokemon.getHeight().length() > 0){
            holder.heightProgress.setVisibility(View.GONE);
            holder.heightButton.setVisibility(View.GONE);
            holder.heightText.setVisibility(View.VISIBLE);
            holder.heightText.setText(Html.fromHtml(pokemon.getHeight() + " M"));
        }else{
            // heightLoading with an empty height shows the spinner, since the value is requested
            // but not yet filled in; otherwise the button offers to load it.
            if(pokemon.isHeightLoading()){
                holder.heightProgress.setVisibility(View.VISIBLE);
                holder.heightButton.setVisibility(View.GONE);
            }else{
                holder.heightProgress.setVisibility(View.GONE);
                holder.heightButton.setVisibility(View.VISIBLE);
            }
            holder.heightText.setVisibility(View.GONE);
        }

        // isSelected looks the position up in SelectableAdapter, so the selected look follows
        // toggleSelection and clearSelections, which notify the positions they change.
        if(isSelected(position)){
            holder.itemLayout.setSelected(true);
        }else{
            holder.itemLayout.setSelected(false);
        }



        System.out.println("Update!!!!!!!!!!!!!!!!!");
    }


    @Override
    public int getItemCount() {
        return pokemons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Favourites get view type 1 and all other Pokemon get 0.
        return pokemons.get(position).isFavourite() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PokemonViewHolder.
        bindViewHolder((PokemonViewHolder) holder, position);
    }

}
