/*
 * Collects SGTIN tag reads grouped by GTIN lookup key and shows one row per distinct EPC that
 * passes the current filter. addGtin parses each raw id into an EpcTag and stores it in gtinItems,
 * bumping the read count for a repeated EPC. It then rebuilds the filtered list and map from every
 * stored tag; setFilter does the same rebuild after changing the filter. The filter type becomes
 * an index through filterOptions, and that index picks which tag fields are substring-matched
 * against filterText. Tapping a field in a row opens a dialog whose text can be copied to the
 * clipboard.
 */
package com.drametix.tagaccess.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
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
import com.drametix.tagaccess.binding.ContentTitleBinding;
import com.drametix.tagaccess.binding.TagRowBinding;
import com.drametix.tagaccess.ui.function.barcode.GtinInventoryFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.tinylog.Logger;

public class GtinDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final GtinInventoryFragment fragment;
    /**
     * Raw tag ids as passed to addGtin, each kept once, in first-seen order.
     */
    private final ArrayList<String> scannedGtins;
    private final HashMap<String, ArrayList<EpcTag>> gtinItems;
    /**
     * EPCs of matching tags in display order; row i shows filteredItems.get(filteredGtins.get(i)),
     * so both are refilled together.
     */
    private final ArrayList<String> filteredGtins;
    private final HashMap<String, EpcTag> filteredItems;

    /**
     * A type's position in this list decides the match mode: index 0 matches any field, 1 the EPC,
     * 2 the lookup key and 3 the serial.
     */
    private ArrayList<String> filterOptions = new ArrayList<>();
    private String filterType = "GTIN";
    private String filterText = "";

    /**
     * The options list is held by reference. A filter type missing from it gives index -1, which
     * matches no case, so no rows are shown.
     */
    public GtinDetailAdapter(GtinInventoryFragment fragment, ArrayList<String> options, String filter, String text) {
        this.fragment = fragment;

        scannedGtins = new ArrayList<>();
        gtinItems = new HashMap<>();
        filteredGtins = new ArrayList<>();
        filteredItems = new HashMap<>();

        filterOptions = options;
        filterType = filter;
        filterText = text;
    }

    /**
     * Builds a fresh dialog on each call, using the main activity for the inflater and context.
     * The content scrolls, and tapping it copies the text to the clipboard and shows a toast
     * formatted with the title; the OK button has a null listener, so it only dismisses.
     */
    private void showDetailDialog(String title, String content) {
        LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_tag_detail, null);
        ContentTitleBinding binding = ContentTitleBinding.bind(view);
        binding.title.setText(title);
        binding.content.setText(content);
        binding.content.setMovementMethod(ScrollingMovementMethod.getInstance());

        binding.content.setOnClickListener(view1 -> {
            String contentText = String.format("%s", binding.content.getText().toString());
            ClipboardManager clipboard = (ClipboardManager) MainActivity.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Text", contentText);
            clipboard.setPrimaryClip(clip);
            MainActivity.showToast(String.format(
                    MainActivity.getInstance().getString(R.string.toast_has_been_copied), title),
                    Toast.LENGTH_SHORT);
        });

        AlertDialog.Builder detailDialog = new AlertDialog.Builder(MainActivity.getInstance())
                .setTitle(null)
                .setMessage(null)
                .setView(view)
                .setCancelable(true).setNegativeButton(R.string.dialog_ok, null);
        detailDialog.create().show();
    }

    /**
     * Returns true only when a new EPC joins a lookup key that already had tags. The first tag of
     * a new key, a repeated EPC and an id rejected by isSgtinType all return false, and only the
     * last leaves state and view untouched. Example: adding A (key K), then B (key K), then A
     * again returns false, true, false and leaves K mapped to [A, B] with A's reads incremented
     * once.
     */
    public boolean addGtin(String tagId) {
        ArrayList<String> gtins = new ArrayList<>();
        EpcTag epcTag = new EpcTag(tagId);
        boolean containedInMap = false;

        if (epcTag.isSgtinType(tagId.length())) {
            // An id of SGTIN length whose decoded GTIN is empty is rejected before anything is
            // stored.
            if (epcTag.getGtin().equals("")) {
                Logger.error(tagId + " is not SGTIN 96 or 198 format");

                return false;
            }

            if(!scannedGtins.contains(tagId)) {
                scannedGtins.add(tagId);
            }

            // Entries are keyed by the GTIN lookup key, so tags sharing a GTIN share one list.
            if(gtinItems.size() == 0 ||
                    !gtinItems.keySet().contains(epcTag.getLookupKey())) {
                // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and the later
                // add to this group would otherwise throw UnsupportedOperationException.
                gtinItems.put(epcTag.getLookupKey(), new ArrayList(Arrays.asList(epcTag)));
            }
            else {
                if(gtinItems.keySet().contains(epcTag.getLookupKey())) {
                    ArrayList<EpcTag> epcItems = gtinItems.get(epcTag.getLookupKey());

                    // Look for EPC in the list
                    boolean matchEpc = false;
                    // Within a group a tag is matched by EPC string equality, so the same EPC read
                    // again only increments its read counter and adds no row.
                    for(EpcTag item: epcItems) {
                        if(item.getEpc().equals(epcTag.getEpc())) {
                            item.incrementReads();
                            matchEpc = true;

                            break;
                        }
                    }

                    if(!matchEpc) {
                        epcItems.add(epcTag);
                        gtinItems.put(epcTag.getLookupKey(), epcItems);
                        containedInMap = true;
                    }
                }
            }

            // The filtered view is rebuilt from scratch over every stored tag on each accepted
            // read, so the work grows with the number of distinct EPCs. Row order follows HashMap
            // iteration and can change between rebuilds.
            filteredGtins.clear();
            filteredItems.clear();

            int filterIndex = filterOptions.indexOf(filterType);

            for(String gtin: gtinItems.keySet()) {
                ArrayList<EpcTag> eTags = gtinItems.get(gtin);

                for(EpcTag tag: eTags) {
                    boolean addRecord = false;

                    switch(filterIndex) {
                        case 0: // Match EPC, GTIN or serial number
                            // String.contains returns true for an empty filterText, so an empty
                            // filter keeps every tag in all four modes.
                            if(tag.getEpc().contains(filterText) ||
                                    tag.getLookupKey().contains(filterText) ||
                                    tag.getSerial().contains(filterText)) {
                                addRecord = true;
                            }
                            break;
                        case 1: // Match EPC only
                            if(tag.getEpc().contains(filterText)) {
                                addRecord = true;
                            }
                            break;
                        case 2: // Match GTIN only
                            if(tag.getLookupKey().contains(filterText)) {
                                addRecord = true;
                            }
                            break;
                        case 3: // Match serial number only
                            if(tag.getSerial().contains(filterText)) {
                                addRecord = true;
                            }
                            break;
                    }

                    if(addRecord) {
                        // Entries are keyed by EPC, so filteredGtins holds EPCs here and the map
                        // holds the single tag for each.
                        filteredGtins.add(tag.getEpc());
                        filteredItems.put(tag.getEpc(), tag);
                    }
                }
            }

            notifyDataSetChanged();
        }

        return containedInMap;
    }

    /**
     * Empties every collection and resets the filter to type "GTIN" with empty text. filterOptions
     * is kept, and no change notification is sent from here.
     */
    public void clear() {
        scannedGtins.clear();
        gtinItems.clear();

        filteredGtins.clear();
        filteredItems.clear();

        filterType = "GTIN";
        filterText = "";
    }

    /**
     * Returns the adapter's own map rather than a copy, so a caller that modifies it changes what
     * the rows bind to.
     */
    public HashMap<String, EpcTag> getFilteredItems() {
        return filteredItems;
    }

    public ArrayList<String> getFilteredGtins() {
        return filteredGtins;
    }

    public ArrayList<String> getScannedGtins() {
        return scannedGtins;
    }

    /**
     * Stores the new filter, rebuilds the filtered EPC list and map with the same matching rules
     * as addGtin, then redraws all rows. Example: at index 3 with filterText "123", a tag whose
     * serial contains "123" is kept even if its EPC does not contain it.
     */
    public void setFilter(String filter, String value) {
        ArrayList<String> keys = new ArrayList<>();
        filterType = filter;
        filterText = value;

        filteredGtins.clear();
        filteredItems.clear();
        
        filteredGtins.clear();
        filteredItems.clear();

        int filterIndex = filterOptions.indexOf(filterType);

        for(String gtin: gtinItems.keySet()) {
            ArrayList<EpcTag> epcItems = gtinItems.get(gtin);

            for(EpcTag item: epcItems) {
                boolean addRecord = false;

                switch(filterIndex) {
                    case 0: // Match EPC, GTIN or serial number
                        if(item.getEpc().contains(filterText) ||
                                item.getLookupKey().contains(filterText) ||
                                item.getSerial().contains(filterText)) {
                            addRecord = true;
                        }
                        break;
                    case 1: // Match EPC only
                        if(item.getEpc().contains(filterText)) {
                            addRecord = true;
                        }
                        break;
                    case 2: // Match GTIN only
                        if(item.getLookupKey().contains(filterText)) {
                            addRecord = true;
                        }
                        break;
                    case 3: // Match serial number only
                        if(item.getSerial().contains(filterText)) {
                            addRecord = true;
                        }
                        break;
                }

                if(addRecord) {
                    filteredGtins.add(item.getEpc());
                    filteredItems.put(item.getEpc(), item);
                }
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
        if(viewHolder instanceof  GtinDetailAdapter.GtinDetailViewHolder) {
            GtinDetailAdapter.GtinDetailViewHolder holder = (GtinDetailAdapter.GtinDetailViewHolder) viewHolder;

            Resources resources = MainActivity.getInstance().getResources();
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            // Forces the row container to the full screen width in pixels, overriding the width
            // from the inflated layout.
            params.width = resources.getDisplayMetrics().widthPixels;
            holder.container.setLayoutParams(params);

            // Row i takes its EPC from filteredGtins and fetches the matching tag from
            // filteredItems.
            EpcTag row = filteredItems.get(filteredGtins.get(i));

            holder.epc.setText(row.getEpc());
            holder.gtinText.setText(row.getLookupKey());
            holder.serialNo.setText(row.getSerial());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_gtin_detail_list, viewGroup, false);

        return new GtinDetailAdapter.GtinDetailViewHolder(view);
    }

    private class GtinDetailViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView epc;
        public TextView gtinText;
        public TextView serialNo;

        /**
         * The click handlers read the text shown in the bound views at click time, so after
         * recycling they open the dialog for whichever row the holder now displays.
         */
        public GtinDetailViewHolder(View view) {
            super(view);

            TagRowBinding binding = TagRowBinding.bind(view);
            container = binding.rowLayout;
            epc = binding.epcText;
            gtinText = binding.gtinText;
            serialNo = binding.serialNumberText;

            epc.setOnClickListener(view1 -> onEpcClick(binding, view1));
            binding.gtinText.setOnClickListener(view1 -> onGtinClick(binding, view1));
            binding.serialNumberText.setOnClickListener(view1 -> onSerialClick(binding, view1));
        }

        private void onEpcClick(TagRowBinding binding, View view1) {
            showDetailDialog("EPC", binding.epcText.getText().toString());
        }

        private void onGtinClick(TagRowBinding binding, View view1) {
            showDetailDialog("GTIN", binding.gtinText.getText().toString());
        }

        private void onSerialClick(TagRowBinding binding, View view1) {
            // The serial dialog's title comes from a string resource, while the EPC and GTIN
            // dialogs use fixed titles.
            showDetailDialog(
                    MainActivity.getInstance().getString(R.string.text_serial_no),
                    binding.serialNumberText.getText().toString());
        }
    }
}
