/*
 * A frame layout with the same error drawable state as the custom edit text: setError toggles a
 * flag and refreshes the drawable state, which includes the error attribute while the flag is set.
 * Every setVisibility call clears the error, whatever visibility is passed.
 */
package com.renmerix.android.cakeday.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renmerix.android.cakeday.R;

public class CustomFrameLayout extends FrameLayout {

    private static final int[] STATE_ERROR = {R.attr.state_error};
    private boolean mIsError = false;

    public CustomFrameLayout(@NonNull Context context) {
        super(context);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setError(boolean isError)
    {
        mIsError = isError;
        refreshDrawableState();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        setError(false);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // The extra slot holds the merged error attribute.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsError)
        {
            mergeDrawableStates(drawableState, STATE_ERROR);
        }
        return drawableState;
    }

}
