/*
 * An AppCompat edit text that can take on an error look through a custom drawable state and drops
 * it as soon as the text changes. setError stores the flag and asks for the drawable state to be
 * rebuilt, and onCreateDrawableState adds the error attribute while the flag is set, so a
 * state-list background can react to it. getText gives callers an empty editable in place of null.
 */
package com.renmerix.android.cakeday.views;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.renmerix.android.cakeday.R;

import java.util.Objects;

public class CustomEditText extends AppCompatEditText {

    private static final int[] STATE_ERROR = {R.attr.state_error};
    private boolean mIsError = false;

    public CustomEditText(Context context) {
        // Without attributes, as from a layout, so the default edit text style applies.
        this(context, null);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit, including a programmatic setText, clears the error state.
                setError(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void setError(boolean isError)
    {
        mIsError = isError;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is requested so mergeDrawableStates has room for the error attribute.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsError)
        {
            mergeDrawableStates(drawableState, STATE_ERROR);
        }
        return drawableState;
    }

    @Override
    public Editable getText(){
        if(Objects.equals(null, super.getText())) {
            return new SpannableStringBuilder("");
        }
        return super.getText();
    }
}
