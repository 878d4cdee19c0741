/*
 * Lists the events of a list of people on a profile screen, one card per Person with a picture, a
 * description, a date and a colored picture frame. Which picture and description a card gets
 * depends on whether the person's name equals myProfileName. Rows for that name show the event
 * icon and the shorter description. Other people show their picture if present, with a text that
 * names them. Both the list and the name come from updateDataSet, and taps go to the
 * CallbackUtility.
 */
package com.renmerix.android.cakeday.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class MyProfileEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held weakly so the adapter does not keep the Context alive; each get() during binding
     * expects it to still be reachable.
     */
    private final WeakReference<Context> context;
    private final CallbackUtility callbackUtility;
    private ArrayList<Person> list;
    /**
     * Compared with each person's name during binding; while it is null every card uses the event
     * icon and the description that names the person.
     */
    private String myProfileName;

    public MyProfileEventAdapter(Context context, CallbackUtility callbackUtility) {
        this.context = new WeakReference<>(context);
        this.callbackUtility = callbackUtility;
    }

    public static class EventHolder extends RecyclerView.ViewHolder {
        public final CardView myProfileEventCard;
        public final CardView myProfileEventPictureLayout;
        final ImageView myProfileEventPicture;
        final TextView myProfileEventDescription;
        final TextView myProfileEventDate;

        public EventHolder(View itemView) {
            super(itemView);
            myProfileEventCard = itemView.findViewById(R.id.myProfileEventCard);
            myProfileEventPictureLayout = itemView.findViewById(R.id.myProfileEventPictureLayout);
            myProfileEventPicture = itemView.findViewById(R.id.myProfileEventPicture);
            myProfileEventDescription = itemView.findViewById(R.id.myProfileEventDescription);
            myProfileEventDate = itemView.findViewById(R.id.myProfileEventDate);
        }
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_my_profile_events_card_view, parent, false);
        return new EventHolder(viewGroup);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Person person = list.get(position);
        EventHolder eventHolder = (EventHolder) holder;

        // A picture is decoded only for someone other than the profile name who has one. Rows for
        // the profile name, rows without a picture, and every row while myProfileName is null get
        // the icon for the event type.
        if (myProfileName != null && !myProfileName.equals(person.getName()) && person.getPicture() != null) {
            eventHolder.myProfileEventPicture.setImageBitmap(BitmapFactory.decodeByteArray(person.getPicture(), 0, person.getPicture().length));
        } else {
            eventHolder.myProfileEventPicture.setImageResource(getEventResource(person));
        }

        if (myProfileName != null && myProfileName.equals(person.getName())) {
            // Format one fills in just the event; format two fills in the person's name and then
            // the event.
            eventHolder.myProfileEventDescription.setText(context.get().getString(R.string.my_profile_event_description_1, person.getEvent()));
        } else {
            eventHolder.myProfileEventDescription.setText(context.get().getString(R.string.my_profile_event_description_2, person.getName(), person.getEvent()));
        }
        // Shifted by one, so the first row takes the second color: position 0 gives index 1 and
        // color01, and position 6 gives 7 % 7 = 0 and color06.
        eventHolder.myProfileEventPictureLayout.setCardBackgroundColor(getBackgroundColor(position + 1));
        eventHolder.myProfileEventDate.setText(DateUtility.getUserReadableDate(person.getDate()));

        eventHolder.myProfileEventCard.setOnClickListener(v -> callbackUtility.showEvent(person, eventHolder));
    }

    @Override public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    private int getEventResource(Person person) {
        if (Objects.equals(AppConstantsUtility.EVENT_BIRTHDAY, person.getEvent())) {
            return R.drawable.ic_event_birthday;
        } else if (Objects.equals(AppConstantsUtility.EVENT_WEDDING_ANNIVERSARY, person.getEvent())) {
            return R.drawable.ic_event_wedding_anniversary;
        }
        return R.drawable.ic_event_other;
    }

    private int getBackgroundColor(int position) {
        Resources resources = context.get().getResources();

        // Seven colors repeat in this order down the list, so rows seven apart share a color.
        int[] colorResourceArray = {
                R.color.color06,
                R.color.color01,
                R.color.color02,
                R.color.color05,
                R.color.color08,
                R.color.color04,
                R.color.color07
        };
        return resources.getColor(colorResourceArray[position % colorResourceArray.length]);
    }

    public void updateDataSet(String myProfileName, ArrayList<Person> list) {
        this.list = list;
        // Both fields are set before the notify, so the rebind sees the new list and the new name
        // together.
        this.myProfileName = myProfileName;
        notifyDataSetChanged();
    }
}
