/*
 * Gives every screen a shared setup. The theme is picked from the theme index before
 * super.onCreate, initializeViews then sets the content, title and up button, and the options menu
 * is built from getActivityClasses. Menu ids are the array index plus MENU_ACTIVITY_CLASS, so
 * onOptionsItemSelected maps a tap back to its entry by subtraction. It then either starts that
 * screen or builds a Market236079 action by reflection and runs it.
 */
package com.mivorio.dev703525.app757664;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the theme, inflates the content, sets the title and lists the
 * other screens and actions of {@link #getActivityClasses()} in the options menu.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Options menu ids of the getActivityClasses() entries start here, one per index. */
    private static final int MENU_ACTIVITY_CLASS = Menu.FIRST;

    /** Decides per screen whether a native ad is shown. */
    public static class ActivityHelper {

        public boolean isNativeAdEnabled(Activity activity, String adType) {
            // Any ad type other than "none", null included, enables the native ad.
            return !"none".equals(adType);
        }
    }

    /** Class names of the screens and actions that the options menu lists. */
    public abstract String[] getActivityClasses();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is made.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    protected int getThemeStyle() {
        // Only the background-image index picks the image style; every other index gives the plain
        // style.
        return ThemeResolver.getThemeIndex(this) == ThemeResolver.THEME_BACKGROUND_IMAGE
                ? R.style.DetailOverrides_UnpinnedWithBackgroundImage
                : R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void initializeViews() {
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // Only content screens get the up arrow, and only when an action bar exists.
        if (actionBar != null && isContentActivity()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Screens override this to set their content view. */
    protected void setContentLayout() {
    }

    protected String getActivityTitle() {
        return String.valueOf(getTitle());
    }

    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    protected boolean isContentActivity() {
        return false;
    }

    protected boolean hasNavigationDrawer() {
        return false;
    }

    protected boolean isNativeAdEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] classes = getActivityClasses();
        for (int i = 0; i < classes.length; i++) {
            // The current screen is left out, but later entries keep their index-based ids. With
            // [A, B, C] on screen B, the items are A at FIRST+0 and C at FIRST+2.
            if (!classes[i].equals(getClass().getName())) {
                String simpleName = classes[i].substring(classes[i].lastIndexOf('.') + 1);
                // The title is the string resource named after the class's simple name plus
                // "_activity_title", looked up by name at run time.
                int title = getResources().getIdentifier(simpleName + "_activity_title", "string", getPackageName());
                menu.add(Menu.NONE, MENU_ACTIVITY_CLASS + i, Menu.NONE, title);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] classes = getActivityClasses();
        int index = item.getItemId() - MENU_ACTIVITY_CLASS;
        // Ids outside the array's range, such as the home button's, are left to the superclass.
        if (index < 0 || index >= classes.length) {
            return super.onOptionsItemSelected(item);
        }
        try {
            // A screen is started; any other class is an action run through its runIntent.
            Class<?> entry = Class.forName(classes[index]);
            if (Activity.class.isAssignableFrom(entry)) {
                startActivity(new Intent(this, entry));
            } else {
                ((Market236079) entry.getDeclaredConstructor().newInstance()).runIntent(this);
            }
        } catch (ReflectiveOperationException e) {
            // A class that cannot be found or built leaves the tap unhandled.
            return false;
        }
        return true;
    }
}
