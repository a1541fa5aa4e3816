package com.guanaj.easyswipemenulibrary;

/** Stand-in for EasySwipeMenuLayout's State: which menu of a row is open. */
public enum State {
    LEFTOPEN, RIGHTOPEN, CLOSE
}
