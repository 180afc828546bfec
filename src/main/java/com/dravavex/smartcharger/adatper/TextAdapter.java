/*
 * Shows each stored text; the listeners set in onBindViewHolder pass clicks back through
 * TextEvent, so the owner decides how to resend or delete.
 */
package com.dravavex.smartcharger.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.dao.bean.TextHistory;

import java.util.List;

/**
 * 文字历史列表：点击再次发送该文字，长按删除。
 */
public class TextAdapter extends RecyclerView.Adapter<TextAdapter.Holder> {
    private final List<TextHistory> list;
    /**
     * Gets every click and long click; must not be null.
     */
    private final TextEvent event;

    public TextAdapter(List<TextHistory> list, TextEvent event) {
        this.list = list;
        this.event = event;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextHistory history = list.get(position);
        holder.text.setText(history.getText());
        // The lambda captures this bind's history, so a click sends that item's stored bytes
        // without encoding the text again.
        holder.itemView.setOnClickListener(v -> event.click(history.getText(), history.getTextData()));
        holder.itemView.setOnLongClickListener(v -> {
            event.longClick(history);
            // true consumes the long press, so the click does not fire as well.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_item_text);
        }
    }

    /**
     * Implemented by the owner: click gets the text and its saved bytes, longClick the whole
     * record to delete.
     */
    public interface TextEvent {
        void click(String str, byte[] bytes);

        void longClick(TextHistory history);
    }
}
