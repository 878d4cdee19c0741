/*
 * Feeds a RecyclerView from a list of Event entries, each drawn as a person card, a section header
 * or an image card depending on which of its fields are filled. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it, all reading the
 * same eventList by position. The same list backs the sticky-header callbacks, which walk
 * backwards to find the header above a row and bind its text into a separate header view. Nothing
 * is shown until updateDataSet supplies a list, and taps on person cards are handed to the
 * CallbackUtility.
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
import com.renmerix.android.cakeday.models.Event;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.CallbackUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.views.CustomRecyclerViewDecoration;

import java.util.ArrayList;
import java.util.Objects;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomRecyclerViewDecoration.SectionCallback {
    /**
     * Receives the click and long-click actions from person cards; the adapter only forwards them
     * with the person, its holder and its position.
     */
    private final CallbackUtility callbackUtility;
    /**
     * Stays null until the first updateDataSet call; getItemCount then reports 0, so no binding or
     * view-type lookup reads it before then.
     */
    private ArrayList<Event> eventList;

    public EventAdapter(CallbackUtility callbackUtility) {
        this.callbackUtility = callbackUtility;
    }

    /**
     * Keeps the views of one person card so a recycled row is rebound without repeating the
     * findViewById lookups.
     */
    public static class EventHolder extends RecyclerView.ViewHolder {
        public final CardView personCard;
        public final CardView personPictureLayout;
        public final ImageView personPicture;
        public final TextView personName;
        public final TextView personDate;
        public final ImageView personAltered;
        public final ImageView personSource;
        public final ImageView personEvent;
        public final ImageView personFavourite;

        public EventHolder(View itemView) {
            super(itemView);
            personCard = itemView.findViewById(R.id.personCard);
            personPictureLayout = itemView.findViewById(R.id.personPictureLayout);
            personPicture = itemView.findViewById(R.id.personPicture);
            personName = itemView.findViewById(R.id.personName);
            personDate = itemView.findViewById(R.id.personDate);
            personAltered = itemView.findViewById(R.id.personAltered);
            personSource = itemView.findViewById(R.id.personSource);
            personEvent = itemView.findViewById(R.id.personEvent);
            personFavourite = itemView.findViewById(R.id.personFavourite);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView eventHeader;

        public HeaderHolder(View itemView) {
            super(itemView);
            eventHeader = itemView.findViewById(R.id.eventHeader);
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

    // View types: 0 = person, 1 = header, 2 = image
    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == AppConstantsUtility.EVENT_CARD_HEADER) {
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_header_card_view, parent, false);
            return new HeaderHolder(viewGroup);
        } else if (viewType == AppConstantsUtility.EVENT_CARD_IMAGE) {
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_image_card_view, parent, false);
            return new ImageHolder(viewGroup);
        }

        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_events_card_view, parent, false);
        return new EventHolder(viewGroup);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type comes from getItemViewType, so the cast in each branch matches the holder that
        // onCreateViewHolder built for that type.
        if (holder.getItemViewType() == AppConstantsUtility.EVENT_CARD_DEFAULT) {
            Person person = eventList.get(position).getPerson();
            EventHolder eventHolder = (EventHolder) holder;

            // A stored picture is decoded from its bytes on every bind. Without one the generic
            // person icon is set, which also clears an image left by the row this holder showed
            // before.
            if (person.getPicture() != null) {
                eventHolder.personPicture.setImageBitmap(BitmapFactory.decodeByteArray(person.getPicture(), 0, person.getPicture().length));
            } else {
                eventHolder.personPicture.setImageResource(R.drawable.ic_person);
            }

            eventHolder.personName.setText(person.getName());
            eventHolder.personDate.setText(DateUtility.getUserReadableDate(person.getDate()));
            eventHolder.personFavourite.setImageResource(getFavouriteResource(person));
            // The altered mark shows only for people that are both altered and sourced from
            // Facebook. INVISIBLE rather than GONE keeps its space, so the card layout does not
            // shift between rows.
            eventHolder.personAltered.setVisibility(person.getAltered() && Objects.equals(AppConstantsUtility.SOURCE_FACEBOOK, person.getSource()) ? View.VISIBLE : View.INVISIBLE);
            eventHolder.personEvent.setImageResource(getEventResource(person));
            eventHolder.personSource.setImageResource(getSourceResource(person));

            // The lambdas capture position at bind time; updateDataSet(Person, int) rebinds the
            // row, so a changed person is picked up by new listeners.
            eventHolder.personCard.setOnClickListener(v -> callbackUtility.showEvent(person, eventHolder, position));
            eventHolder.personCard.setOnLongClickListener(v -> {
                callbackUtility.showEventOptions(person, eventHolder, position);
                return true;
            });
        } else if (holder.getItemViewType() == AppConstantsUtility.EVENT_CARD_HEADER) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.eventHeader.setText(eventList.get(position).getHeader());
        } else if (holder.getItemViewType() == AppConstantsUtility.EVENT_CARD_IMAGE) {
            ImageHolder imageHolder = (ImageHolder) holder;

            // Only an image entry whose header is the empty string is stretched to full width with
            // wrapped height; one with a null header keeps the size from its layout.
            if (!Objects.equals(null, eventList.get(position).getHeader()) && Objects.equals("", eventList.get(position).getHeader())) {
                imageHolder.imageCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            imageHolder.endOfEventsImage.setImageResource(eventList.get(position).getDrawable());
        }
    }

    @Override public int getItemViewType(int position) {
        // The header check comes first, so an entry with a non-empty header is a header even if it
        // also has a person. An empty header with no person falls through to the image type; for
        // example header "" and person null gives EVENT_CARD_IMAGE.
        if (!Objects.equals(null, eventList.get(position).getHeader()) && !Objects.equals("", eventList.get(position).getHeader())) {
            return AppConstantsUtility.EVENT_CARD_HEADER;
        }
        if (Objects.equals(null, eventList.get(position).getPerson())) {
            return AppConstantsUtility.EVENT_CARD_IMAGE;
        }
        return AppConstantsUtility.EVENT_CARD_DEFAULT;
    }

    @Override public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return eventList != null ? eventList.size() : 0;
    }

    /**
     * Anything other than a birthday or a wedding anniversary, including a null event, gets the
     * generic event icon.
     */
    private int getEventResource(Person person) {
        if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
            return R.drawable.ic_event_birthday;
        } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
            return R.drawable.ic_event_wedding_anniversary;
        }
        return R.drawable.ic_event_other;
    }

    private int getFavouriteResource(Person person) {
        if (person.getFavourite()) {
            return R.drawable.ic_favourite_selected;
        }
        return R.drawable.ic_favourite_unselected;
    }

    private int getSourceResource(Person person) {
        if (Objects.equals(AppConstantsUtility.SOURCE_FACEBOOK, person.getSource())) {
            return R.drawable.ic_source_facebook;
        }
        return R.drawable.ic_source_manual;
    }

    public void updateDataSet(ArrayList<Event> eventList) {
        // The list reference itself is kept, so updateDataSet(Person, int) later writes into the
        // caller's list.
        this.eventList = eventList;
        notifyDataSetChanged();
    }

    public void updateDataSet(Person person, int position) {
        // Replaces the person inside the existing Event and rebinds only that row, leaving headers
        // and other rows untouched.
        eventList.get(position).setPerson(person);
        notifyItemChanged(position);
    }

    @Override public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = 0;
        // Starts at the row itself, so a header row returns its own position. The do-while runs
        // the check at least once, so itemPosition must be a valid index.
        int i = itemPosition;
        // Walks up one row at a time. With headers at 0 and 4, row 6 checks 6, 5 and 4 and returns
        // 4. If no header is found down to row 0, the default 0 is returned.
        do {
            if (this.isHeader(i)) {
                headerPosition = i;
                break;
            }
            i -= 1;
        } while (i >= 0);

        return headerPosition;
    }

    @Override public void bindHeaderData(View header, int headerPosition) {
        // The header view is inflated from the layout that getHeaderLayout returns, which is the
        // same layout the header cards use, so it contains eventHeader.
        TextView headerTextView = header.findViewById(R.id.eventHeader);
        headerTextView.setText(eventList.get(headerPosition).getHeader());
    }

    @Override public boolean isHeader(int itemPosition) {
        // Any non-null header counts here, including the empty string, which getItemViewType does
        // not treat as a header.
        return !Objects.equals(null, eventList.get(itemPosition).getHeader());
    }

    @Override public int getHeaderLayout(int headerPosition) {
        return R.layout.layout_header_card_view;
    }
}
