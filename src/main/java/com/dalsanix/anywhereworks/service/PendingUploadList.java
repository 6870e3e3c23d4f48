/*
 * An ArrayList of UploadJDO items with no members of its own.
 */
package com.dalsanix.anywhereworks.service;

import com.dalsanix.anywhereworks.object.UploadJDO;

import java.util.ArrayList;

final class PendingUploadList extends ArrayList<UploadJDO> {
}
