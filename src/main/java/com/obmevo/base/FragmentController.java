package com.obmevo.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of pages shown in one activity. fragList holds the pages in the order they were
 * added (the tail is the page on top) and currentTag names the top page. The shared controller
 * lives in the host's global map under "FragmentController", where the subclass puts it.
 */
public abstract class FragmentController {

    private Activity owner;
    public List<Fragment> fragList = new ArrayList<Fragment>();
    public FragmentManager fragmentManager;
    public String currentTag;
    private Handler handler;

    public FragmentController() {
    }

    public FragmentController(Activity owner) {
        setOwner(owner);
    }

    public static FragmentController getInstance() {
        return (FragmentController) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("FragmentController");
    }

    public Activity getOwner() {
        return owner;
    }

    /**
     * A new owner brings its own fragment manager; a null owner keeps the old manager.
     */
    public void setOwner(Activity owner) {
        this.owner = owner;
        if (owner != null) {
            fragmentManager = owner.getFragmentManager();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Looks in fragList rather than the manager, so a page added by a commit that has not run yet
     * is found too.
     */
    public Fragment getFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = fragList.size() - 1; i >= 0; i--) {
            Fragment f = fragList.get(i);
            if (tag.equals(f.getTag())) {
                return f;
            }
        }
        return null;
    }

    /**
     * Shows the top page again, for a switch to the page that is already on top.
     */
    public void showCurrentTag() {
        Fragment f = getFragmentByTag(currentTag);
        if (f == null || fragmentManager == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.show(f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes every page and leaves no current tag.
     */
    public void removeAll() {
        if (fragmentManager != null && !fragList.isEmpty()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : fragList) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
        }
        fragList.clear();
        currentTag = null;
    }

    /**
     * Removes the top page without showing another one; the page below becomes current.
     */
    public void destroyCurrentTag() {
        Fragment f = getFragmentByTag(currentTag);
        if (f != null) {
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                ft.commitAllowingStateLoss();
            }
            fragList.remove(f);
        }
        currentTag = fragList.isEmpty() ? null : fragList.get(fragList.size() - 1).getTag();
    }

    public void chgFragment(String newTag) {
        chgFragment(newTag, null);
    }

    public abstract void chgFragment(String newTag, Bundle b);
}
