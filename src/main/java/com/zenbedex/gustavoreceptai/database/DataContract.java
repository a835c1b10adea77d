/*
 * Names the contract that a content provider and its clients share: the authority, one content URI
 * per table or joined view, and the column names for each. Each entity class holds TABLE and
 * CONTENT_URI and implements a column interface. Column interfaces extend one another, so a joined
 * view inherits the columns of the tables it combines.
 */
package com.zenbedex.gustavoreceptai.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class DataContract {

    public static final String AUTHORITY = "hn.tec.gustavoreceptai.provider";
    /**
     * Base of every CONTENT_URI below; each class appends its TABLE path.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);


    public static class Category implements BaseColumns, CategoryColumns {
        public static final String TABLE = "category";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    public interface CategoryColumns {
        String CATEGORY_NAME = "categoryName";
    }


    public static class Dish implements BaseColumns, DishColumns {
        public static final String TABLE = "dish";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    /**
     * Extending DishPrefColumns also gives dish rows DISH_LIKE.
     */
    public interface DishColumns extends DishPrefColumns {
        String DISH_CATEGORY_ID = "categoryId",
                DISH_NAME = "dishName",
                DISH_IMAGE = "dishImage",
                DISH_VIDEO = "dishVideo",
                DISH_DIRECTIONS = "dishDirections",
                DISH_DESCRIPTION = "dishDescription";
    }

    public static class Ingredient implements BaseColumns, IngredientColumns {
        public static final String TABLE = "ingredient";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    public interface IngredientColumns {
        String INGREDIENT_ALIAS = "ingredientAlias",
                INGREDIENT_DISH_ID = "dishId",
                INGREDIENT_PRODUCT_ID = "productId";
    }


    public static class Product implements BaseColumns, ProductColumns {
        public static final String TABLE = "product";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    public interface ProductColumns {
        String PRODUCT_NAME = "productName";
    }


    /**
     * Does not implement BaseColumns, so it has no _ID constant; it gets PRODUCT_NAME through
     * ProductHaveColumns.
     */
    public static class ProductHave implements ProductHaveColumns {
        public static final String TABLE = "productHave";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    public interface ProductHaveColumns extends ProductColumns {
        String PRODUCT_HAVE = "productHave";
    }


    public static class DishIngredient implements BaseColumns, DishIngredientColumns {
        public static final String TABLE = "dish/ingredient";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    /**
     * The chain through DishColumns and DishPrefColumns gives this view every dish column plus
     * DISH_LIKE and the ingredient names.
     */
    public interface DishIngredientColumns extends DishColumns {
        String DISH_INGREDIENT_NAMES = "ingredientNames";
    }


    public static class Image implements BaseColumns, ImageColumns {
        public static final String TABLE = "image";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    public interface ImageColumns {
        String IMAGE_URI = "imageUri",
                IMAGE_DISH_ID = "dishId";
    }

    /**
     * Package-private, so only code in this package can reach the preference table's URI.
     */
    static class DishPref implements BaseColumns, DishPrefColumns {
        public static final String TABLE = "dishPref";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    interface DishPrefColumns {
        String DISH_LIKE = "dishLike";
    }


    public static class DishLeast implements BaseColumns, DishLeastColumns {
        public static final String TABLE = "dish/ingredient/count";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
    }

    public interface DishLeastColumns extends DishIngredientColumns {
        /**
         * Adds one count column on top of every dish-ingredient column.
         */
        String DISH_INGREDIENT_HAVE_COUNT = "dishIngredientHaveCount";
    }


    /**
     * Like ProductHave, it has no BaseColumns, so it defines no _ID constant.
     */
    public static class GroceryList implements GroceryListColumns {
        public static final String TABLE = "grocery";
        public static final Uri CONTENT_URI = AUTHORITY_URI.buildUpon().appendPath(TABLE).build();
    }

    public interface GroceryListColumns {
        String GROCERY_NAME = "groceryName",
                GROCERY_CHECKED = "groceryChecked",
                GROCERY_DISH_ID = "groceryDishId",
                GROCERY_INGREDIENT_ID = "groceryIngredientId";
    }


}
