package com.valteno.android.whitelabel.fragments.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import unnamed.AlertListener;
import unnamed.BaseMediaFragment;
import unnamed.ReflectionUtils;
import unnamed.TypedMap;

/**
 * Test host for a section fragment as the main screen shows it: a header bar, a content area and
 * the full-screen container, with the fragment made by reflection from its config item and given
 * its config and listener the way InterfaceManager does.
 */
public class SectionHost extends FragmentActivity implements WHTHeaderBar.HeaderBarProvider {

    static final int CONTENT_ID = 0x7f0f0001;

    /** A header bar as the layouts inflate it (its action container is added on inflation). */
    static class HeaderBar extends WHTHeaderBar {
        HeaderBar(Context context) {
            super(context);
            onFinishInflate();
        }
    }

    WHTHeaderBar headerBar;
    public ViewGroup actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        headerBar = new HeaderBar(this);
        actions = (ViewGroup) headerBar.getChildAt(headerBar.getChildCount() - 1);
        root.addView(headerBar);
        FrameLayout stack = new FrameLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        FrameLayout fullScreen = new FrameLayout(this);
        fullScreen.setId(R.id.fullScreenLayout);
        stack.addView(content);
        stack.addView(fullScreen);
        root.addView(stack, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    public WHTHeaderBar getHeaderBar() {
        return headerBar;
    }

    /** Makes "WHT<class>Fragment" from the item, configures it and shows it. */
    public BaseMediaFragment show(TypedMap item) {
        BaseMediaFragment fragment = (BaseMediaFragment) ReflectionUtils.newInstanceOf(
                String.format("WHT%sFragment", item.getString("class")));
        fragment.applyMediaConfig(item);
        fragment.setListener(new AlertListener() {
            public void onAlertItemClicked(BaseMediaFragment mediaFragment, int position) {}
            public boolean canRefresh() { return false; }
            public boolean isAlertVisible() { return true; }
        });
        getSupportFragmentManager().beginTransaction().add(CONTENT_ID, fragment).commitNow();
        return fragment;
    }

    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    public static SectionHost start() {
        LocationServiceBinding.register();
        return started(Robolectric.buildActivity(SectionHost.class)).setup().get();
    }

    /** Notes an activity a test starts, so that stopStarted ends it (the app counts started activities). */
    public static <T extends ActivityController<?>> T started(T controller) {
        started.add(controller);
        return controller;
    }

    /** Starts an activity of the given type, noted for stopStarted. */
    public static <T extends android.app.Activity> T startActivity(Class<T> type) {
        return started(Robolectric.buildActivity(type).setup()).get();
    }

    public static void stopStarted() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    public static StubServer server() throws Exception {
        StubServer server = new StubServer();
        server.start(new File("src/test/resources/media"));
        return server;
    }

    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout);
    }

    public static View find(View root, int id) {
        return root.findViewById(id);
    }
}
