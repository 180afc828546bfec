/*
 * Single-choice RecyclerView adapter: each bind sets a row's radio button from select, and a click
 * stores the row's position in select and rebinds all rows, so just one button stays checked.
 */
package com.dravavex.smartcharger.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavex.smartcharger.R;

/**
 * 语言列表，单选：点击一行就选中它，getSelect返回选中的下标。
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    private final String[] names;
    /**
     * Starts as the index given by the caller; names.length items are valid.
     */
    private int select;

    public LanguageAdapter(String[] names, int select) {
        this.names = names;
        this.select = select;
    }

    public int getSelect() {
        return select;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(names[position]);
        holder.check.setChecked(position == select);
        holder.itemView.setOnClickListener(v -> {
            // The holder's position at click time is used, not the bound one, because a holder can
            // be reused for another row.
            select = holder.getAdapterPosition();
            // Rebinds every row so the old choice is unchecked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final RadioButton check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_language);
            check = itemView.findViewById(R.id.rb_language);
        }
    }
}
