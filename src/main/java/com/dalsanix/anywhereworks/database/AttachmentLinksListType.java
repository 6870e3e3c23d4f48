/*
 * Jackson type token for reading feed attachment JSON back as a typed list.
 */
package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

final class AttachmentLinksListType extends TypeReference<ArrayList<FeedsAttachmentJDO>> {

}
