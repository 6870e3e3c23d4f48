/*
 * Checked exception with no message or cause, built only through its default constructor.
 */
package com.dalsanix.anywhereworks.exception;

public class IntegrationApiResponseException extends  Exception {
}
