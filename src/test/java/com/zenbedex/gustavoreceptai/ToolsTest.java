/*
 * Robolectric tests of two tools reached from the main screen's tool category. tools() opens that
 * category, and each test clicks into its own activity. The grocery test adds items through the
 * empty view's field and the list header's field, ticks and unticks a row, and clears the list.
 * The converter test types tablespoons and reads the other unit fields.
 */
package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static MainActivity tools() {
        MainActivity main = AppRunner.start();
        AppRunner.click(main, R.id.category_tool);
        return main;
    }

    /**
     * Child 0 is the header row holding the add field once the list has items, so items start at
     * child 1.
     */
    private static String grocery(ListView list, int position) {
        return ((CheckedTextView) list.getChildAt(position)).getText().toString();
    }

    @Test
    public void groceryListAddsTicksAndClears() {
        MainActivity main = tools();
        AppRunner.click(main, R.id.tools_grocery);
        GroceryListActivity grocery = AppRunner.next(main, GroceryListActivity.class);
        AppRunner.waitUntil(() -> grocery.findViewById(android.R.id.list) != null);

        // An empty list shows the add field in its empty view; an empty entry adds nothing.
        View empty = grocery.<ListView>findViewById(android.R.id.list).getEmptyView();
        // With no text entered the click is handled but adds nothing; the count after milk
        // confirms this.
        assertTrue(empty.findViewById(R.id.grocery_add_button).performClick());
        EditText entry = empty.findViewById(R.id.grocery_add_text);
        entry.setText("milk");
        assertTrue(empty.findViewById(R.id.grocery_add_button).performClick());
        // Two rows: the header and milk.
        ListView list = AppRunner.list(grocery, 2);
        assertEquals(2, list.getCount());
        assertEquals("milk", grocery(list, 1));

        EditText header = (EditText) list.getChildAt(0).findViewById(R.id.grocery_add_text);
        header.setText("bread");
        // The Done action adds the typed text and empties the field.
        header.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", header.getText().toString());
        list = AppRunner.list(grocery, 3);
        assertEquals("bread", grocery(list, 1));

        // Bread went in at row 1, so row 2 is now milk.
        AppRunner.clickRow(list, 2);
        // The tick is polled until it shows, through a fresh lookup of the list each time, rather
        // than read once.
        AppRunner.waitUntil(() -> ((CheckedTextView) grocery.<ListView>findViewById(android.R.id.list).getChildAt(2)).isChecked());
        ListView ticked = AppRunner.list(grocery, 3);
        AppRunner.clickRow(ticked, 2);
        AppRunner.waitUntil(() -> !((CheckedTextView) grocery.<ListView>findViewById(android.R.id.list).getChildAt(2)).isChecked());

        AppRunner.click(grocery, R.id.grocery_clear);
        // Waits for the adapter count to drop to 1 after clearing.
        AppRunner.waitUntil(() -> grocery.<ListView>findViewById(android.R.id.list).getAdapter().getCount() == 1);
    }

    @Test
    public void converterFillsTheOtherUnits() {
        MainActivity main = tools();
        AppRunner.click(main, R.id.tools_converter);
        ConverterActivity converter = AppRunner.next(main, ConverterActivity.class);
        EditText tablespoons = converter.findViewById(R.id.converter_tablespoon);
        tablespoons.requestFocus();
        tablespoons.setText("2");
        // From these values, 1 tablespoon is 3 teaspoons, 15 ml and 0.06 cup.
        assertEquals("6", converter.<EditText>findViewById(R.id.converter_teaspoon).getText().toString());
        assertEquals("0.12", converter.<EditText>findViewById(R.id.converter_cup).getText().toString());
        assertEquals("30", converter.<EditText>findViewById(R.id.converter_ml).getText().toString());
        // Digits past five decimal places are dropped; an empty field shows 0 in the others.
        tablespoons.setText("0.1234567");
        // 0.1234567 is cut to five decimals, 0.12345, and 0.12345 × 15 gives the 1.85175 ml shown
        // next.
        assertEquals("0.12345", tablespoons.getText().toString());
        assertEquals("1.85175", converter.<EditText>findViewById(R.id.converter_ml).getText().toString());
        tablespoons.setText("");
        assertEquals("0", converter.<EditText>findViewById(R.id.converter_cup).getText().toString());
    }
}
