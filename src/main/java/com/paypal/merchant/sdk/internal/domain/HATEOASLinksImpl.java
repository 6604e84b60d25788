package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete implementation of {@link HATEOASLinks} containing the definitions of a link returned from an HTTP request to the server.
 */
public class HATEOASLinksImpl implements HATEOASLinks {

  private static final String LOG_TAG = "PPHSDK+HATEOASLinksImpl";

  private String mHref;

  private String mRel;

  private String mMethod;

  @Override
  public String getHref() {
    return this.mHref;
  }

  /**
   * Sets the link's URI.
   */
  public void setHref(final String href) {
    this.mHref = href;
  }

  @Override
  public String getRel() {
    return this.mRel;
  }

  /**
   * Sets the link's relation to the current resource URI.
   */
  public void setRel(final String rel) {
    this.mRel = rel;
  }

  @Override
  public String getHttpMethod() {
    return this.mMethod;
  }

  /**
   * Sets the HTTP method required for this link.
   */
  public void setHttpMethod(final String method) {
    this.mMethod = method;
  }

  /**
   * All fields stay null until set. fromJson builds links this way.
   */
  public HATEOASLinksImpl() {

  }

  public HATEOASLinksImpl(final String href, final String rel, final String method) {
    this.mHref = href;
    this.mRel = rel;
    this.mMethod = method;
  }

  /**
   * Helper for converting links from JSON.
   */
  public static class Converters {

    /**
     * Never returns null, and an empty array gives an empty list. Parsing stops at the first entry
     * that is not an object or lacks href, rel or method. Links parsed before that entry are still
     * returned, so the list may be partial.
     */
    public static List<HATEOASLinks> fromJson(final JSONArray linksJsonArray) {
      List<HATEOASLinks> hateoasLinks = new ArrayList<HATEOASLinks>();
      try {
        for (int i = 0; i < linksJsonArray.length(); i++) {

          JSONObject link = linksJsonArray.getJSONObject(i);

          HATEOASLinksImpl hateoasLink = new HATEOASLinksImpl();
          hateoasLink.setHref(link.getString("href"));
          hateoasLink.setRel(link.getString("rel"));
          hateoasLink.setHttpMethod(link.getString("method"));

          hateoasLinks.add(hateoasLink);
        }
      } catch (JSONException je) {
        Logging.e(LOG_TAG, "Error parsing Json. " + je);
      }

      return hateoasLinks;
    }
  }
}
