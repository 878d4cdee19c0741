/*
 * Shows a list of Temp entries for review, each with a picture, a name and a checkbox bound to the
 * entry's replace flag. Toggling the checkbox writes the flag back into the Temp object held in
 * the list and reports it through the CallbackUtility. A rebind after scrolling therefore shows
 * the toggled state.
 */
package com.renmerix.android.cakeday.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.CallbackUtility;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.EventHolder> {
    private final CallbackUtility callbackUtility;
    /**
     * Null until updateDataSet is called; getItemCount treats that as an empty list.
     */
    private ArrayList<Temp> list;

    public ReviewAdapter(CallbackUtility callbackUtility) {
        this.callbackUtility = callbackUtility;
    }

    public static class EventHolder extends RecyclerView.ViewHolder {
        final ImageView personPicture;
        final TextView personName;
        final MaterialCheckBox syncCheckBox;

        public EventHolder(View itemView) {
            super(itemView);
            personPicture = itemView.findViewById(R.id.personPicture);
            personName = itemView.findViewById(R.id.personName);
            syncCheckBox = itemView.findViewById(R.id.syncCheckBox);
        }
    }

    @NonNull @Override public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.layout_review_people_card_view, parent, false);
        return new EventHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull EventHolder holder, int position) {
        Temp temp = list.get(position);

        // Without picture bytes the generic icon is set, which also replaces a picture left by the
        // row this holder showed before.
        if (temp.getPicture() != null) {
            holder.personPicture.setImageBitmap(BitmapFactory.decodeByteArray(temp.getPicture(), 0, temp.getPicture().length));
        } else {
            holder.personPicture.setImageResource(R.drawable.ic_person);
        }
        holder.personName.setText(temp.getName());
        // The previous row's listener is dropped first, so setting this row's state does not
        // toggle that row. The listener is replaced on every bind so that toggles act on the Temp
        // currently bound to this recycled holder.
        holder.syncCheckBox.setOnCheckedChangeListener(null);
        holder.syncCheckBox.setChecked(temp.getReplaceFlag());
        holder.syncCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag is stored on the Temp in the list before the callback runs, so the callback
            // sees the new value.
            temp.setReplaceFlag(isChecked);
            callbackUtility.updateTemp(temp);
        });
    }

    @Override public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void updateDataSet(ArrayList<Temp> tempList) {
        // Swaps in the new list and rebinds every row; each checkbox state comes from its Temp's
        // flag.
        this.list = tempList;
        notifyDataSetChanged();
    }
}
