/*
 * Accumulates RFID inventory readings into one row per tag id, showing its EPC, latest RSSI and
 * read count. tagIds fixes the row order and tags holds each TagRecord, while totalCount sums
 * every read added since the last clear. New ids are announced with item-insert notifications and
 * repeats with item-change notifications, so only the affected row redraws. Tapping a row shows
 * its EPC in a shared dialog builder; long presses go to the inventory fragment.
 */
package com.drametix.tagaccess.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.TagRecord;
import com.drametix.tagaccess.binding.EpcRowBinding;
import com.drametix.tagaccess.ui.function.InventoryFragment;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.tinylog.Logger;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {
    private final InventoryFragment fragment;

    /**
     * One builder is reused for every tap, and each tap replaces its message before showing it.
     */
    private final AlertDialog.Builder detailDialog;
    private final ArrayList<String> tagIds;
    private final ConcurrentHashMap<String, TagRecord> tags;
    private int totalCount;

    public TagListAdapter(InventoryFragment fragment) {
        this.fragment = fragment;

        detailDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_dlg_tag_info))
                .setCancelable(true);

        tagIds = new ArrayList<>();
        tags = new ConcurrentHashMap<>();
        totalCount = 0;
    }

    /**
     * Adds the reads to the total before branching, so new and repeated ids both count. Example:
     * addReading("E1", -50, 3) then addReading("E1", -48, 2) gives totalCount 5, a single row
     * showing RSSI -48, and one insert followed by one change notification.
     */
    public void addReading(String tagId, float rssi, int reads) {
        int position;
        totalCount += reads;

        if(tags.containsKey(tagId)) {
            tags.get(tagId).setRssi(rssi);
            tags.get(tagId).addCount(reads);

            position = tagIds.indexOf(tagId);
            notifyItemChanged(position);
        }
        else {
            tagIds.add(tagId);
            tags.put(tagId, new TagRecord(tagId, rssi, reads));

            // tags and tagIds grow together here, so size minus one is the index just appended to
            // tagIds.
            position = tags.size() - 1;
            notifyItemInserted(position);
        }
    }

    /**
     * Each record is added under its own getEpc() value rather than its map key, and its count is
     * passed as the number of reads.
     */
    public void addTags(ConcurrentHashMap<String, TagRecord> tagRecords) {
        for(String tagId : tagRecords.keySet()) {
            TagRecord tagRecord = tagRecords.get(tagId);

            addReading(tagRecord.getEpc(),
                    tagRecord.getRssi(),
                    tagRecord.getCount());
        }
    }

    public void clear() {
        tags.clear();
        tagIds.clear();

        totalCount = 0;

        // Clearing needs a full refresh because every row position disappears at once.
        notifyDataSetChanged();
    }

    public ConcurrentHashMap<String, TagRecord> getTags() {
        return tags;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder viewHolder, int i) {
        if(tagIds.size() >= i) {
            TagRecord tag = tags.get(tagIds.get(i));
            float rssi = tag.getRssi();

            viewHolder.epc.setText(tag.getEpc());
            viewHolder.rssi.setText(String.valueOf(rssi));
            viewHolder.count.setText(String.valueOf(tag.getCount()));
        }
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_tag_list, viewGroup, false);

        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tagIds == null ? 0 : tagIds.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; RecyclerView uses them only when stable ids are enabled.
        return position;
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView epc;
        public TextView rssi;
        public TextView count;

        public TagViewHolder(View view) {
            super(view);
            EpcRowBinding binding = EpcRowBinding.bind(view);
            epc = binding.rowEpc;
            rssi = binding.rowRssi;
            count = binding.rowCount;

            view.setTag(this);
            view.setOnClickListener(view1 -> onTagClick(view1));
            // The fragment handles long presses and can get this holder from the view tag set
            // above.
            view.setOnLongClickListener(fragment);
        }

        private void onTagClick(View view1) {
            Logger.debug("tag row clicked " + this.getBindingAdapterPosition());
            String tagInfo = String.format("%s", epc.getText().toString());
            detailDialog.setMessage(tagInfo);
            detailDialog.show();
        }
    }
}
