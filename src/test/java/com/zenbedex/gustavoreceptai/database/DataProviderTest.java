/*
 * Tests the app's content provider through a ContentResolver. column queries one column and
 * returns its values as strings, and row appends an id to a content Uri. The tests cover row
 * counts, single-row Uris combined with selections, writes to the dish like, grocery and
 * productHave tables, and rejected Uris. They also cover the joined views for ingredient names and
 * owned-product counts, and keeping user tables when an old database is opened.
 */
package com.zenbedex.gustavoreceptai.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    /**
     * The application's resolver, so queries reach the provider declared for DataContract's
     * authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Projects a single column and reads it with getString, so numbers and booleans come back as
     * text, such as "1". The cursor is closed before returning.
     */
    private List<String> column(Uri uri, String column, String selection, String order, String... args) {
        Cursor c = resolver.query(uri, new String[]{column}, selection, args, order);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    private static Uri row(Uri uri, long id) {
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Test
    public void providerAnswersItsUris() {
        // The seeded data holds 7 categories.
        assertEquals(7, column(DataContract.Category.CONTENT_URI, "categoryName", null, null).size());
        assertEquals(List.of("Pancakes"), column(row(DataContract.Category.CONTENT_URI, 3), "categoryName", null, null));
        assertEquals(List.of("Honey cake"), column(row(DataContract.Dish.CONTENT_URI, 2), "dishName", null, null));
        assertEquals(List.of("Egg"), column(row(DataContract.Product.CONTENT_URI, 7), "productName", null, null));
        // A row's id joins the caller's selection.
        assertEquals(List.of("Honey cake"), column(row(DataContract.Dish.CONTENT_URI, 2), "dishName", "categoryId=?", null, "2"));
        // Dish 2 is in category 2, so asking row 2 with categories 1 or 3 returns nothing; the id
        // and the selection must both match.
        assertEquals(List.of(), column(row(DataContract.Dish.CONTENT_URI, 2), "dishName", "categoryId=? OR categoryId=?", null, "1", "3"));
        assertEquals(4, column(DataContract.Ingredient.CONTENT_URI, "ingredientAlias", "dishId=?", null, "1").size());
        assertEquals(3, column(DataContract.Image.CONTENT_URI, "imageUri", "dishId=?", null, "1").size());
        assertEquals(8, column(DataContract.DishIngredient.CONTENT_URI, "dishName", null, null).size());
        // All 18 products start as not owned.
        assertEquals(18, column(DataContract.ProductHave.CONTENT_URI, "productHave", "productHave=?", null, "0").size());

        ContentValues like = new ContentValues();
        like.put("dishLike", true);
        like.put("_id", 9L);
        // The Uri returned by an insert carries the _id given in the values, here 9.
        assertEquals(row(DataContract.DishIngredient.CONTENT_URI, 9),
                resolver.insert(DataContract.DishIngredient.CONTENT_URI, like));
        like.remove("_id");
        // Updating row 2 changes exactly one row, and reading it back gives the stored like as
        // "1".
        assertEquals(1, resolver.update(row(DataContract.DishIngredient.CONTENT_URI, 2), like, null, null));
        assertEquals(List.of("1"), column(row(DataContract.DishIngredient.CONTENT_URI, 2), "dishLike", null, null));

        ContentValues item = new ContentValues();
        item.put("groceryName", "salt");
        Uri salt = resolver.insert(DataContract.GroceryList.CONTENT_URI, item);
        item.put("groceryName", "pepper");
        resolver.insert(DataContract.GroceryList.CONTENT_URI, item);
        ContentValues checked = new ContentValues();
        checked.put("groceryChecked", true);
        assertEquals(1, resolver.update(salt, checked, null, null));
        assertEquals(List.of("salt"), column(DataContract.GroceryList.CONTENT_URI, "groceryName", "groceryChecked=?", null, "1"));
        // Row id and selection are combined for deletes too: salt's row with a pepper selection
        // deletes 0.
        assertEquals(0, resolver.delete(salt, "groceryName=?", new String[]{"pepper"}));
        assertEquals(1, resolver.delete(salt, null, null));
        assertEquals(List.of("pepper"), column(DataContract.GroceryList.CONTENT_URI, "groceryName", null, null));
        // An empty selection on the whole table deletes the one remaining row, pepper.
        assertEquals(1, resolver.delete(DataContract.GroceryList.CONTENT_URI, "", new String[0]));

        ContentValues have = new ContentValues();
        have.put("productHave", true);
        assertEquals(1, resolver.update(row(DataContract.ProductHave.CONTENT_URI, 7), have, null, null));
        assertEquals(List.of("Egg"), column(DataContract.ProductHave.CONTENT_URI, "productName", "productHave=?", null, "1"));

        // An unknown path under the authority is rejected with IllegalArgumentException, first on
        // query.
        Uri unknown = Uri.withAppendedPath(DataContract.AUTHORITY_URI, "recipe");
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Insert, delete and update all throw for the unknown path and for Dish, which can only be
        // read.
        for (Uri readOnly : new Uri[]{unknown, DataContract.Dish.CONTENT_URI}) {
            try {
                resolver.insert(readOnly, item);
                fail();
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.delete(readOnly, null, null);
                fail();
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.update(readOnly, item, null, null);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void joinedViewsNameIngredientsAndCountTheProductsYouHave() {
        // Honey cake names butter in two ingredients; the names list each product once.
        String[] names = column(DataContract.DishIngredient.CONTENT_URI, "ingredientNames", "dishName=?", null, "Honey cake")
                .get(0).split(", ");
        // The set comparison checks which products are named, and the length check below shows
        // none is listed twice.
        assertEquals(new TreeSet<>(List.of("Butter", "Egg", "Flour", "Honey", "Sugar")), new TreeSet<>(List.of(names)));
        assertEquals(5, names.length);
        ContentValues have = new ContentValues();
        have.put("productHave", true);
        // The provider binds no arguments for productHave, so the selection carries its values.
        resolver.update(DataContract.ProductHave.CONTENT_URI, have, "_id IN (3, 13)", null);
        // dish/ingredient/count is the counting view, not a row of dish/ingredient; no product owned counts 0.
        assertEquals(List.of("Cucumber salad 2", "Cold beetroot soup 1", "Honey cake 0"),
                column(DataContract.DishLeast.CONTENT_URI, "dishName || ' ' || dishIngredientHaveCount",
                        "dishName IN (?, ?, ?)", "dishIngredientHaveCount DESC", "Cucumber salad", "Cold beetroot soup", "Honey cake"));
    }

    @Test
    public void userTablesSurviveAnUpgrade() {
        // Builds, at the provider's database path, a database already holding grocery and
        // productHave tables with one row each.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("gustavo_receptai_pref").getPath();
        new java.io.File(path).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE grocery (_id INTEGER PRIMARY KEY, groceryName TEXT, groceryChecked BOOLEAN,"
                + " groceryDishId INTEGER, groceryIngredientId INTEGER UNIQUE ON CONFLICT IGNORE)");
        old.execSQL("INSERT INTO grocery (groceryName) VALUES (?)", new Object[]{"flour"});
        old.execSQL("CREATE TABLE productHave (_id INTEGER, productHave BOOLEAN)");
        old.execSQL("INSERT INTO productHave VALUES (?, ?)", new Object[]{7, 1});
        // Version 120 marks the file as an older schema. The next provider query opens this file
        // and must keep its grocery and productHave rows.
        old.setVersion(120);
        old.close();

        // The grocery row survives, and product 7, Egg, is still owned.
        assertEquals(List.of("flour"), column(DataContract.GroceryList.CONTENT_URI, "groceryName", null, null));
        assertEquals(List.of("Egg"), column(DataContract.ProductHave.CONTENT_URI, "productName", "productHave=?", null, "1"));
        // All 18 products are present after opening, and all 8 dishes read back with the like
        // unset.
        assertEquals(18, column(DataContract.ProductHave.CONTENT_URI, "productName", null, null).size());
        assertEquals(8, column(DataContract.DishIngredient.CONTENT_URI, "dishLike", "dishLike=?", null, "0").size());
    }
}
