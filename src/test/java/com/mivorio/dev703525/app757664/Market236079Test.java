/*
 * Checks which Play, Amazon or plain market link the store screen Market236079 opens, and the
 * options menu entries that lead to it or back to the grid. The link depends on the installed
 * store app, the scheme handlers, the device manufacturer and the sublink resource. Each test
 * starts the grid activity Gallery132241, then changes the package manager with installPlayStore
 * or handle and the resources with withSubLink. Every viewed() call removes one started activity
 * from the queue, so each check must follow the single runIntent it belongs to.
 */
package com.mivorio.dev703525.app757664;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Market236079Test {

    /**
     * Expected store links are a scheme or web prefix followed by this path for the app's own
     * package.
     */
    private static final String APP_PAGE = "details?id=com.mivorio.dev703525.app757664";

    private Gallery132241 activity;
    private Application app;

    @Before
    public void startFromLauncher() {
        // setup() runs the activity up to resumed, so its options menu exists before the shadow is
        // asked for it.
        activity = Robolectric.buildActivity(Gallery132241.class).setup().get();
        app = activity.getApplication();
    }

    @Test
    public void optionsMenusListTheOtherScreensAndOpenTheStore() {
        Menu gridMenu = shadowOf(activity).getOptionsMenu();
        assertEquals(1, gridMenu.size());
        assertEquals(app.getString(R.string.Market236079_activity_title), gridMenu.getItem(0).getTitle().toString());
        Gallery132241_Content viewer = Robolectric.buildActivity(Gallery132241_Content.class).setup().get();
        assertEquals(0, viewer.pager.getCurrentItem());
        Menu viewerMenu = shadowOf(viewer).getOptionsMenu();
        // The viewer's second-to-last item goes back to the grid. Indexing from the end keeps the
        // check valid whatever items come before it.
        assertEquals(app.getString(R.string.Gallery132241_activity_title), viewerMenu.getItem(viewerMenu.size() - 2).getTitle().toString());
        assertTrue(viewerMenu.performIdentifierAction(viewerMenu.getItem(viewerMenu.size() - 2).getItemId(), 0));
        assertEquals(Gallery132241.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        installPlayStore();
        assertTrue(gridMenu.performIdentifierAction(gridMenu.getItem(0).getItemId(), 0));
        assertEquals("http://play.google.com/store/apps/" + APP_PAGE, viewed());
        handle("market");
        gridMenu.performIdentifierAction(gridMenu.getItem(0).getItemId(), 0);
        assertEquals("market://" + APP_PAGE, viewed());
    }

    @Test
    public void googlePlayWebFallbackFollowsTheSublinkForm() {
        installPlayStore();
        // Each sublink form maps to its own web URL: developer under http .../store/apps/, dev
        // under https, search under .../store/ with no apps segment.
        new Market236079().runIntent(withSubLink("developer?id=Mivorio"));
        assertEquals("http://play.google.com/store/apps/developer?id=Mivorio", viewed());
        new Market236079().runIntent(withSubLink("dev?id=42"));
        assertEquals("https://play.google.com/store/apps/dev?id=42", viewed());
        new Market236079().runIntent(withSubLink("search?q=gallery"));
        assertEquals("http://play.google.com/store/search?q=gallery", viewed());
    }

    @Test
    public void amazonDeviceOpensAmazonsStoreOrSaysTheLinkCannotOpen() {
        ShadowBuild.setManufacturer("Amazon");
        new Market236079().runIntent(activity);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.mivorio.dev703525.app757664", viewed());
        new Market236079().runIntent(withSubLink("developer?id=Mivorio"));
        assertEquals("http://www.amazon.com/gp/mas/dl/android?s=Mivorio", viewed());
        handle("amzn");
        new Market236079().runIntent(withSubLink("dev?id=42"));
        assertEquals("amzn://apps/android?s=42", viewed());

        // A search sublink has no Amazon form here, so nothing starts and a toast reports the
        // failure.
        new Market236079().runIntent(withSubLink("search?q=gallery"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherStoreOpensItsLinkOnlyWhenOneIsHandled() {
        // With no store package and no handler, nothing is started; a market: handler alone is
        // enough for the market link.
        new Market236079().runIntent(activity);
        assertNull(shadowOf(app).getNextStartedActivity());
        handle("market");
        new Market236079().runIntent(activity);
        assertEquals("market://" + APP_PAGE, viewed());
    }

    /**
     * Only the package is registered. No activity is added, so market: links still resolve to
     * nothing.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    /** Lets an app handle views of links with the scheme. */
    private void handle(String scheme) {
        // The fake handler's package is "store." plus the scheme, so each scheme gets its own
        // component.
        ComponentName handler = new ComponentName("store." + scheme, "Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Lookups with MATCH_DEFAULT_ONLY, as startActivity makes, only match filters that carry
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    private String viewed() {
        // If nothing was started, this is null and the next line throws. Tests that expect no
        // start use assertNull directly.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The activity, with the app's store sublink replaced. */
    private Context withSubLink(final String subLink) {
        // Only the sublink id is overridden; every other string comes from the real resources.
        final Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market236079_sublink ? subLink : super.getString(id);
            }
        };
        // The outer wrapper keeps the activity as its base, so starts and toasts go through it.
        // The override only reaches code that asks getApplicationContext() for its resources.
        return new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                // Everything but getResources delegates to the real application.
                return new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return resources;
                    }
                };
            }
        };
    }
}
