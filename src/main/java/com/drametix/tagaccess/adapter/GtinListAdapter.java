/*
 * Groups SGTIN tag reads by GTIN lookup key and lists one row per key whose text contains the
 * filter, showing the key and how many distinct EPCs it holds. addGtin updates gtinItems and then
 * rebuilds the filtered key list and map; setFilter rebuilds them the same way with a new filter
 * string. Tapping a row copies its GTIN to the clipboard. Long presses go to the inventory
 * fragment, which gets the holder through the row's view tag.
 */
package com.drametix.tagaccess.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.rfid.EpcTag;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.GtinRowBinding;
import com.drametix.tagaccess.ui.function.barcode.GtinInventoryFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.tinylog.Logger;

public class GtinListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final GtinInventoryFragment fragment;
    private final ArrayList<String> scannedGtins;
    /**
     * Maps each lookup key to its distinct tags; a key's list is created holding its first tag, so
     * it is never empty.
     */
    private final HashMap<String, ArrayList<EpcTag>> gtinItems;
    private final ArrayList<String> filteredGtins;
    /**
     * Holds the same list objects as gtinItems, not copies, so tags added to a group later are
     * visible through it.
     */
    private final HashMap<String, ArrayList<EpcTag>> filteredItems;

    private String filter = "";

    public GtinListAdapter(GtinInventoryFragment fragment, String filter) {
        this.fragment = fragment;

        scannedGtins = new ArrayList<>();
        gtinItems = new HashMap<>();
        filteredGtins = new ArrayList<>();
        filteredItems = new HashMap<>();

        this.filter = filter;
    }

    public class GtinListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView gtin;
        public TextView count;

        public GtinListViewHolder(View view) {
            super(view);

            GtinRowBinding binding = GtinRowBinding.bind(view);
            container = binding.row;
            gtin = binding.gtin;
            count = binding.serialCount;

            // The holder is stored as the view tag so the fragment's long-click handler can
            // recover it from the view it receives.
            view.setTag(this);
            view.setOnClickListener(view1 -> copyGtin(view1));
            view.setOnLongClickListener(fragment);
        }

        /**
         * Copies the GTIN text currently bound to this row, not a value captured at construction.
         */
        private void copyGtin(View view1) {
            String gtinStr = String.format("%s", gtin.getText().toString());
            ClipboardManager clipboard = (ClipboardManager)
                    MainActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Text", gtinStr);
            clipboard.setPrimaryClip(clip);
            MainActivity.showToast(String.format(
                    MainActivity.getInstance().getString(R.string.toast_has_been_copied), "GTIN"), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns true only when a new EPC joins a key that already had tags; a key's first tag, a
     * repeated EPC or an id rejected by isSgtinType returns false. Example: tags A and B with key
     * K, then A again, leave one row "K" with count 2, getGroupCount() 1 and getScannedCount() 2.
     */
    public boolean addGtin(String tagId) {
        ArrayList<String> gtins = new ArrayList<>();
        EpcTag epcTag = new EpcTag(tagId);
        boolean containedInMap = false;

        if (epcTag.isSgtinType(tagId.length())) {
            if (epcTag.getGtin().equals("")) {
                Logger.error(tagId + " is not SGTIN 96 or 198 format");

                return false;
            }

            if(!scannedGtins.contains(tagId)) {
                scannedGtins.add(tagId);
            }

            String gtinCode = epcTag.getLookupKey();

            if(gtinItems.size() == 0 ||
                    !gtinItems.keySet().contains(gtinCode)) {
                // Copied into a new ArrayList because the fixed-size list from Arrays.asList could
                // not take the later add for this group.
                gtinItems.put(gtinCode, new ArrayList(Arrays.asList(epcTag)));
            }
            else {
                if(gtinItems.keySet().contains(gtinCode)) {
                    ArrayList<EpcTag> epcItems = gtinItems.get(gtinCode);

                    // Look for EPC in the list
                    boolean matchEpc = false;
                    for(EpcTag item: epcItems) {
                        if(item.getEpc().equals(epcTag.getEpc())) {
                            item.incrementReads();
                            matchEpc = true;

                            break;
                        }
                    }

                    if(!matchEpc) {
                        epcItems.add(epcTag);
                        gtinItems.put(gtinCode, epcItems);
                        containedInMap = true;
                    }
                }
            }

            // The filter is a plain substring test on the key, so an empty filter lists every
            // group; row order follows HashMap iteration.
            filteredGtins.clear();
            filteredItems.clear();

            for(String gtin: gtinItems.keySet()) {
                if(gtin.contains(filter)) {
                    filteredGtins.add(gtin);
                    filteredItems.put(gtin, gtinItems.get(gtin));
                }
            }

            notifyDataSetChanged();
        }

        return containedInMap;
    }

    /**
     * Resets all collections and the filter to empty without sending a change notification.
     */
    public void clear() {
        scannedGtins.clear();
        gtinItems.clear();

        filteredGtins.clear();
        filteredItems.clear();

        filter = "";
    }

    public HashMap<String, ArrayList<EpcTag>> getFilteredItems() {
        return filteredItems;
    }

    public ArrayList<String> getFilteredGtins() {
        return filteredGtins;
    }

    /**
     * Number of distinct lookup keys, ignoring the filter.
     */
    public int getGroupCount() {
        return gtinItems.size();
    }

    public ArrayList<String> getScannedGtins() {
        return scannedGtins;
    }

    /**
     * Number of distinct raw tag ids added, ignoring the filter.
     */
    public int getScannedCount() {
        return scannedGtins.size();
    }

    public void setFilter(String filter) {
        this.filter = filter;

        filteredGtins.clear();
        filteredItems.clear();

        for(String gtin: gtinItems.keySet()) {
            if(gtin.contains(filter)) {
                filteredGtins.add(gtin);
                filteredItems.put(gtin, gtinItems.get(gtin));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof GtinListViewHolder) {
            GtinListViewHolder holder = (GtinListViewHolder) viewHolder;

            Resources resources = MainActivity.getInstance().getResources();
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            // Stretches the row container to the full screen width in pixels.
            params.width = resources.getDisplayMetrics().widthPixels;
            holder.container.setLayoutParams(params);

            ArrayList<EpcTag> row = filteredItems.get(filteredGtins.get(i));

            holder.gtin.setText(filteredGtins.get(i));
            // The count is the group's number of distinct EPCs, not the sum of their reads.
            holder.count.setText(String.valueOf(row.size()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_gtin_list, viewGroup, false);

        return new GtinListViewHolder(view);
    }
}
