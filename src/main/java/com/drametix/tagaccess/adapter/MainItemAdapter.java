/*
 * Shows a list of labelled image buttons, one per added label, each with its own background
 * drawable. Labels keep their insertion order in a list, and their backgrounds sit in a map keyed
 * by label. Every button forwards its clicks to the main fragment, which finds the row through the
 * holder set as the button's tag.
 */
package com.drametix.tagaccess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.FunctionItemBinding;
import com.drametix.tagaccess.ui.MainFragment;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MainItemAdapter extends RecyclerView.Adapter<MainItemAdapter.MainItemViewHolder> {
    private Context context;
    private MainFragment fragment;
    private ArrayList<String> items;
    private ConcurrentHashMap<String, Integer> backgrounds;

    public MainItemAdapter(Context context, MainFragment fragment) {
        this.context = context;
        this.fragment = fragment;

        items = new ArrayList<>();
        backgrounds = new ConcurrentHashMap<>();
    }

    /**
     * The label is also the map key, so adding a label again appends a second list entry but
     * overwrites its single background entry.
     */
    public void addItem(String item, int bg) {
        items.add(item);
        backgrounds.put(item, bg);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MainItemViewHolder holder, int i) {
        String item = items.get(i);
        // Unboxing throws NullPointerException if the label has no background; labels added
        // through addItem always have one.
        int bg = backgrounds.get(item);

        holder.label.setText(items.get(i));
        holder.button.setBackgroundResource(bg);
    }

    @NonNull
    @Override
    public MainItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_main_item, viewGroup, false);

        return new MainItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count is the number of distinct labels, taken from the map, not the list length.
        return backgrounds == null ? 0 : backgrounds.size();
    }

    public class MainItemViewHolder extends RecyclerView.ViewHolder {
        public ImageButton button;
        public TextView label;

        public MainItemViewHolder(View view) {
            super(view);
            FunctionItemBinding binding = FunctionItemBinding.bind(view);
            button = binding.functionButton;
            label = binding.functionName;

            button.setOnClickListener(fragment);
            // The tag lets the fragment's click handler map the button back to this holder and its
            // position.
            button.setTag(this);
        }
    }
}
