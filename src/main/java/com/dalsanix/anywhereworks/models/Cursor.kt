/*
 * Declares an empty class with no properties, so an instance holds no data.
 */
package com.dalsanix.anywhereworks.models

class Cursor
