/*
 * Serves the recipe app's data through a content provider backed by SQLite, combining a database
 * copied from the app's assets with a separate database holding dish likes, owned products and a
 * grocery list. A UriMatcher turns each path into a code. query either reads one table directly or
 * builds nested SQL that joins dishes with their ingredient names, like flag and a count of owned
 * ingredients. insert, update and delete accept only a few paths, write only to the separate
 * tables, and notify observers so cursors registered with setNotificationUri reload. The nested
 * DatabaseHelper copies the asset database into place and attaches it under the alias
 * gustavo_receptai, so one connection can join tables from both files.
 */
package com.zenbedex.gustavoreceptai.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.zenbedex.gustavoreceptai.ApplicationConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Implements the DataContract column interfaces so that constants such as DISH_LIKE and
 * PRODUCT_HAVE can be used unqualified.
 */
public class DataProvider extends ContentProvider implements
        DataContract.DishIngredientColumns, DataContract.IngredientColumns,
        DataContract.CategoryColumns, DataContract.ProductHaveColumns,
        BaseColumns, DataContract.DishLeastColumns,
        DataContract.GroceryListColumns{
    /**
     * Set in onCreate and read by every query, insert, update and delete call, so those methods
     * rely on onCreate having run first.
     */
    private static DatabaseHelper sOpenHelper;

    /**
     * match returns NO_MATCH for any path not registered below, and each CRUD method's default
     * case then throws IllegalArgumentException.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Each row code is its collection code plus one. Row cases add an _id filter, joined to the
     * caller's selection with AND, and fall through to the collection case.
     */
    private static final int _CATEGORY = 0;
    private static final int _CATEGORY_ROW = 1;
    private static final int _DISH = 2;
    private static final int _DISH_ROW = 3;
    private static final int _INGREDIENT = 4;
    private static final int _INGREDIENT_ROW = 5;
    private static final int _PRODUCT = 6;
    private static final int _PRODUCT_ROW = 7;
    private static final int _DISH_INGREDIENT = 8;
    private static final int _DISH_INGREDIENT_ROW = 9;
    private static final int _IMAGE = 10;
    private static final int _IMAGE_ROW = 11;
    private static final int _DISH_LEAST = 12;
    private static final int _DISH_LEAST_ROW = 13;
    private static final int _GROCERY_LIST = 14;
    private static final int _GROCERY_LIST_ROW = 15;
    private static final int _PRODUCT_HAVE = 16;
    private static final int _PRODUCT_HAVE_ROW = 17;

    static {
        sUriMatcher.addURI(DataContract.AUTHORITY, "category", _CATEGORY);
        sUriMatcher.addURI(DataContract.AUTHORITY, "category/#", _CATEGORY_ROW);

        sUriMatcher.addURI(DataContract.AUTHORITY, "dish", _DISH);
        sUriMatcher.addURI(DataContract.AUTHORITY, "dish/#", _DISH_ROW);

        // # matches only numeric segments, so "dish/ingredient" reaches this literal path and
        // never _DISH_ROW.
        sUriMatcher.addURI(DataContract.AUTHORITY, "dish/ingredient", _DISH_INGREDIENT);
        sUriMatcher.addURI(DataContract.AUTHORITY, "dish/ingredient/#", _DISH_INGREDIENT_ROW);

        sUriMatcher.addURI(DataContract.AUTHORITY, "image", _IMAGE);
        sUriMatcher.addURI(DataContract.AUTHORITY, "image/#", _IMAGE_ROW);

        sUriMatcher.addURI(DataContract.AUTHORITY, "ingredient", _INGREDIENT);
        sUriMatcher.addURI(DataContract.AUTHORITY, "ingredient/#", _INGREDIENT_ROW);

        sUriMatcher.addURI(DataContract.AUTHORITY, "product", _PRODUCT);
        sUriMatcher.addURI(DataContract.AUTHORITY, "product/#", _PRODUCT_ROW);

        // "count" is not numeric, so it matches here rather than "dish/ingredient/#".
        sUriMatcher.addURI(DataContract.AUTHORITY, "dish/ingredient/count", _DISH_LEAST);
        sUriMatcher.addURI(DataContract.AUTHORITY, "dish/ingredient/count/#", _DISH_LEAST_ROW);

        sUriMatcher.addURI(DataContract.AUTHORITY, "grocery", _GROCERY_LIST);
        sUriMatcher.addURI(DataContract.AUTHORITY, "grocery/#", _GROCERY_LIST_ROW);

        sUriMatcher.addURI(DataContract.AUTHORITY, "productHave", _PRODUCT_HAVE);
        sUriMatcher.addURI(DataContract.AUTHORITY, "productHave/#", _PRODUCT_HAVE_ROW);

    }

    /**
     * Built once in the static block below and used as a subquery by both the dish-ingredient and
     * dish-least branches of query.
     */
    private static String sDishIngredientTable;

    // Dishes joined with their comma-separated ingredient names and like flag
    static{
        // DISTINCT keeps a product that appears twice in one dish from being listed twice in that
        // dish's name list.
        String productNames = "SELECT DISTINCT dishId, productName" +
                " FROM product INNER JOIN ingredient ON product._id=ingredient.productId";
        productNames = "(" + productNames + ")";

        // Groups by dishId so each dish gets one row. For example, dish 3 using two products
        // yields a single row with dishId 3 and both product names joined by ", ".
        String concatNames = SQLiteQueryBuilder.buildQueryString(false, productNames,
                new String[]{"dishId, GROUP_CONCAT(productName, \", \")"
                        + " AS ingredientNames"},
                null, "dishId", null, null, null);

        // The INNER JOIN drops dishes that have no ingredients. The LEFT JOIN keeps dishes without
        // a dishPref row, and for those dishLike is NULL.
        String table = "((" + concatNames + ") AS concatNames INNER JOIN dish ON concatNames.dishId=dish._id) LEFT JOIN dishPref ON dishPref._id=dish._id";

        sDishIngredientTable = "SELECT dish.*, ingredientNames, dishLike FROM (" + table + ")";

    }

    /**
     * Callers replace a null selection with an empty string first, because isEmpty would throw on
     * null. For example, "dishLike = 1" with a URI ending in /7 gives "(dishLike = 1) AND _id =
     * 7", and an empty selection gives " _id = 7".
     */
    private static String withRowId(String selection, Uri uri) {
        return (selection.isEmpty() ? "" : "(" + selection + ") AND") + " _id = " + uri.getLastPathSegment();
    }

    @Override
    public boolean onCreate() {

        // The helper's constructor opens the database right away, so the asset copy and ATTACH
        // happen when the provider starts.
        sOpenHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        String table = null;
        if (selection == null) selection = "";

        // Branches that build raw SQL return their own cursor; only the single-table branches
        // break to the shared query after the switch.
        switch (sUriMatcher.match(uri)) {
            case _CATEGORY_ROW:
                selection = withRowId(selection, uri);
            case _CATEGORY:
                table = "category";
                break;

            case _DISH_ROW:
                selection = withRowId(selection, uri);
            case _DISH:
                table = "dish";
                break;

            case _INGREDIENT_ROW:
                selection = withRowId(selection, uri);
            case _INGREDIENT:
                table = "ingredient";
                break;

            case _PRODUCT_ROW:
                selection = withRowId(selection, uri);
            case _PRODUCT:
                table = "product";
                break;

            case _DISH_INGREDIENT_ROW:
                selection = withRowId(selection, uri);
            case _DISH_INGREDIENT:
                // The caller's projection, selection and sort order apply to the outer SELECT, so
                // they must name subquery columns such as ingredientNames and dishLike.
                String sqlString = SQLiteQueryBuilder.buildQueryString(false, "(" + sDishIngredientTable + ")",
                        projection, selection, null, null, sortOrder, null);

                // rawQuery binds selectionArgs to the ? placeholders in the caller's selection.
                cursor = sOpenHelper.getReadableDatabase().rawQuery(sqlString, selectionArgs);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case _IMAGE_ROW:
                selection = withRowId(selection, uri);
            case _IMAGE:
                table = "image";
                break;

            case _DISH_LEAST_ROW:
                selection = withRowId(selection, uri);
            case _DISH_LEAST:
                // Number of ingredients of each dish that the user already has
                String groupBy = SQLiteQueryBuilder.buildQueryString(true, "(dish INNER JOIN ingredient ON dish._id=dishId)",
                        new String[]{"dish._id", "COUNT(productId) AS dishIngredientHaveCount"},
                        "productId IN (SELECT _id FROM productHave WHERE productHave==1)",
                        "dish._id", null, null, null);

                // The LEFT JOIN keeps dishes with no owned ingredients. Their count is NULL, which
                // the IFNULL on the next line turns into 0.
                String dishTable = "((" + sDishIngredientTable + ") AS dish LEFT JOIN (" + groupBy + ") AS count ON dish._id=count._id)";
                String cols[] = new String[]{"dish.*", "ingredientNames", "dishLike", "IFNULL(dishIngredientHaveCount, 0) AS dishIngredientHaveCount"};
                String dishResultQuery = SQLiteQueryBuilder.buildQueryString(true, "(" + dishTable + ")", cols,
                        null, null, null, null, null);

                // A further wrapping lets the caller's projection, selection and sort refer to the
                // alias dishIngredientHaveCount.
                String realQuery = SQLiteQueryBuilder.buildQueryString(true, "(" + dishResultQuery + ")", projection, selection, null, null, sortOrder, null);

                Log.d("QUERY", realQuery + "    " + Arrays.toString(selectionArgs));
                cursor = sOpenHelper.getReadableDatabase().rawQuery(realQuery, selectionArgs);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case _GROCERY_LIST_ROW:
                selection = withRowId(selection, uri);
            case _GROCERY_LIST:
                table = "grocery";
                break;

            case _PRODUCT_HAVE_ROW:
                selection = withRowId(selection, uri);
            case _PRODUCT_HAVE:
                // Because of the INNER JOIN, a product appears only if it has a productHave row;
                // the helper's onCreate seeds one for each product.
                String joinTables = "SELECT product._id, productName, productHave FROM product INNER JOIN productHave ON product._id=productHave._id";

                String fullQueryProductHave = SQLiteQueryBuilder.buildQueryString(false,
                        "(" + joinTables + ")",
                        projection, selection, null, null, sortOrder, null);

                cursor = sOpenHelper.getReadableDatabase().rawQuery(fullQueryProductHave, selectionArgs);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri.toString());
        }


        if (table != null) {
            // Plain single-table query using the caller's arguments, with no grouping or having
            // clause.
            cursor = sOpenHelper.getReadableDatabase().query(table,
                    projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } else {
            cursor = null;
        }


        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the grocery collection and dish-ingredient paths accept inserts; row URIs throw.
        long _id;
        Uri uriResult;

        switch (sUriMatcher.match(uri)) {
            case _GROCERY_LIST:
                _id = sOpenHelper.getWritableDatabase().
                        insert("grocery", null, values);
                // Notifies DataContract.GroceryList.CONTENT_URI so that grocery cursors reload.
                getContext().getContentResolver().notifyChange(DataContract.GroceryList.CONTENT_URI, null);

                // SQLiteDatabase.insert returns -1 on failure, which would produce a URI ending in
                // /-1. A new row id of 12 gives the request URI plus /12.
                uriResult = Uri.withAppendedPath(uri, Long.toString(_id));

                break;

            case _DISH_INGREDIENT:
                // Only DISH_LIKE and _ID are copied into the dishPref row; other keys in values
                // are dropped, since this path otherwise reads from a joined query.
                ContentValues newValues = new ContentValues();

                if(values.containsKey(DISH_LIKE)) newValues.put(DISH_LIKE,
                        values.getAsBoolean(DISH_LIKE));

                if(values.containsKey(BaseColumns._ID)) newValues.put(BaseColumns._ID,
                        values.getAsLong(BaseColumns._ID));

                _id = sOpenHelper.getWritableDatabase().
                        insert("dishPref", null, newValues);
                getContext().getContentResolver().notifyChange(uri, null);
                // dishLike appears in dish-level results as well, so cursors on the dish URI are
                // told to reload too.
                getContext().getContentResolver().notifyChange(DataContract.Dish.CONTENT_URI,
                        null);

                uriResult = Uri.withAppendedPath(uri, Long.toString(_id));

                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri.toString());
        }


        return uriResult;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the grocery paths can delete; every other URI throws.
        int rowsAffected = 0;
        String table = null;
        if (selection == null) selection = "";

        switch (sUriMatcher.match(uri)) {
            case _GROCERY_LIST:
                table = "grocery";
                break;

            case _GROCERY_LIST_ROW:
                selection = withRowId(selection, uri);
                table = "grocery";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri.toString());
        }


        if (table != null) {
            rowsAffected = sOpenHelper.getWritableDatabase().delete(table, selection, selectionArgs);
            // Observers are notified even when no rows matched.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsAffected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = null;
        long rowsAffected;
        if (selection == null) selection = "";

        switch (sUriMatcher.match(uri)) {
            case _DISH_INGREDIENT_ROW:
                selection = withRowId(selection, uri);

            case _DISH_INGREDIENT:
                // Only DISH_LIKE is copied. If values lacks it, newValues is empty, and
                // SQLiteDatabase.update rejects empty values with IllegalArgumentException.
                ContentValues newValues = new ContentValues();

                if(values.containsKey(DISH_LIKE)) newValues.put(DISH_LIKE,
                        values.getAsBoolean(DISH_LIKE));

                rowsAffected = sOpenHelper.getWritableDatabase().update("dishPref",
                        newValues, selection, null);
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(DataContract.Dish.CONTENT_URI,
                        null);


                return (int) rowsAffected;

            case _GROCERY_LIST_ROW:
                selection = withRowId(selection, uri);
            case _GROCERY_LIST:
                table = "grocery";
                if (table != null) {
                    rowsAffected = sOpenHelper.getWritableDatabase().update(table, values,
                            selection, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return (int) rowsAffected;
                }
                break;

            case _PRODUCT_HAVE_ROW:
                selection = withRowId(selection, uri);
            case _PRODUCT_HAVE:
                // Java gives all switch cases one scope, so this reuses the newValues variable
                // declared in the dish-ingredient case and assigns it a fresh object.
                newValues = new ContentValues();

                if(values.containsKey(PRODUCT_HAVE))
                    newValues.put(PRODUCT_HAVE,
                            values.getAsBoolean(PRODUCT_HAVE));

                rowsAffected = sOpenHelper.getWritableDatabase().update("productHave", newValues,
                        selection, null);
                // Only the request URI is notified here.
                getContext().getContentResolver().notifyChange(uri, null);

                return (int) rowsAffected;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri.toString());
        }

        return 0;
    }

    /**
     * Declared as an inner class so that getContext() resolves to the provider's context.
     */
    private class DatabaseHelper extends SQLiteOpenHelper{
        /**
         * The asset copy reads and writes in chunks of this many bytes.
         */
        private static final int BUFFER_LENGTH = 100;
        private final String TAG = DatabaseHelper.class.getSimpleName();
        /**
         * DB_NAME is the helper's own database file. DB_CONST_NAME is both the file the asset is
         * copied to and the schema alias used by ATTACH.
         */
        private static final String DB_NAME = "gustavo_receptai_pref";
        private static final String DB_CONST_NAME = "gustavo_receptai";
        private static final String DB_IN_ASSETS = "gustavo_receptai.sqlite";



        public DatabaseHelper(Context context){
            // super does not open the file. The getWritableDatabase call below does, which runs
            // onCreate or onUpgrade when needed; these attach the alias themselves, so the ATTACH
            // here then fails and is caught. On later starts neither runs, and this ATTACH is what
            // exposes the dish and product tables.
            super(context, DB_NAME, null, ApplicationConfig.DB_VERSION);
            try {
                getWritableDatabase().execSQL("ATTACH ? AS " + DB_CONST_NAME,
                        new String[]{getContext().getDatabasePath(DB_CONST_NAME).toString()});
            }catch(SQLException e){
                Log.i(TAG, "Database already attached");
            }

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Creating the database");

            // The copy comes first so that the attached file already holds the dish and product
            // tables the seeding statements read.
            copyDatabase(DB_IN_ASSETS, getContext().getDatabasePath(DB_CONST_NAME).toString());

            // dishPref and productHave have no primary key; the seeding inserts below avoid
            // duplicates with NOT IN checks.
            String sqlDishPreference = "CREATE TABLE IF NOT EXISTS dishPref (_id INTEGER, dishLike BOOLEAN)";
            // A second row with the same groceryIngredientId is silently skipped by ON CONFLICT
            // IGNORE. NULL values never conflict under a SQLite UNIQUE constraint, so rows without
            // an ingredient id can repeat.
            String sqlGroceryList = "CREATE TABLE IF NOT EXISTS grocery (_id" +
                    " INTEGER PRIMARY KEY, groceryName TEXT, " +
                    "groceryChecked BOOLEAN, " +
                    "groceryDishId INTEGER DAFAULT '0', groceryIngredientId" +
                    " INTEGER DEFAULT NULL UNIQUE ON CONFLICT IGNORE)";
            String sqlProductHave = "CREATE TABLE IF NOT EXISTS productHave (_id INTEGER, productHave BOOLEAN)";

            db.execSQL(sqlDishPreference);
            db.execSQL(sqlGroceryList);
            db.execSQL(sqlProductHave);

            // ATTACH cannot run inside a transaction, so the helper's transaction is closed and reopened around it
            db.setTransactionSuccessful();
            db.endTransaction();

            db.execSQL("ATTACH ? AS " + DB_CONST_NAME,
                    new String[]{getContext().getDatabasePath(DB_CONST_NAME).toString()});

            // SQLiteOpenHelper ends its transaction itself after onCreate returns, so a
            // transaction must be open again at that point.
            db.beginTransaction();
            // Adds a row with dishLike "0" for each dish that lacks one, leaving existing likes
            // untouched. Because main has no dish table, the unqualified name resolves to the
            // attached schema.
            sqlDishPreference = "INSERT INTO dishPref (_id, dishLike)" +
                    " SELECT _id, \"0\"" +
                    " FROM dish WHERE dish._id NOT IN" +
                    " (SELECT _id FROM dishPref)";

            db.execSQL(sqlDishPreference);

            // Same seeding for products: each product without a productHave row gets one set to
            // "0".
            sqlProductHave = "INSERT INTO productHave (_id, productHave) " +
                    "SELECT _id, \"0\"" +
                    " FROM product WHERE product._id NOT IN" +
                    " (SELECT _id FROM productHave)";

            db.execSQL(sqlProductHave);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Running onCreate again re-copies the asset database. The CREATE IF NOT EXISTS
            // statements keep the preference tables and their rows, and the seeding adds rows only
            // for new dish and product ids.
            onCreate(db);
        }

        /**
         * Creates the database file at the target path and closes it, then overwrites it with the
         * asset's bytes. An IOException is printed and not rethrown, so onCreate continues after a
         * failed copy.
         */
        private void copyDatabase(String assetsPath, String folder){
            InputStream database;
            FileOutputStream databaseFile;
            Resources resources = getContext().getResources();
            int length;
            byte[] buffer = new byte[BUFFER_LENGTH];
            SQLiteDatabase tempDB;

            try {
                database = resources.getAssets().open(assetsPath);
                tempDB = SQLiteDatabase.openOrCreateDatabase(folder, null);
                tempDB.close();
                databaseFile = new FileOutputStream(folder);

                // read returns -1 at end of stream, and only length bytes are written because the
                // last read can fill part of the buffer. For example, a 250-byte asset is written
                // as 100, 100 and 50 bytes.
                while ((length = database.read(buffer)) != -1){
                    databaseFile.write(buffer, 0, length);
                }

                database.close();
                databaseFile.flush();
                databaseFile.close();
            }catch (IOException e){
                e.printStackTrace();
            }

        }
    }
}
