/*
 * Builds its children in code: a vertical LinearLayout with a TextView label over a Spinner, the
 * label taking android:text from the XML attributes. Items come in through setItemsArray as a new
 * ArrayAdapter. Every selection first goes through onItemSelected, which sets or clears the
 * label's error and then forwards to the optional OnItemChosenListener.
 */
package com.jalrera.travelizeultrastd.customwidgits;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ArrayRes;

/**
 * A label (the android:text of the XML element) over a Spinner. The chosen-item listener gets
 * this view as its first argument, so one listener can serve several spinners by id.
 */
public class LabelledSpinner extends LinearLayout implements AdapterView.OnItemSelectedListener {
    public TextView label;
    public Spinner spinner;
    public OnItemChosenListener onItemChosenListener = null;
    //When enabled, choosing the first item (the "Select ..." prompt) shows the error text on the label
    public boolean defaultErrorEnabled = true;
    public String defaultErrorText = "Please select an item";

    public interface OnItemChosenListener {
        void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id);

        void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView);
    }

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        // Only android:text is read from the attributes; LinearLayout's constructor handles the
        // rest of the element.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(typedArray.getText(0));
        // Recycled right after the one read, as TypedArray requires.
        typedArray.recycle();
        spinner = new Spinner(context);
        // The spinner's listener must stay this view: replacing it through getSpinner() would skip
        // both the error update and the forwarding.
        spinner.setOnItemSelectedListener(this);
        addView(label);
        addView(spinner);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setItemsArray(String[] items) {
        // Each call builds a new adapter from the given array.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setItemsArray(@ArrayRes int arrayResId) {
        setItemsArray(getResources().getStringArray(arrayResId));
    }

    public void setDefaultErrorEnabled(boolean enabled) {
        defaultErrorEnabled = enabled;
        // Disabling clears a shown error at once; enabling sets no error until the next selection.
        if (!enabled)
            label.setError(null);
    }

    public void setDefaultErrorText(String errorText) {
        // The new text shows only on the next selection of item 0.
        defaultErrorText = errorText;
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void setOnItemChosenListener(OnItemChosenListener listener) {
        onItemChosenListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long id) {
        // With the error enabled, choosing position 0 shows defaultErrorText and choosing position
        // 2 clears it; with it disabled, every selection clears it.
        label.setError(defaultErrorEnabled && position == 0 ? defaultErrorText : null);
        if (onItemChosenListener != null)
            onItemChosenListener.onItemChosen(this, adapterView, itemView, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (onItemChosenListener != null)
            onItemChosenListener.onNothingChosen(this, adapterView);
    }
}
