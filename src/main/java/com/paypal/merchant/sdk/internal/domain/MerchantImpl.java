/*
 * Holds a merchant's profile: business details, currency, preferences, privileges and the payment
 * types the merchant may accept. The payment-type list is built by appending from two sources,
 * setUnavailableFeatures and setMerchantStatusInfo; nothing here clears it, so each call adds to
 * what earlier calls put there. Capability checks such as the audio-jack and Bluetooth ones read a
 * copy of that list, and the Bluetooth and online-PIN checks also look at the inherited user
 * country. The statement name and tax ID are cached in fields and refreshed only by the success
 * callbacks of the asynchronous MerchantService calls.
 */
package com.paypal.merchant.sdk.internal.domain;

import android.provider.Settings;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.MerchantPrivilege;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentLimits;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.MerchantService;
import com.paypal.merchant.sdk.internal.service.MerchantServiceImpl;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

/**
 * Concrete implementation of {@link Merchant} containing information on the payment privileges possessed by the merchant.
 */
public class MerchantImpl extends PayPalUserImpl implements Merchant {

  /**
   * Keys for the preferences map; of these, only PPH_PARTNER is read in this class.
   */
  public static final String ADD_TAX = "AddTax";

  public static final String USE_DISCOUNTS = "UseDiscounts";

  public static final String TIP_AS_AMOUNT = "TipAsAmount";

  public static final String EXCLUSIVE_TAX = "ExclusiveTax";

  public static final String ITEM_MODE = "ItemMode";

  public static final String ALLOW_TIPS = "AllowTips";

  public static final String CHECKIN_ENABLED = "CheckinEnabled";

  public static final String SIGNATURE_OPTIONAL = "SignatureOptional";

  public static final String PPH_PARTNER = "PPH_Partner";

  /**
   * Provides the information on the merchant's checked-in location.
   *
   * @see {@link CheckedInMerchantLocation}.
   */
  private CheckedInMerchantLocation mCheckedInMerchantLocation;

  /**
   * Provides the information on the merchant's privileges.
   *
   * @see {@link MerchantPrivilege}.
   */
  private MerchantPrivilege mMerchantPrivilege;

  /**
   * Shared by both payment-type setters; entries are appended and never removed, so a type can
   * appear twice if both setters add it.
   */
  private List<AvailablePaymentTypes> mAvailablePaymentTypes = new ArrayList<AvailablePaymentTypes>();

  private List<String> mUnavailableFeatures = new ArrayList<String>();

  /**
   * Unique identifier of the merchant account.
   */
  private String mUniqueMerchantId;

  private String mParsedMerchantStatus;

  private PaymentLimits mPaymentLimits;

  /**
   * Stays null until setPreferences is called; getReferrerCode checks for that.
   */
  private HashMap<String, String> mPreferences;

  /**
   * Provides the name shown on the card statement.
   */
  private String mCCStatementName;

  /**
   * Provides the VAT / tax ID of the merchant.
   */
  private String mVATID;

  /**
   * Provides the business name of the merchant.
   */
  private String mBusinessName;

  /**
   * Provides the internal name of the business; defaults to the device id.
   */
  private String mInternalName;

  /**
   * Provides the URL of the merchant logo.
   */
  private String mLogoUrl;

  /**
   * Provides the business or current mobile address of the merchant.
   *
   * @see {@link Address}.
   */
  private Address mAddress;

  /**
   * Currency used by the merchant to make payments.
   */
  private Currency mMerchantCurrency;

  /**
   * Provides information on how mobile does the user intend to be.
   */
  private MobilityTypeEnum mMobilityType;

  /**
   * Provides information on the user's availability type.
   */
  private AvailabilityTypeEnum mAvailabilityType;

  /**
   * Gratuity type of the merchant.
   */
  private GratuityTypeEnum mGratuityType;

  /**
   * The internal name falls back to the business name when the device has no ID. Mobility,
   * availability and gratuity start as MOBILE, OPEN and NONE.
   */
  public MerchantImpl(String businessName, String logoUrl, Address address, String emailAddress, Currency merchantCurrency, String identifier) {
    super(emailAddress, identifier);
    String deviceId = getDeviceId();
    this.mBusinessName = businessName;
    if (deviceId == null || StringUtil.isEmpty(deviceId)) {
      deviceId = businessName;
    }
    this.mInternalName = deviceId;
    this.mLogoUrl = logoUrl;
    this.mAddress = address;
    this.mMerchantCurrency = merchantCurrency;
    this.mMobilityType = MobilityTypeEnum.MOBILE;
    this.mAvailabilityType = AvailabilityTypeEnum.OPEN;
    this.mGratuityType = GratuityTypeEnum.NONE;
  }

  /**
   * Reads ANDROID_ID through the SDKCore context, so the constructor needs that context to be set
   * up first. Being protected, it can be overridden by a subclass.
   */
  protected String getDeviceId() {
    return Settings.Secure.getString(SDKCore.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public PaymentLimits getPaymentLimits() {
    return this.mPaymentLimits;
  }

  public String getBusinessName() {
    return this.mBusinessName;
  }

  public void setBusinessName(final String businessName) {
    this.mBusinessName = businessName;
  }

  public String getLogoUrl() {
    return this.mLogoUrl;
  }

  public void setLogoUrl(final String logoUrl) {
    this.mLogoUrl = logoUrl;
  }

  public Address getCurrentAddress() {
    return this.mAddress;
  }

  public void setAddress(final Address address) {
    this.mAddress = address;
  }

  public Currency getMerchantCurrency() {
    return this.mMerchantCurrency;
  }

  public void setMerchantCurrency(final Currency merchantCurrency) {
    this.mMerchantCurrency = merchantCurrency;
  }

  public CheckedInMerchantLocation getCheckedInMerchant() {
    return this.mCheckedInMerchantLocation;
  }

  public String getInternalName() {
    return this.mInternalName;
  }

  public void setInternalName(final String internalName) {
    this.mInternalName = internalName;
  }

  public MobilityTypeEnum getMobilityType() {
    return this.mMobilityType;
  }

  public void setMobilityType(final MobilityTypeEnum mobilityType) {
    this.mMobilityType = mobilityType;
  }

  public AvailabilityTypeEnum getAvailabilityType() {
    return this.mAvailabilityType;
  }

  public void setAvailabilityType(final AvailabilityTypeEnum availabilityType) {
    this.mAvailabilityType = availabilityType;
  }

  public String getMerchantId() {
    return this.mUniqueMerchantId;
  }

  public void setMerchantId(final String uniqueMerchantId) {
    this.mUniqueMerchantId = uniqueMerchantId;
  }

  public void setCheckedInMerchantLocation(final CheckedInMerchantLocation checkedInMerchantLocation) {
    this.mCheckedInMerchantLocation = checkedInMerchantLocation;
  }

  @Override
  public MerchantPrivilege getMerchantPrivilege() {
    return this.mMerchantPrivilege;
  }

  public void setMerchantPrivilege(final MerchantPrivilege mp) {
    this.mMerchantPrivilege = mp;
  }

  /**
   * Adds each payment type whose feature is not in the unavailable features list.
   */
  @Override
  public void setUnavailableFeatures(final List<String> unavailableFeatures) {
    // A null list adds nothing. An empty list adds all four reader types. For example, ["ICC"]
    // adds Card, Contactless_MSD and Contactless_EMV but not Chip.
    if (unavailableFeatures != null) {
      if (!unavailableFeatures.contains("ICC")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Chip);
      }
      if (!unavailableFeatures.contains("CCSW")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Card);
      }
      if (!unavailableFeatures.contains("CLSMSD")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_MSD);
      }
      if (!unavailableFeatures.contains("CLSEMV")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_EMV);
      }
    }
  }

  @Override
  public String getMerchantStatus() {
    return this.mParsedMerchantStatus;
  }

  @Override
  public List<AvailablePaymentTypes> getAllowedPaymentTypes() {
    // Returns a copy, so callers cannot change the internal list through it.
    return new ArrayList<AvailablePaymentTypes>(mAvailablePaymentTypes);
  }

  public void setMerchantStatusInfo(final MerchantStatus merchantStatus) {
    this.mPaymentLimits = new PaymentLimitsImpl(merchantStatus);
    List<String> paymentTypes = merchantStatus.getPaymentTypes();
    // Strings other than the five listed are skipped. For example, ["card", "tab", "cash"] adds
    // Card and Checkin.
    for (String payType : paymentTypes) {
      if (payType.equals("card")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Card);
      } else if (payType.equals("tab")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Checkin);
      } else if (payType.equals("chip")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Chip);
      } else if (payType.equals("contactless_msd")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_MSD);
      } else if (payType.equals("contactless_chip")) {
        mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_EMV);
      }
    }
    // None is added only when the list is still empty, counting any entries an earlier
    // setUnavailableFeatures call added.
    if (mAvailablePaymentTypes.size() <= 0) {
      mAvailablePaymentTypes.add(AvailablePaymentTypes.None);
    }

    mParsedMerchantStatus = merchantStatus.getStatus();
  }

  public HashMap<String, String> getPreferences() {
    return this.mPreferences;
  }

  public void setPreferences(final HashMap<String, String> preferences) {
    this.mPreferences = preferences;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getReferrerCode() {
    // Returns null either when no preferences were set or when the map has no PPH_PARTNER entry.
    String retString = null;
    if (mPreferences != null) {
      retString = mPreferences.get(PPH_PARTNER);
    }
    return retString;
  }

  /**
   * Returns whether a payment can be processed via the mobile device's audio jack.
   */
  @Override
  public boolean isAllowedToTakePaymentThroughAudioJackDevice() {
    // True exactly when Card was added by either payment-type setter.
    return getAllowedPaymentTypes().contains(AvailablePaymentTypes.Card);
  }

  /**
   * Returns whether a payment can be processed via a Bluetooth-paired device. Always true for AU and US users.
   */
  @Override
  public boolean isAllowedToTakePaymentThroughBluetoothDevice() {

    if (mUserCountry != null) {

      // The country code is matched case-insensitively, so "au" and "Us" also pass. Any other
      // country depends on whether Chip is in the list.
      return (mUserCountry.getCode().equalsIgnoreCase("AU") || mUserCountry.getCode().equalsIgnoreCase("US")) ? true : getAllowedPaymentTypes().contains(AvailablePaymentTypes.Chip);
    }

    // With no country known, only Chip decides.
    return getAllowedPaymentTypes().contains(AvailablePaymentTypes.Chip);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCCStatementName() {
    return mCCStatementName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTaxID() {
    return mVATID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void saveMerchantPreferences(final MerchantPreferences preferences, final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> resultHandler) {

    // The service is contacted only when at least one of the two values is non-empty. If both are
    // empty, the call fails at once.
    if (StringUtil.isEmpty(preferences.getCCStatementName()) && StringUtil.isEmpty(preferences.getVATID())) {
      resultHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
      return;
    }

    // The credentials are only checked for presence. When they are missing, the call reports
    // Failure before any service call.
    Credentials credentials = SDKCore.getCredentials();
    if (credentials == null) {
      resultHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
      return;
    }

    MerchantService merchantService = MerchantServiceImpl.getInstance();
    merchantService.saveMerchantPreferences(preferences.getCCStatementName(), preferences.getVATID(), new DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>() {

      @Override
      public void onSuccess(final Boolean responseObject) {

        // Only the values actually supplied overwrite the cache. For example, saving just a VAT ID
        // leaves the earlier statement name in place.
        if (!StringUtil.isEmpty(preferences.getCCStatementName())) {
          mCCStatementName = preferences.getCCStatementName();
        }
        if (!StringUtil.isEmpty(preferences.getVATID())) {
          mVATID = preferences.getVATID();
        }
        resultHandler.onSuccess(responseObject);
      }

      @Override
      public void onError(final PPError<PPError.BasicErrors> errorObject) {
        resultHandler.onError(errorObject);
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getMerchantPreferences(final DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>> responseHandler) {
    MerchantService merchantService = MerchantServiceImpl.getInstance();

    merchantService.getMerchantPreferences(new DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>>() {
      @Override
      public void onSuccess(final MerchantPreferences responseObject) {
        // Both cached fields are overwritten from the response even when a value is empty or null.
        // The handler is optional here, unlike in saveMerchantPreferences.
        mCCStatementName = responseObject.getCCStatementName();
        mVATID = responseObject.getVATID();

        if (responseHandler != null) {
          responseHandler.onSuccess(responseObject);
        }
      }

      @Override
      public void onError(final PPError<PPError.BasicErrors> errorObject) {
        if (responseHandler != null) {
          responseHandler.onError(errorObject);
        }
      }
    });
  }

  public boolean isOnlinePinEnabled() {
    // Uses the same AU/US test as the Bluetooth check but returns false when the country is
    // unknown, with no fallback to the payment-type list.
    return mUserCountry != null && (mUserCountry.getCode().equalsIgnoreCase("AU") || mUserCountry.getCode().equalsIgnoreCase("US"));
  }

  public GratuityTypeEnum getGratuityType() {
    return mGratuityType;
  }

  public void setGratuityType(final GratuityTypeEnum gratuityType) {
    mGratuityType = gratuityType;
  }
}
