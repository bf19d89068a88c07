/*
 * Adds position-based selection to a RecyclerView adapter. A sparse map holds a true entry for
 * each selected position and no entry otherwise. toggleSelection and clearSelections change the
 * map and then notify the affected positions, so subclasses that call isSelected while binding
 * redraw those rows.
 */
package de.evrania.pokexperience.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = SelectableAdapter.class.getSimpleName();

    private SparseBooleanArray selectedItems; // integer - boolean map

    public SelectableAdapter(){
        selectedItems = new SparseBooleanArray();
    }


    public void clearSelections(){
        // Positions are read before the map is cleared, because afterwards none would be left to
        // notify.
        List<Integer> selectedItemPositions = getSelectedPositions();
        selectedItems.clear();
        for (Integer pos : selectedItemPositions){
            notifyItemChanged(pos);
        }
    }

    public boolean isSelected(int pos){
        // Builds the full key list on each call and searches it, so the cost grows with the number
        // of selected positions.
        return getSelectedPositions().contains(pos);
    }

    public int getSelectedCount(){
        return selectedItems.size();
    }

    public void toggleSelection(int pos){
        // Deselecting deletes the key instead of storing false, which keeps getSelectedCount equal
        // to the number of selected positions.
        if(selectedItems.get(pos, false)){
            selectedItems.delete(pos);
        }else{
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public List<Integer> getSelectedPositions(){
        // Keys come out in ascending order because SparseBooleanArray keeps them sorted. For
        // example, toggling 5 and then 2 gives [2, 5].
        List<Integer> itemPositions = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++){
            itemPositions.add(selectedItems.keyAt(i));
        }
        return itemPositions;
    }
}
