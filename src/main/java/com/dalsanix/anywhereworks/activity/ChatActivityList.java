/*
 * Raw, untyped ArrayList subclass that adds nothing beyond an explicit no-argument constructor.
 */
package com.dalsanix.anywhereworks.activity;

import java.util.ArrayList;

final class ChatActivityList extends ArrayList {
    public ChatActivityList() {
    }
}
