package com.paypal.merchant.sdk.internal.domain;

import android.util.Base64;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the terminal encryption keys and certificates, either read from the terminal or parsed from JSON data.
 */
public class EMVEncryptionKeysTransport {

  private static final String LOG_TAG = "EMVEncryptionKeysTransport";
  public static final String TERMINAL_CERT_TAG = "signedTerminalCert";
  public static final String KEY_LOADING_CERT_TAG = "signedKeyLoadingCert";
  public static final String PROD_SIGN_CERT_TAG = "signedProductSigningCert";
  public static final String INIT_KSN_TAG = "init_KSN";
  public static final String DUKPT_CHANNEL_TAG = "dukptChannel";
  // Updated below on processing the fetched keys.
  private String mSignedTerminalCert;
  private String mInitKSN;
  private String mSignedKeyLoadingCert;
  private String mSignedProductSigningCert;

  private ArrayList<TerminalKey> mFinalEncryptionKeys;

  /**
   * Constructor called while parsing the encryption keys from JSON data.
   */
  public EMVEncryptionKeysTransport(final JSONObject jsonData) {
    // The JSON constructor fills only the key list. The certificate and KSN fields stay null, so
    // getContentForTag returns null for every tag except the DUKPT channel.
    mFinalEncryptionKeys = new ArrayList<TerminalKey>();
    // The TMK and its signature arrive Base64 encoded and are stored as decoded bytes. The other
    // keys are stored as the UTF-8 bytes of their text.
    putKey(jsonData, "encryptedTmk", true);
    putKey(jsonData, "tmkSignature", true);
    putKey(jsonData, "encryptedIdek", false);
    putKey(jsonData, "signedHsmPub", false);
    putKey(jsonData, "sredInitKSN", false);
    putKey(jsonData, "pinInitKSN", false);
    // The IPEK is included only when online PIN is enabled.
    if (MerchantUtil.isOnlinePinEnabled()) {
      putKey(jsonData, "encryptedIpek", false);
    }
  }

  /**
   * Constructor called while processing the encryption keys fetched from the terminal.
   *
   * @param encryptionKeys   The list of encryption keys fetched from the reader.
   * @param isFetchedKeysSet Flag to indicate whether the keys were fetched from the reader.
   */
  public EMVEncryptionKeysTransport(final ArrayList<TerminalKey> encryptionKeys, boolean isFetchedKeysSet) {
    // The key list is never set here, so getFinalEncryptionKeys returns null for objects built
    // this way. When the flag is false, every field stays null.
    if (isFetchedKeysSet) {
      String content;
      String fname;

      for (TerminalKey key : encryptionKeys) {

        Logging.i(LOG_TAG, "Adding key: " + key);

        // key file name
        fname = key.getFileName();
        content = EncodingUtils.getString(key.getContent(), "UTF-8");

        // Only one trailing newline is removed, so "abc\n\n" becomes "abc\n".
        if (content.endsWith("\n")) {
          Logging.i(LOG_TAG, "Has new line : " + fname);
          if (content.length() > 0) {
            if ('\n' == content.charAt(content.length() - 1)) {
              content = content.substring(0, content.length() - 1);
            }
          }
        }

        // Files with other names are ignored. A later file with the same name overwrites an
        // earlier one.
        if (fname.equals("suggested-iksn.txt")) {
          mInitKSN = content;
        } else if (fname.equals("prod-sign.crt")) {
          mSignedProductSigningCert = content;
        } else if (fname.equals("terminal.crt")) {
          mSignedTerminalCert = content;
        } else if (fname.equals("temp-keyload.crt")) {
          mSignedKeyLoadingCert = content;
        }
      }
    }
  }

  /**
   * Reads an object of the form {"content": ..., "filename": ...} under the tag. If the tag or
   * either field is missing, the key is logged and skipped, so the list can hold fewer keys than
   * were requested.
   */
  private void putKey(final JSONObject jsonData, final String tag, final boolean isBase64Encoded) {
    try {
      JSONObject contentJson = jsonData.getJSONObject(tag);
      String content = contentJson.getString("content");
      String fname = contentJson.getString("filename");

      TerminalKey tk = new TerminalKey();
      tk.setFileName(fname);

      final byte[] byteArray;
      if (isBase64Encoded) {
        byteArray = Base64.decode(content, Base64.DEFAULT);
      } else {
        byteArray = EncodingUtils.getBytes(content, "UTF-8");
      }
      tk.setContent(byteArray);
      mFinalEncryptionKeys.add(tk);
    } catch (JSONException je) {
      Logging.e("PPHSDK", je.getMessage());
    }
  }

  /**
   * Returns the list of encryption keys parsed from the JSON data.
   */
  public ArrayList<TerminalKey> getFinalEncryptionKeys() {
    return mFinalEncryptionKeys;
  }

  /**
   * Fetches the encryption key from this transport for the corresponding key tag.
   */
  public String getContentForTag(final String tag) {
    String retString = null;

    // Unknown tags return null. The DUKPT channel is a fixed value and is not read from any key.
    if (tag.equals(INIT_KSN_TAG)) {
      retString = mInitKSN;
    } else if (tag.equals(DUKPT_CHANNEL_TAG)) {
      retString = "MIURA";
    } else if (tag.equals(KEY_LOADING_CERT_TAG)) {
      retString = mSignedKeyLoadingCert;
    } else if (tag.equals(TERMINAL_CERT_TAG)) {
      retString = mSignedTerminalCert;
    } else if (tag.equals(PROD_SIGN_CERT_TAG)) {
      retString = mSignedProductSigningCert;
    }

    return retString;
  }
}
