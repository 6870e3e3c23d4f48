/*
 * Gives Jackson the List<HttpHelper> type for reading stored failed requests.
 */
package app.chat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.util.List;

final class FailedRequestTypeRef extends TypeReference<List<HttpHelper>> {}
