package com.obmevo.plugincommon;

/**
 * A contact list screen (global map key "contactview") that the SDK tells about friend changes.
 */
public interface ContactListUIItf {

    /** Reload the friend list and the own status. */
    void refreshMystatus();

    /** Reload even when nothing seems changed. */
    void refreshMystatusforce();

    /** Redraw the list from the friends already held. */
    void changeListOnly();
}
