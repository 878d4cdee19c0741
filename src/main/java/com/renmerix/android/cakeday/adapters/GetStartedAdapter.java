/*
 * Serves the pages of a ViewPager from a list of GetStarted entries, each page showing that
 * entry's image, title and description. instantiateItem builds and attaches a page and returns the
 * page view itself as its key. isViewFromObject matches a view to that key by identity, and
 * destroyItem detaches the view when the pager drops the page.
 */
package com.renmerix.android.cakeday.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.GetStarted;

import java.util.List;

public class GetStartedAdapter extends PagerAdapter {
    private final Context context;
    private final List<GetStarted> getStartedList;

    public GetStartedAdapter(Context context, List<GetStarted> getStartedList) {
        this.context = context;
        this.getStartedList = getStartedList;
    }

    @Override public int getCount() {
        return getStartedList.size();
    }

    @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the view can be filled first; it is added to the container
        // explicitly below, as PagerAdapter requires.
        View view = inflater.inflate(R.layout.layout_get_started, container, false);

        ImageView getStartedImage = view.findViewById(R.id.getStartedImage);
        TextView getStartedTitle = view.findViewById(R.id.getStartedTitle);
        TextView getStartedDescription = view.findViewById(R.id.getStartedDescription);

        getStartedImage.setImageResource(getStartedList.get(position).getGetStartedImage());
        getStartedTitle.setText(getStartedList.get(position).getGetStartedTitle());
        getStartedDescription.setText(getStartedList.get(position).getGetStartedDescription());

        container.addView(view);
        return view;
    }

    @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }
}
