/*
 * Reads the "category_id" extra of the intent that started the activity.
 */
package com.mivorio.dev888258.app1048834;

import android.app.Activity;

public final class CategoryResolver {

    /** The category id that the launching intent carries, -1 when none. */
    public static int resolve(Activity activity) {
        return activity.getIntent().getIntExtra("category_id", -1);
    }
}
