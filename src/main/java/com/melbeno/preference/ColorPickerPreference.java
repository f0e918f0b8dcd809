/*
 * Stores a colour picked in a dialog as a decimal integer string preference. A single
 * ColorPickerView, built in the constructor, is reused each time the dialog opens.
 * onBindDialogView seeds it from the stored string and moves it into the inflated layout.
 * onDialogClosed reads its colour back and saves it through setValue once the change listener
 * accepts it. When the preference is not persistent, the value survives instance-state saving
 * through SavedState.
 */
package com.melbeno.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melbeno.wallpaper.starfield.paid.R;
import com.melbeno.widget.ColorPickerView;

public class ColorPickerPreference extends DialogPreference {

    private Context mContext;
    /**
     * Colour as a decimal int string, for example "-1"; null until an initial value has been set.
     */
    private String mValue;
    private ColorPickerView mColorPicker;

    /**
     * Live changes are ignored, because the picker's colour is read only when the dialog closes
     * with a positive result.
     */
    private ColorPickerView.OnColorChangedListener onColorChangedListener = new ColorPickerView.OnColorChangedListener() {
        @Override
        public void colorChanged(int color) {
        }
    };

    public ColorPickerPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Created once here and reused for every dialog, so state set on it persists between
        // openings.
        mColorPicker = new ColorPickerView(context, onColorChangedListener, 16777215);
        mColorPicker.setId(android.R.id.edit);
        mColorPicker.setEnabled(true);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public ColorPickerPreference(Context context) {
        this(context, null);
    }

    public void setValue(String value) {
        // With this class's override of shouldDisableDependents, both checks give false and no
        // notification is sent; an overriding subclass would get dependents notified on a change.
        final boolean wasBlocking = shouldDisableDependents();
        mValue = value;
        persistString(getValue());
        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }

    public String getValue() {
        return mValue;
    }

    @Override
    protected View onCreateDialogView() {
        // The picker is not part of this layout; onBindDialogView inserts it into the layout's
        // preference_container.
        return LayoutInflater.from(mContext).inflate(
                R.layout.preference_dialog_seekbar, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        try {
            // A null or non-numeric value makes parseInt throw, and the catch falls back to the
            // constructor's constant; "-16711936" parses directly to that int.
            mColorPicker.setCenterPaintColor(Integer.parseInt(getValue()));
        }
        catch(Exception e) {
            mColorPicker.setCenterPaintColor(16777215);
        }

        // The reused picker may still sit in the previous dialog's layout, and a view can have
        // only one parent, so it is detached first or addView would throw IllegalStateException.
        ViewParent oldParent = mColorPicker.getParent();
        if (oldParent != view) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(mColorPicker);
            }
            onAddColorPickerToDialogView(view, mColorPicker);
        }
    }

    protected void onAddColorPickerToDialogView(View dialogView,
            ColorPickerView colorPicker) {
        ViewGroup container = dialogView
                .findViewById(R.id.preference_container);
        // If the layout has no container the picker is not shown, yet a positive close still saves
        // whatever colour it holds.
        if (container != null) {
            container.addView(colorPicker, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            final int value = mColorPicker.getCenterPaintColor();
            if (callChangeListener(value)) {
                // The listener receives an Integer, but the value is stored as its decimal string,
                // which parseInt reads back on the next bind.
                setValue(String.valueOf(value));
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        try {
            // The current mValue serves as the fallback when nothing is persisted yet.
            setValue(restoreValue ? getPersistedString(mValue)
                    : (String) defaultValue);
        }
        catch (ClassCastException e) {
            // Reached when a non-string value is stored under this key, so the XML default
            // replaces it.
            setValue((String) defaultValue);
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        return false;
    }

    public ColorPickerView getColorPicker() {
        return mColorPicker;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent value is reloaded from storage, so no extra state is needed.
        if (isPersistent()) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.value = getValue();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // An exact class match is required, so a foreign or subclass state goes straight to the
        // superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.value);
    }

    private static class SavedState extends Preference.BaseSavedState {
        String value;

        public SavedState(Parcel source) {
            super(source);
            // Must read fields in the order writeToParcel writes them.
            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
