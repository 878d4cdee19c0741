/*
 * Shows search results as person cards from a list of Person entries, with an end-of-list image
 * card as the last row. updateDataSet appends a blank Person as that marker, and getItemViewType
 * draws any row whose unique id is the empty string as the image card. Taps and long presses on
 * cards go to the CallbackUtility with the row position. Removing rows through updateDataSet(int)
 * reports an empty result once a single row is left.
 */
package com.renmerix.android.cakeday.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CallbackUtility callbackUtility;
    private ArrayList<Person> list;

    public SearchAdapter(CallbackUtility callbackUtility) {
        this.callbackUtility = callbackUtility;
    }

    public static class EventHolder extends RecyclerView.ViewHolder {
        public final CardView personCard;
        public final CardView personPictureLayout;
        final ImageView personPicture;
        final TextView personName;
        final TextView personDate;

        public EventHolder(View itemView) {
            super(itemView);
            personCard = itemView.findViewById(R.id.personCard);
            personPictureLayout = itemView.findViewById(R.id.personPictureLayout);
            personPicture = itemView.findViewById(R.id.personPicture);
            personName = itemView.findViewById(R.id.personName);
            personDate = itemView.findViewById(R.id.personDate);
        }
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        final CardView imageCardView;
        final ImageView endOfEventsImage;

        public ImageHolder(View itemView) {
            super(itemView);
            imageCardView = itemView.findViewById(R.id.imageCardView);
            endOfEventsImage = itemView.findViewById(R.id.endOfEventsImage);
        }
    }

    // View types: 0 = person, 2 = end-of-list image
    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Only the image type gets its own layout; every other type falls through to a person
        // card.
        if (viewType == AppConstantsUtility.EVENT_CARD_IMAGE) {
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_image_card_view, parent, false);
            return new ImageHolder(viewGroup);
        }

        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_people_card_view, parent, false);
        return new EventHolder(viewGroup);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == AppConstantsUtility.EVENT_CARD_IMAGE) {
            ImageHolder imageHolder = (ImageHolder) holder;

            // The image card is stretched to full width with wrapped height and shows the same
            // end-of-list drawable on every bind.
            imageHolder.imageCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageHolder.endOfEventsImage.setImageResource(R.drawable.ic_end_of_list_v02);
        } else {
            Person person = list.get(position);
            EventHolder eventHolder = (EventHolder) holder;

            // A missing picture resets the view to the person icon, which clears a picture left
            // from the row this holder showed before.
            if (person.getPicture() != null) {
                eventHolder.personPicture.setImageBitmap(BitmapFactory.decodeByteArray(person.getPicture(), 0, person.getPicture().length));
            } else {
                eventHolder.personPicture.setImageResource(R.drawable.ic_person);
            }

            eventHolder.personName.setText(person.getName());
            eventHolder.personDate.setText(DateUtility.getUserReadableDate(person.getDate()));

            // Position is captured at bind time; removals rebind every row through
            // notifyDataSetChanged, which keeps these positions current.
            eventHolder.personCard.setOnClickListener(v -> callbackUtility.showEvent(person, eventHolder, position));
            eventHolder.personCard.setOnLongClickListener(v -> {
                callbackUtility.showEventOptions(person, eventHolder, position);
                return true;
            });
        }
    }

    @Override public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    // Appends an empty person as the end-of-list marker if not already present
    public void updateDataSet(ArrayList<Person> list) {
        // The marker goes into the caller's own list, not a copy. An empty or null list gets no
        // marker, so nothing is shown and getItemCount returns 0.
        if (list != null && list.size() > 0 && !list.get(list.size() - 1).getUniqueId().equals("")) {
            list.add(new Person());
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override public int getItemViewType(int position) {
        // Any row whose unique id is the empty string is drawn as the image card, whatever its
        // other fields hold.
        if (list.get(position).getUniqueId().equals("")) {
            return AppConstantsUtility.EVENT_CARD_IMAGE;
        }
        return AppConstantsUtility.EVENT_CARD_DEFAULT;
    }

    public void updateDataSet(Person person, int position) {
        // Replaces the whole Person at that row and rebinds only that row.
        list.set(position, person);
        notifyItemChanged(position);
    }

    public void updateDataSet(int position) {
        list.remove(position);
        // A size of 1 after removal means one row is left, which is the marker when the list ends
        // with it. For example, [A, marker] minus row 0 leaves [marker] and triggers noDataFound.
        if (list.size() == 1) {
            callbackUtility.noDataFound();
        }
        // A full rebind rather than a single removal notice refreshes the positions captured in
        // the other rows' click listeners, which shift down by one after the removed row.
        notifyDataSetChanged();
    }
}
