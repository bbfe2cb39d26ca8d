/*
 * Base activity for the app's screens. onCreate applies the style from getThemeStyle before the
 * superclass builds the window, then has the subclass set its content. onResume calls refreshAds,
 * which is empty here. Subclasses supply the title, class list, type and the theme test.
 */
package com.mivorio.dev888258.app1048834;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the theme and the content, and refreshes the ads on resume.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract void setContentLayout();

    protected abstract String getActivityTitle();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract boolean matchesNoTheme();

    protected boolean isHomeActivity() {
        return false;
    }

    protected boolean isDetailScreen() {
        return false;
    }

    /**
     * Empty default; subclasses override it to reload ads each time the screen resumes.
     */
    public void refreshAds() {
    }

    protected int getThemeStyle() {
        // True from matchesNoTheme picks the style without an image, false the style with a
        // background image.
        return matchesNoTheme() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.DetailOverrides_UnpinnedWithBackgroundImage;
    }

    protected void setActivityTitle(int resId) {
        setTitle(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate and setContentLayout, or the views inflate with the manifest
        // theme instead.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAds();
    }

    /**
     * Compares the app's background-image setting with a value; the setting is "none" when the
     * app has no background image.
     */
    public static class ThemeHelper {
        public boolean matches(Context context, String value) {
            // Case-sensitive comparison; a null value gives false.
            return context.getString(R.string.background_image).equals(value);
        }
    }
}
