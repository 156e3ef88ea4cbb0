package com.elvavik.zksmart.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row: the items shown when the row is swiped left.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
