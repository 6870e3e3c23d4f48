/*
 * Jackson type token for reading the cheer list JSON back as strings.
 */
package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

final class CheeredListType extends TypeReference<ArrayList<String>> {

}
