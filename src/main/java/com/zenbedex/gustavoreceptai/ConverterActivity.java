/*
 * Converts a volume typed into any one of four fields into the other three. Focus changes record
 * which field is being edited. Each field's text watcher trims extra decimals and, for the edited
 * field only, calls convert. convert turns the typed amount into a base amount and writes it into
 * every other field divided by that field's factor.
 */
package com.zenbedex.gustavoreceptai;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public class ConverterActivity extends FragmentActivity implements View.OnFocusChangeListener {
    private static final int[] mIds = { R.id.converter_teaspoon, R.id.converter_tablespoon, R.id.converter_cup, R.id.converter_ml };
    /**
     * Factors pair with mIds by position, so a base amount of 30 shows as 6, 2, 0.12 and 30 in the
     * four fields (2 tablespoons in, for example).
     */
    private static final int[] mVolumes = { 5, 15, 250, 1 };
    private static final int ITEM_COUNT = 4;
    private static final int DECIMAL_PLACES = 5;

    private int mFocusedIndex = -1;
    private NumberFormat mNumberFormat;
    private EditText[] mConvertees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converter_static);

        // The US locale makes '.' the decimal separator, which the watcher's trim looks for.
        // Turning grouping off keeps separators out of written values, so they parse back
        // unchanged.
        mNumberFormat = NumberFormat.getInstance(Locale.US);
        mNumberFormat.setMaximumFractionDigits(DECIMAL_PLACES);
        mNumberFormat.setGroupingUsed(false);

        mConvertees = new EditText[ITEM_COUNT];
        for (int i=0; i < ITEM_COUNT; i++) {
            mConvertees[i] = (EditText)findViewById(mIds[i]);
            mConvertees[i].setOnFocusChangeListener(this);
            mConvertees[i].setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mConvertees[i].addTextChangedListener(new CustomTextWatcher(i));
        }
    }

    private final void convert() {
        double value = 0;
        try {
            // Empty or unparsable text leaves value at 0, so every other field shows 0.
            value = mNumberFormat.parse(mConvertees[mFocusedIndex].getText().toString()).doubleValue() * mVolumes[mFocusedIndex];
        } catch (Exception e) {
        }
        for (int i=0; i < ITEM_COUNT; i++) {
            // The edited field is skipped so its own text is not overwritten. setText on the
            // others fires their watchers, which do not convert because their index is not the
            // focused one.
            if (mFocusedIndex != i)
                mConvertees[i].setText(mNumberFormat.format(value / mVolumes[i]));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mFocusedIndex = 0;
            while ( ! mConvertees[mFocusedIndex].equals(v)
                    && mFocusedIndex < ITEM_COUNT )
                mFocusedIndex++;
        }
    }

    private class CustomTextWatcher implements TextWatcher {
        private int mIndex;

        public CustomTextWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "1.1234567" has its dot at 1 and length 9, so everything from index 7 on is
            // cut, leaving "1.12345".
            int dot = s.toString().indexOf('.');
            // Trim digits beyond DECIMAL_PLACES; the edit re-enters this watcher
            if (dot != -1 && (dot+DECIMAL_PLACES+1) < s.length())
                s.delete(dot+DECIMAL_PLACES+1, s.length());
            else if (mIndex == mFocusedIndex) {
                convert();
            }
        }
    }
}
