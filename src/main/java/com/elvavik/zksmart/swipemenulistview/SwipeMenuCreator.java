/*
 * Callback interface: implementers receive a SwipeMenu through create().
 */
package com.elvavik.zksmart.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
