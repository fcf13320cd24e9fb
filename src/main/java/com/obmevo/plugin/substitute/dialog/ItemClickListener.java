package com.obmevo.plugin.substitute.dialog;

/**
 * A choice in an ActionSheetDialog: the dialog and the chosen position (destructive items first,
 * then the other items, from 0; the cancel button is -1).
 */
public interface ItemClickListener {
    void onItemClick(Object o, int position);
}
