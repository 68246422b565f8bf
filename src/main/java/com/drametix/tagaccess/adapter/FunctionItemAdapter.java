/*
 * Shows named function buttons in a RecyclerView, each button drawn with a background drawable
 * resource. nameList gives the row order while functionList maps each name to its resource id; add
 * and remove update both and redraw the whole list. All button clicks go to the MainFragment,
 * which can reach the row's holder through the button's tag.
 */
package com.drametix.tagaccess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.databinding.RowMainItemBinding;
import com.drametix.tagaccess.ui.MainFragment;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FunctionItemAdapter extends RecyclerView.Adapter<FunctionItemAdapter.FunctionItemViewHolder> {
    /**
     * Insertion order of names; a row's position indexes this list.
     */
    private ArrayList<String> nameList;
    /**
     * Name to drawable resource id; its size is the item count.
     */
    private ConcurrentHashMap<String, Integer> functionList;
    private MainFragment fragment;
    private Context context;

    public FunctionItemAdapter(Context context, MainFragment fragment) {
        nameList = new ArrayList<String>();
        functionList = new ConcurrentHashMap<String, Integer>();
        this.fragment = fragment;
        this.context = context;
    }

    public class FunctionItemViewHolder extends RecyclerView.ViewHolder {
        public ImageButton imgButton;
        public TextView functionName;

        public FunctionItemViewHolder(View itemView) {
            super(itemView);
            RowMainItemBinding binding = RowMainItemBinding.bind(itemView);
            imgButton = binding.btnFunction;
            functionName = binding.functionName;
            // One listener, the fragment, serves every button, so the holder is stored as the tag
            // to tell rows apart.
            imgButton.setOnClickListener(fragment);
            imgButton.setTag(this);
        }
    }

    @Override
    public FunctionItemAdapter.FunctionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_main_item, parent, false);
        FunctionItemViewHolder vh = new FunctionItemViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(FunctionItemAdapter.FunctionItemViewHolder holder, int position) {
        // Unboxes the mapped id, so the name at this position must be a key in functionList.
        int res = functionList.get(nameList.get(position));

        holder.functionName.setText(nameList.get(position));
        holder.imgButton.setBackgroundResource(res);
    }

    @Override
    public int getItemCount() {
        if (functionList == null) {
            return 0;
        }
        // Counting the map, not the list: after add("A", 1) and add("A", 2), nameList is [A, A]
        // but the map is {A: 2}, so one row shows "A" with resource 2.
        return functionList.size();
    }

    public void add(String name, int resId) {
        nameList.add(name);
        functionList.put(name, resId);
        this.notifyDataSetChanged();
    }

    public void remove(String name) {
        if (functionList.containsKey(name)) {
            // List.remove(Object) drops only the first matching name.
            nameList.remove(name);
            functionList.remove(name);
            this.notifyDataSetChanged();
        }
    }
}
