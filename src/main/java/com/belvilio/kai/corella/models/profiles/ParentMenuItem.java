/*
 * Tags a menu row with one of three ItemType values, fixed by the constructor and never changed
 * afterwards, since there is no setter.
 */
package com.belvilio.kai.corella.models.profiles;

/**
 * A row of the parent menu; its type picks the row layout.
 */
public class ParentMenuItem {

    public enum ItemType {
        PROFILE_ITEM, LIST_ITEM, MAIN_MENU_ITEM
    }

    private ItemType type;

    public ParentMenuItem(ItemType type) {
        this.type = type;
    }

    public ItemType getType() {
        return type;
    }
}
