/*
 * Maps EMV tag numbers to named data elements and to the format of each value, and looks tags up
 * by number. Each constant keeps the whole tag as an int, so a two-byte tag such as 0x9F02 is
 * stored as 0x9F02, not 0x02. valueOf(int) and valuesOf(int) both scan the constants in
 * declaration order. valueOf stops at the first match while valuesOf collects all of them, which
 * matters because 0x9F6C, 0x9F6E and 0x9F7C are each declared twice.
 */
package com.paypal.retail.emv.tlv;

import static com.paypal.retail.emv.tlv.TlvTag.ValueFormat.*;

import java.util.ArrayList;
import java.util.List;

/**
 * EMV data elements (Book 3, Annex A, and the contactless kernels) with the format of their value.
 * A tag number can carry more than one meaning; valueOf gives the first one declared.
 */
public enum TlvTag
{
    /**
     * One-byte tags come first; declaration order is also lookup order, so moving a constant can
     * change what valueOf returns for a shared number.
     */
    IssuerIdentificationNumber(0x42, Numeric),
    ApplicationIdentifierCard(0x4F, BinaryVariableLength),
    ApplicationLabel(0x50, AlphaWithSpace),
    Track2EquivalentData(0x57, BinaryVariableLength),
    ApplicationPan(0x5A, CompressedNumeric),
    /**
     * Two-byte tags with first byte 0x5F, kept as the full value, e.g. CardholderName is 0x5F20.
     */
    CardholderName(0x5F20, AlphaWithSpace),
    ApplicationExpirationDate(0x5F24, Numeric),
    ApplicationEffectiveDate(0x5F25, Numeric),
    IssuerCountryCode(0x5F28, Numeric),
    TransactionCurrencyCode(0x5F2A, Numeric),
    LanguagePreference(0x5F2D, AlphaNumeric),
    ServiceCode(0x5F30, Numeric),
    ApplicationPanSequenceNumber(0x5F34, Numeric),
    TransactionCurrencyExponent(0x5F36, Numeric),
    IssuerUrl(0x5F50, AlphaWithSpace),
    InternationalBankAccountNumber(0x5F53, AlphaNumeric),
    BankIdentifierCode(0x5F54, AlphaNumeric),
    IssuerCountryCodeAlpha2(0x5F55, Alpha),
    IssuerCountryCodeAlpha3(0x5F56, Alpha),
    /**
     * Tlv marks a template whose value is itself a series of tag-length-value objects rather than
     * a plain field.
     */
    ApplicationTemplate(0x61, Tlv),
    FileControlInformationTemplate(0x6F, Tlv),
    ReadRecordResponseTemplate(0x70, Tlv),
    IssuerScriptTemplate1(0x71, Tlv),
    IssuerScriptTemplate2(0x72, Tlv),
    DirectoryDiscretionaryTemplate(0x73, Tlv),
    ResponseMessageTemplateFormat2(0x77, Tlv),
    ResponseMessageTemplateFormat1(0x80, BinaryVariableLength),
    AmountAuthorisedBinary(0x81, BinaryVariableLength),
    ApplicationInterchangeProfile(0x82, Binary2),
    CommandTemplate(0x83, BinaryVariableLength),
    DedicatedFileName(0x84, BinaryVariableLength),
    IssuerScriptCommand(0x86, BinaryVariableLength),
    ApplicationPriorityIndicator(0x87, Binary1),
    ShortFileIdentifier(0x88, Binary1),
    AuthorisationCode(0x89, AlphaNumeric),
    AuthorisationResponseCode(0x8A, AlphaNumeric),
    /**
     * Dol marks a value that is a list of tags and lengths without values, the layout
     * DataObjectList reads.
     */
    CardRiskManagementDol1(0x8C, Dol),
    CardRiskManagementDol2(0x8D, Dol),
    CardholderVerificationMethodList(0x8E, BinaryVariableLength),
    CertificationAuthorityPublicKeyIndexCard(0x8F, Binary1),
    IssuerPublicKeyCertificate(0x90, BinaryVariableLength),
    IssuerAuthenticationData(0x91, BinaryVariableLength),
    IssuerPublicKeyRemainder(0x92, BinaryVariableLength),
    SignedStaticApplicationData(0x93, BinaryVariableLength),
    ApplicationFileLocator(0x94, BinaryVariableLength),
    TerminalVerificationResults(0x95, BinaryVariableLength),
    TransactionCertificateDol(0x97, Dol),
    TransactionCertificateHashValue(0x98, BinaryVariableLength),
    TransactionPinData(0x99, BinaryVariableLength),
    TransactionDate(0x9A, Numeric),
    TransactionStatusInformation(0x9B, Binary2),
    TransactionType(0x9C, Numeric),
    DirectoryDefinitionFileName(0x9D, BinaryVariableLength),
    FciProprietaryTemplate(0xA5, Tlv),
    /**
     * A two-byte tag placed among one-byte ones; its position only affects lookup order, and its
     * number is unique here.
     */
    FciIssuerDiscretionaryData(0xBF0C, Tlv),
    /**
     * From here on, tags start with 0x9F; e.g. AmountAuthorised is 0x9F02 with a Numeric value.
     */
    AcquirerIdentifier(0x9F01, Numeric),
    AmountAuthorised(0x9F02, Numeric),
    AmountOther(0x9F03, Numeric),
    AmountOtherBinary(0x9F04, BinaryVariableLength),
    ApplicationDiscretionaryData(0x9F05, BinaryVariableLength),
    ApplicationIdentifierTerminal(0x9F06, BinaryVariableLength),
    ApplicationUsageControl(0x9F07, Binary2),
    ApplicationVersionNumberCard(0x9F08, Binary2),
    ApplicationVersionNumberTerminal(0x9F09, Binary2),
    CardholderNameExtended(0x9F0B, AlphaWithSpace),
    IssuerActionCodeDefault(0x9F0D, BinaryVariableLength),
    IssuerActionCodeDenial(0x9F0E, BinaryVariableLength),
    IssuerActionCodeOnline(0x9F0F, BinaryVariableLength),
    IssuerApplicationData(0x9F10, BinaryVariableLength),
    IssuerCodeTableIndex(0x9F11, Numeric),
    ApplicationPreferredName(0x9F12, AlphaWithSpace),
    LastOnlineApplicationTransactionCounter(0x9F13, Binary2),
    LowerConsecutiveOfflineLimit(0x9F14, Binary1),
    MerchantCategoryCode(0x9F15, Numeric),
    MerchantIdentifier(0x9F16, AlphaWithSpace),
    PinTryCounter(0x9F17, Binary1),
    IssuerScriptIdentifier(0x9F18, BinaryVariableLength),
    TerminalCountryCode(0x9F1A, Numeric),
    TerminalFloorLimit(0x9F1B, BinaryVariableLength),
    TerminalIdentification(0x9F1C, AlphaNumeric),
    TerminalRiskManagementData(0x9F1D, BinaryVariableLength),
    InterfaceDeviceSerialNumber(0x9F1E, AlphaNumeric),
    Track1DiscretionaryData(0x9F1F, AlphaWithSpace),
    Track2DiscretionaryData(0x9F20, CompressedNumeric),
    TransactionTime(0x9F21, Numeric),
    CertificationAuthorityPublicKeyIndexTerminal(0x9F22, Binary1),
    UpperConsecutiveOfflineLimit(0x9F23, Binary1),
    ApplicationCryptogram(0x9F26, BinaryVariableLength),
    CryptogramInformationData(0x9F27, Binary1),
    IccPinEnciphermentPublicKeyCertificate(0x9F2D, BinaryVariableLength),
    IccPinEnciphermentPublicKeyExponent(0x9F2E, BinaryVariableLength),
    IccPinEnciphermentPublicKeyRemainder(0x9F2F, BinaryVariableLength),
    IssuerPublicKeyExponent(0x9F32, BinaryVariableLength),
    TerminalCapabilities(0x9F33, BinaryVariableLength),
    CardholderVerificationMethodResults(0x9F34, BinaryVariableLength),
    TerminalType(0x9F35, Numeric),
    ApplicationTransactionCounter(0x9F36, Binary2),
    UnpredictableNumber(0x9F37, BinaryVariableLength),
    ProcessingOptionsDol(0x9F38, Dol),
    PointOfServiceEntryMode(0x9F39, Numeric),
    AmountReferenceCurrency(0x9F3A, BinaryVariableLength),
    ApplicationReferenceCurrency(0x9F3B, Numeric),
    TransactionReferenceCurrencyCode(0x9F3C, Numeric),
    TransactionReferenceCurrencyExponent(0x9F3D, Numeric),
    AdditionalTerminalCapabilities(0x9F40, BinaryVariableLength),
    TransactionSequenceCounter(0x9F41, Numeric),
    ApplicationCurrencyCode(0x9F42, Numeric),
    ApplicationReferenceCurrencyExponent(0x9F43, Numeric),
    ApplicationCurrencyExponent(0x9F44, Numeric),
    DataAuthenticationCode(0x9F45, Binary2),
    IccPublicKeyCertificate(0x9F46, BinaryVariableLength),
    IccPublicKeyExponent(0x9F47, BinaryVariableLength),
    IccPublicKeyRemainder(0x9F48, BinaryVariableLength),
    DynamicDataAuthenticationDol(0x9F49, Dol),
    StaticDataAuthenticationTagList(0x9F4A, BinaryVariableLength),
    SignedDynamicApplicationData(0x9F4B, BinaryVariableLength),
    IccDynamicNumber(0x9F4C, BinaryVariableLength),
    LogEntry(0x9F4D, Binary2),
    MerchantNameAndLocation(0x9F4E, AlphaWithSpace),
    LogFormat(0x9F4F, Dol),
    TerminalTransactionQualifiers(0x9F66, BinaryVariableLength),
    /**
     * 0x9F6C is declared twice: valueOf(0x9F6C) returns CardTransactionQualifiers because it comes
     * first, while valuesOf(0x9F6C) returns both this one and
     * MagStripeApplicationVersionNumberCard.
     */
    CardTransactionQualifiers(0x9F6C, Binary2),
    MagStripeApplicationVersionNumberCard(0x9F6C, Binary2),
    /**
     * Likewise 0x9F6E resolves to FormFactorIndicator through valueOf; ThirdPartyData is reached
     * only through valuesOf or by name.
     */
    FormFactorIndicator(0x9F6E, BinaryVariableLength),
    ThirdPartyData(0x9F6E, BinaryVariableLength),
    /**
     * 0x9F7C resolves to CustomerExclusiveData through valueOf; MerchantCustomData only through
     * valuesOf or by name.
     */
    CustomerExclusiveData(0x9F7C, BinaryVariableLength),
    MerchantCustomData(0x9F7C, BinaryVariableLength);

    /** EMV value formats: a, an, ans, b of one or two bytes read as unsigned numbers, b, cn, n, templates and DOLs. */
    public enum ValueFormat
    {
        Alpha, AlphaNumeric, AlphaWithSpace, Binary1, Binary2, BinaryVariableLength, CompressedNumeric, Numeric,
        Tlv, Dol
    }

    /**
     * The whole tag as an int, leading bytes included; two constants may share it.
     */
    private final int number;
    private final ValueFormat valueFormat;

    TlvTag(int number, ValueFormat valueFormat)
    {
        this.number = number;
        this.valueFormat = valueFormat;
    }

    public int getNumber()
    {
        return number;
    }

    public ValueFormat getValueFormat()
    {
        return valueFormat;
    }

    /** The first tag declared with this number, or null for a tag this table does not know. */
    public static TlvTag valueOf(int number)
    {
        // values() builds a new array on each call, so each lookup is a linear scan over every
        // constant; the first match in declaration order wins.
        for (TlvTag tag : values())
        {
            if (tag.number == number)
                return tag;
        }
        // Null, not an exception, for a number with no constant, e.g. valueOf(0x9F99); the
        // inherited valueOf(String) by name is a different method and throws instead.
        return null;
    }

    /** Every meaning of this tag number, in declaration order. */
    public static List<TlvTag> valuesOf(int number)
    {
        // A new list per call, so callers may change it; for an unknown number it is empty, never
        // null.
        List<TlvTag> tags = new ArrayList<>();
        for (TlvTag tag : values())
        {
            // There is no early return here, unlike valueOf, so every constant with the number is
            // kept, e.g. [FormFactorIndicator, ThirdPartyData] for 0x9F6E.
            if (tag.number == number)
                tags.add(tag);
        }
        return tags;
    }
}
