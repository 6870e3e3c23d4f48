/*
 * Dialog click listener whose onClick ignores both the dialog and the pressed button.
 */
package com.dalsanix.anywhereworks.activity

import android.content.DialogInterface

class NoOpClickListener :  DialogInterface.OnClickListener  {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
