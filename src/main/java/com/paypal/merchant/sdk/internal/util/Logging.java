/*
 * Routes SDK log messages to up to three sinks: Android Logcat (only when the SDK is in debug
 * mode), a remote NSLogger client, and the CAL logging service, each guarded by its own static
 * flag. init must run first: it decides whether CAL is used, creates the shared API-trail list,
 * and sets up the CAL session context. ConfigureFirehoseLogging later turns NSLogger on or off by
 * matching a hash of the active merchant's email against a server-supplied whitelist. The
 * e/w/i/d/v methods and the network, swipe, software-update and payment-flow helpers all build
 * messages and then check those same flags. Error paths also flush the recorded API trail to CAL.
 */
package com.paypal.merchant.sdk.internal.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.NSLogger.NSLoggerClient;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.service.cal.CalLogContext;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingService;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingServiceImpl;
import com.paypal.merchant.sdk.internal.service.impl.AbstractResponse;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every flag, the NSLogger client and the API trail are shared by the
 * whole process. Nothing here guards them against concurrent changes.
 */
@SuppressWarnings("unused")
public class Logging {

    /**
     * Every Logcat line is written under this tag; the caller's tag is folded into the message
     * text instead.
     */
    public static final String LOG_PREFIX = "PPHSDK";

    private static final String LOG_TAG_FOR_SOFTWARE_UPDATE = "SoftwareUpdate: ";
    /**
     * Built by concatenation, so payment-flow messages carry "PPHSDK:PaymentFlow: " ahead of the
     * merchant email.
     */
    private static final String LOG_TAG_FOR_PAYMENT_FLOW = LOG_PREFIX + ":" + "PaymentFlow: ";

    /**
     * Level codes passed to the NSLogger client's log call; each public log method uses exactly
     * one of them.
     */
    private static final int kNSLogger_Error = 2;
    private static final int kNSLogger_Warning = 3;
    private static final int kNSLogger_Info = 5;
    private static final int kNSLogger_Debug = 4;
    private static final int kNSLogger_Verbose = 6;

    /**
     * Created only by initNSLogger and set back to null by shutdownRemoteNSLogger. Several methods
     * call it after checking only useNSLogger, so the flag and the client must change together.
     */
    private static NSLoggerClient mSdkNSLoggerClient = null;
    /**
     * Ordered trail of API names appended by addToAPIStackTrace and sent to CAL on errors. It is
     * null until init runs, so add, clear and flush all depend on init having been called.
     */
    private static ArrayList<String> mAPIStackTrace;
    /**
     * Starts false and becomes true only in ConfigureFirehoseLogging, when the merchant's email
     * hash is on the whitelist.
     */
    private static boolean useNSLogger = false;
    /**
     * Starts true; init clears it for test builds. Error and warning messages, stack-trace
     * flushes, swipe events and timing reports reach CAL only while it is set.
     */
    private static boolean useCalLogging = true;

    private static final String kROAM_PAY = "ROAM_PAY";
    private static final String kMAGTEK = "MAGTEK";
    private static final String kMIURA = "MIURA";


    /**
     * Call once with an application Context before using any other method here. Besides the flags,
     * it creates the API-trail list and prepares the CAL singleton with device, OS, carrier and a
     * fresh session id.
     */
    public static void init(Context ctx) {

        final String pkgName = ctx.getPackageName();
        Log.d(LOG_PREFIX, "PackageName: " + pkgName);

        // A package name containing both substrings switches off both remote sinks, so test runs
        // send nothing off the device; Logcat output still follows SDKCore.isDebug.
        if (pkgName.contains("paypal") && pkgName.contains("test")) {
            Log.d(LOG_PREFIX, "NOT doing remote logging since looks like it might be a paypal test app or JUnit run");
            useNSLogger = false;
            useCalLogging = false;
        }

        String usingNSLogger = useNSLogger ? "YES" : "NO";
        String usingCAL = useCalLogging ? "YES" : "NO" ;

        Log.d(LOG_PREFIX, "Using NSLogger   : " + usingNSLogger);
        Log.d(LOG_PREFIX, "Using CAL Logging: " + usingCAL);

        // A new list replaces any earlier one, so calling init again throws away the current API
        // trail.
        mAPIStackTrace = new ArrayList<String>();

        if (useCalLogging) {

            CalLoggingServiceImpl.getInstance().init(ctx);

            CalLogContext context = new CalLogContext();

            context.setModelNo(Build.MANUFACTURER + " " + Build.MODEL);
            context.setOsVersion(Build.VERSION.RELEASE);
            // A random UUID per init call, so each process start (or re-init) appears to CAL as a
            // separate session.
            context.setSessionId(UUID.randomUUID().toString());

            TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
            String carrierName = telephonyManager.getNetworkOperatorName();

            context.setCarrier(carrierName);

            // Passes 10 as the queue count at which the CAL service flushes; the queuing itself
            // happens inside CalLoggingServiceImpl.
            CalLoggingServiceImpl.getInstance().setFlushOnQueueCount(10);
            CalLoggingServiceImpl.getInstance().setServiceContext(context);
        }

    }

    /**
     * Does nothing unless useNSLogger is already true. ConfigureFirehoseLogging sets the flag
     * before calling this, so the client exists before any log call uses it.
     */
    private static void initNSLogger(Context ctx) {
        if (useNSLogger) {
            mSdkNSLoggerClient = new NSLoggerClient(ctx);
            mSdkNSLoggerClient.setRemoteHost("remote-log.example", 443, true);
            mSdkNSLoggerClient.logMark("ViewerActivity startup");
        }
    }

    /**
     * Drops the client reference. It is called only after useNSLogger has been set false, which
     * keeps every flag-guarded call from reaching the null client.
     */
    private static void shutdownRemoteNSLogger() {
        mSdkNSLoggerClient = null;
    }

    /**
     * Unlike the log methods, this one also checks the client for null, so it is harmless before
     * NSLogger is configured.
     */
    public static void LoggerSetPayPalPayerId(String anIDStr) {
        if (useNSLogger && mSdkNSLoggerClient != null)
            Logging.mSdkNSLoggerClient.LoggerSetPayPalPayerId(anIDStr);
    }

    /**
     * Call after an active merchant has been set and the feature map has loaded, since it reads
     * both. It resets NSLogger to off and then turns it back on only on a whitelist match.
     */
    public static void ConfigureFirehoseLogging() {

        useNSLogger = false;

        Merchant m = SDKCore.getActiveMerchant();
        String ourEmail = m.getEmail();
        // A merchant without an email skips both branches below. useNSLogger is then false while
        // any earlier client reference stays in place.
        if (ourEmail != null) {

            // The whitelist holds decimal strings of this hash, so the merchant's email is matched
            // without the list containing any email text.
            int ourHashInt = whitelistStringHash(ourEmail);
            String ourHash = Integer.toString(ourHashInt);

            ArrayList<String> whitelist = SDKFeatureMap.getInstance().getFirehoseLoggingWhitelist();

            if (whitelist != null) {
                for (String aWhitelistEntry : whitelist) {
                    // Exact string equality; the first match is enough, so the loop stops there.
                    if (aWhitelistEntry.compareTo(ourHash) == 0) {
                        Logging.d("Logging", "Enabling Firehose Logging for this merchant");
                        useNSLogger = true;
                        break;
                    }
                }
            }

            if (useNSLogger)
                initNSLogger(SDKCore.getContext());
            else
                shutdownRemoteNSLogger();

        }

    }

    /**
     * A 31-multiplier rolling hash over Character.getNumericValue rather than char codes. Letters
     * map to 10–35 whatever their case, digits to 0–9, and symbols such as '@' and '.' to -1. For
     * "ab", h = 0*31+10 = 10, then 10*31+11 = 321. Long inputs wrap around in int arithmetic, and
     * an empty string gives 0.
     */
    private static int whitelistStringHash(String anEmailStr) {
        int h = 0;
        int len = anEmailStr.length();

        if (len > 0) {
            for (int i = 0; i < len; i++) {
                char c = anEmailStr.charAt(i);
                h = h * 31 + Character.getNumericValue(c);
            }
        }
        return h;
    }

    public static void LoggerSetPayPalSessionId(String anIDStr) {
        if (useNSLogger && mSdkNSLoggerClient != null)
            mSdkNSLoggerClient.LoggerSetPayPalSessionId(anIDStr);
    }

    /**
     * Only e and w reach CAL; i, d and v go to Logcat and NSLogger alone. The CAL message carries
     * the merchant email instead of the tag.
     */
    public static void e(String tag, String msg) {
        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, tag + "-" + msg);
        }

        if (useNSLogger)
            mSdkNSLoggerClient.log(tag, kNSLogger_Error, msg);

        if (useCalLogging)
            {
            String message = attachMerchantEmail("") + ": " + msg;
            CalLoggingServiceImpl.getInstance().logMessage(message, CalLoggingService.Level.ERROR, CalLoggingService.Status.FAIL);
            // Each CAL error is followed by the current API trail, so CAL receives the call
            // sequence that led up to the failure.
            logStacktraceToCal();
        }
    }

    /**
     * The Throwable's message is appended straight after msg with no separator for Logcat and
     * NSLogger. CAL gets msg plus the Throwable object itself.
     */
    public static void e(String tag, String msg, Throwable t) {
        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, tag + "-" + msg + t.getMessage());
        }

        if (useNSLogger)
            mSdkNSLoggerClient.log(tag, kNSLogger_Error, msg + t.getMessage());

        if (useCalLogging) {
            String message = attachMerchantEmail("") + ": " + msg;
            CalLoggingServiceImpl.getInstance().logMessage(message, CalLoggingService.Level.ERROR, t);
            logStacktraceToCal();
        }
    }

    /**
     * Warnings go to CAL with Status.SUCCESS and do not flush the API trail; only errors do that.
     */
    public static void w(String tag, String msg) {
        if (SDKCore.isDebug()) {
            Log.w(LOG_PREFIX, tag + "-" + msg);
        }

        if (useNSLogger)
            mSdkNSLoggerClient.log(tag, kNSLogger_Warning, msg);

        if (useCalLogging) {
            String message = attachMerchantEmail("") + ": " + msg;
            CalLoggingServiceImpl.getInstance().logMessage(message, CalLoggingService.Level.WARN, CalLoggingService.Status.SUCCESS);
        }
    }

    /**
     * Writes to Logcat at debug priority, the same as d; only the NSLogger level differs.
     */
    public static void i(String tag, String msg) {
        if (SDKCore.isDebug()) {
            Log.d(LOG_PREFIX, tag + "-" + msg);
        }

        if (useNSLogger) {
            mSdkNSLoggerClient.log(tag, kNSLogger_Info, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (SDKCore.isDebug()) {
            Log.d(LOG_PREFIX, tag + "-" + msg);
        }

        if (useNSLogger)
            mSdkNSLoggerClient.log(tag, kNSLogger_Debug, msg);
    }

    public static void v(String tag, String msg) {
        if (SDKCore.isDebug()) {
            Log.v(LOG_PREFIX, tag + "-" + msg);
        }

        if (useNSLogger)
            mSdkNSLoggerClient.log(tag, kNSLogger_Verbose, msg);
    }

    /**
     * Use this method to log the start of network request
     * @param request - Instance of ServiceRequest
     */
    public static void logServiceCallRequest(ServiceRequest request) {

        // Requests that opt out of logging produce no output at all, so requests can keep their
        // payloads out of every sink.
        if ( request.loggingAllowed() ) {

            String theApiName     = request.getLoggingName();
            String url            = request.getURI();
            String type           = request.getRequestMethod().toString();
            String headers        = nicelyFormatHeaders(request.getHeaderValues());
            String payloadAsString = request.getCustomLoggingPayload();
            // if custom payload is null, use standard payload
            if (payloadAsString == null) {
                payloadAsString = request.getPayloadAsString();
            }

            // The payload is pretty-printed with 4-space indentation when it parses as a JSON
            // object; otherwise the raw text is kept. A null payload stays null, and StringBuffer
            // then appends the text "null".
            if (payloadAsString != null) {
                StringBuilder payloadBuilder = new StringBuilder("Payload: \n");
                try {
                    payloadBuilder = payloadBuilder.append(new JSONObject(payloadAsString).toString(4));
                } catch (JSONException e) {
                    payloadBuilder = payloadBuilder.append(payloadAsString);
                }
                payloadAsString = payloadBuilder.toString();
            }

            StringBuffer requestStringBuilder = new StringBuffer().
                    append("\nRequest URL: ").append(url).
                    append("\nType: ").append(type).append("\n").
                    append("Payload:").append("\n").
                    append(payloadAsString).
                    append("\nHeaders:\n").append(headers);

            // Goes through d, so the request text appears only in debug Logcat and NSLogger, never
            // in CAL.
            Logging.d(request.getLoggingName(), requestStringBuilder.toString());

            if (useNSLogger) {

                String tag            = "tag";
                String severity       = theApiName;
                String methodStr      = type;
                String urlStr         = url;
                String headerString   = headers;
                String dataString     = payloadAsString;

                // NSLogger receives a block headed by the API logging name, the HTTP method and
                // the URL, followed by headers and data.
                StringBuilder detailLogSB = new StringBuilder("\n--- ").append(severity).append(" (").append(methodStr).append(" ").append(urlStr).append(")\n\n");

                detailLogSB.append("Headers: "); detailLogSB.append(headerString);
                detailLogSB.append("\n\nData: "); detailLogSB.append(dataString);

                mSdkNSLoggerClient.log(tag, kNSLogger_Verbose, detailLogSB.toString());
            }
        }
    }

    /**
     * Use this method to log the result of network request
     * @param request - Instance of ServiceRequest
     * @param networkResponse - Instance of NetworkResponse
     */
    public static void logNetworkCallResult(ServiceRequest request, NetworkResponse networkResponse) {

        // The elapsed time is read before the loggingAllowed check, but only the NSLogger branch
        // uses it.
        String theApiName = request.getLoggingName();
        long milliSecondsSinceRequest = request.getTimeSinceRequestBegan();

        if ( request.loggingAllowed() ) {
            StringBuilder responseStringBuilder = new StringBuilder(" Response Body: \n");
            // Decodes the body with the platform default charset. It is then pretty-printed like
            // request payloads when it is a JSON object.
            String responseData = new String(networkResponse.data);

            String headers = nicelyFormatHeaders(networkResponse.headers);
            try {
                responseStringBuilder = responseStringBuilder.append(new JSONObject(responseData).toString(4));
            } catch (JSONException e) {
                responseStringBuilder = responseStringBuilder.append(responseData);
            }
            responseStringBuilder.append("\nHeaders:\n").append(headers);

            Logging.d(theApiName, responseStringBuilder.toString());

            if (useNSLogger) {
                String tag = "tag";
                String severity = theApiName;

                request.getURI();
                String theURL = request.getURI();
                // Converts milliseconds to seconds, e.g. 1500 ms gives "1.5", which shows as "(in
                // 1.5s)".
                String responseTime = Double.toString(milliSecondsSinceRequest / 1000.0);
                String headerString = headers;
                String error = "None";

                String dataString = responseData;
                StringBuilder detailLogSB = new StringBuilder("\n--- ").append(severity).append(" ").append(theURL).append(" (in ").append(responseTime);
                detailLogSB.append("s) \n\n");

                detailLogSB.append("Headers: "); detailLogSB.append(headerString);
                detailLogSB.append("\n\nError: "); detailLogSB.append(error);
                detailLogSB.append("\n\nData: "); detailLogSB.append(dataString);

                mSdkNSLoggerClient.log(tag, kNSLogger_Verbose, detailLogSB.toString());
            }
        }
    }

    /**
     * Use this method to log error result of the request.
     * @param request - Instance of ServiceRequest
     * @param escapedErrorData - A string containing error data escaped.
     */
    public static void logNetworkCallErrorResult(ServiceRequest request, String escapedErrorData) {

        // Like the success path, this does nothing for requests that opt out of logging.
        if ( request.loggingAllowed() ) {
            String theApiName = request.getLoggingName();
            long   timeSinceRequest = request.getTimeSinceRequestBegan();

            // Going through e means this also reaches CAL as an error and flushes the API trail
            // when CAL is on.
            Logging.e(theApiName, " RESPONSE BODY ON ERROR: " + escapedErrorData);

            if (useNSLogger) {
                String tag = "tag";
                String severity = theApiName;

                String theURL = request.getURI();
                String responseTime  = Double.toString(timeSinceRequest / 1000.0);
                String headerString  = "None";
                String error = escapedErrorData;

                String dataString = "None";
                StringBuilder detailLogSB = new StringBuilder("\n--- ").append(severity).append(" ").append(theURL).append(" (in ").append(responseTime);
                detailLogSB.append("s) \n\n");

                detailLogSB.append("Headers: "); detailLogSB.append(headerString);
                detailLogSB.append("\n\nError: ");	detailLogSB.append(error);
                detailLogSB.append("\n\nData: "); detailLogSB.append(dataString);

                mSdkNSLoggerClient.log(tag, kNSLogger_Error, detailLogSB.toString() );
            }
        }
    }

    /**
     * Use this method to log the result of network request
     * @param request - Instance of ServiceRequest
     * @param response - Instance of AbstractResponse
     * @param description - Description passed on to CAL with the response
     */
    public static void logServiceCallResult(ServiceRequest request, AbstractResponse response, String description) {

        // Unlike the network-level methods, this one does not check request.loggingAllowed(), so
        // every service result is logged.
        String requestName = request.getLoggingName();
        List<ServiceError> errors = response.getErrors();

        boolean successfulOverAll = false;
        if (response.isSuccess()) {
            Logging.d(requestName, "Successful response from backend");
            successfulOverAll = true;
        }
        else {
            // Each ServiceError becomes one "code=…;type=…;message=…;details=…" line. With no
            // errors, a fixed failure message is logged instead.
            if (errors != null && errors.size() > 0) {
                StringBuilder errorDetails = new StringBuilder();
                for (ServiceError err : errors) {
                    String errorDetail = String.format("code=%s;type=%s;message=%s;details=%s", err.getErrorCode(), err.getErrorType(), err.getMessage(), err.getDetails());
                    errorDetails.append(errorDetail).append("\n");
                }

                Logging.e(requestName, "Failure response from backend and contains errors. Error details" + errorDetails.toString());
            }
            else {
                Logging.e(requestName, "Failure response from backend and also doesn't contain any errors");
            }
        }

        // The full request and response go to CAL whether the call succeeded or not; the API trail
        // is added only for failures.
        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logNetworkResponse(request, response, description);

            if (!successfulOverAll) {
                logStacktraceToCal();
            }
        }

    }

    /**
     * Formats the headers one per line, redacting auth tokens outside debug builds
     *
     * @param headers
     *            Header names and values
     * @return A formatted (multi-line) header listing
     */

    private static String nicelyFormatHeaders(Map<String, String> headers) {

        // Each entry becomes an indented "key = value" line inside braces; an empty map gives
        // "{\n\n}".
        StringBuilder outputStr = new StringBuilder("{\n");

        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            String value = pairs.getValue();
            // Outside debug mode the two auth header values are replaced. The key match is exact
            // and case-sensitive, so a differently cased header name is printed in full.
            if (!SDKCore.isDebug()) {
                if (pairs.getKey().equals("X-PAYPAL-DEVICE-AUTH-TOKEN") || pairs.getKey().equals("Authorization"))
                    value = "[-REDACTED-]";
            }
            outputStr.append("  ").append(pairs.getKey()).append(" = ").append(value).append("\n");
        }

        outputStr.append("\n}");
        return outputStr.toString();
    }

    /**
     * Log swipe failure
     *
     * @param reason
     *            Failure reason
     */
    public static void logSwipeFailed(CardReaderInterface.DeviceTypes readerType, int reason, String ksn) {

        // Reader types outside the three known ones, null included, are reported as
        // "UnknownReader".
        String dongleType = getCalReaderType(readerType);

        if (useNSLogger) {
            String message = "Swipe Failed :" + dongleType + " reason: " + reason;
            mSdkNSLoggerClient.log(LOG_PREFIX, kNSLogger_Info, message);
        }

        // The KSN goes only to CAL; the NSLogger message carries just the reader type and the
        // numeric reason.
        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logSwipeFailed(dongleType, reason, ksn);
        }
    }

    /**
     * Log swipe success
     */
    public static void logSwipeSuccess(CardReaderInterface.DeviceTypes readerType, String ksn) {

        String dongleType = getCalReaderType(readerType);

        if (useNSLogger)
            mSdkNSLoggerClient.log(LOG_PREFIX, kNSLogger_Info, "Swipe Success :" + dongleType);

        if (useCalLogging)
            CalLoggingServiceImpl.getInstance().logSwipeSuccess(dongleType, ksn);
    }

    public static void logSWUpdateInfoMessage(String message) {

        // Gives "SoftwareUpdate: " followed by "email : " when a merchant email is known; the
        // caller's message is appended after that.
        String fullMessage = attachMerchantEmail(LOG_TAG_FOR_SOFTWARE_UPDATE);

        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logMessage(fullMessage + message, CalLoggingService.Level.INFO, CalLoggingService.Status.SUCCESS);
        }
        if (SDKCore.isDebug()) {
            Log.d(LOG_PREFIX, fullMessage + message);
        }
    }

    public static void logSWUpdateErrorMessage(String message) {

        String fullMessage = attachMerchantEmail(LOG_TAG_FOR_SOFTWARE_UPDATE);

        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logMessage(fullMessage + message, CalLoggingService.Level.ERROR, CalLoggingService.Status.FAIL);
        }

        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, fullMessage + message);
        }
    }

    /**
     * Sends a TRACE-level CAL entry tagged with the caller's trace id and, when present, the
     * invoice id, so the steps of one payment can be linked. Debug Logcat gets only the prefix and
     * message, at error priority.
     */
    public static void logPaymentFlowStepInfo(String uniqueTraceID, Invoice invoice, String message) {

        String fullMessage = attachMerchantEmail(LOG_TAG_FOR_PAYMENT_FLOW);

        if (useCalLogging) {
            StringBuilder builder = new StringBuilder(fullMessage).append(" UniqueTraceID: ").append(uniqueTraceID);

            if (invoice != null) {
                builder =  builder.append(" InvoiceID: ").append(invoice.getId()).append(" ");
            }

            builder = builder.append(message);
            CalLoggingServiceImpl.getInstance().logMessage(builder.toString(), CalLoggingService.Level.TRACE, CalLoggingService.Status.SUCCESS);
        }

        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, fullMessage + message);
        }
    }

    /**
     * Logs timing information for an invoice to CAL.
     *
     * @param invoice
     * @param timeInMilliseconds
     */
    public static void logTimingReportWithInvoice(Invoice invoice, long timeInMilliseconds) {
        // Forwards to CAL only; no Logcat or NSLogger output for timing.
        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logTimingReportWithInvoice(invoice, timeInMilliseconds);
        }
    }

    public static void logMiuraTerminalCapabilities(String miuraTerminalCapabilities) {
        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logTerminalCapabilities(miuraTerminalCapabilities);
        }
    }

    /**
     * An empty trail sends nothing. The message is built before the CAL flag is checked, but it is
     * sent only when CAL logging is on. The list is not cleared here, so it keeps growing until
     * clearAPIStackTrace is called.
     */
    public static void logStacktraceToCal() {

        if (mAPIStackTrace.size() > 0) {

            StringBuffer stackTraceMessage = new StringBuffer(attachMerchantEmail("") + " :StackTrace: ");

            for (String s : mAPIStackTrace) {
                stackTraceMessage.append(s);
                stackTraceMessage.append("\n");
            }

            if (useCalLogging) {
                CalLoggingServiceImpl.getInstance().logMessage(stackTraceMessage.toString(), CalLoggingService.Level.ERROR, CalLoggingService.Status.FAIL);
            }
        }

    }

    /**
     * Needs init to have created the list. Entries are kept in call order, and duplicates are
     * allowed.
     */
    public static void addToAPIStackTrace(String apiName) {
        mAPIStackTrace.add(apiName);
    }

    public static void clearAPIStackTrace() {
        mAPIStackTrace.clear();
    }

    public static void logRequestHeaders(Map<String, String> requestHeaders) {

        if (SDKCore.isDebug()) {
            for (final String key : requestHeaders.keySet()) {
                Log.d(LOG_PREFIX, String.format("Headers : %s : %s", key, requestHeaders.get(key)));
            }
        }
    }

    /**
     * Turns the reader enum into the fixed names that swipe events use in NSLogger and CAL.
     */
    private static String getCalReaderType(CardReaderInterface.DeviceTypes readerType) {
        String dongleType = "UnknownReader";

        if (readerType == CardReaderInterface.DeviceTypes.RoamPayReader) {
            dongleType = kROAM_PAY;
        }
        else if (readerType == CardReaderInterface.DeviceTypes.MiuraEMVReader) {
            dongleType = kMIURA;
        }
        else if (readerType == CardReaderInterface.DeviceTypes.MagtekReader) {
            dongleType = kMAGTEK;
        }
        return dongleType;
    }

    /**
     * Appends "email : " to the input when a merchant manager, an active merchant and an email are
     * all present; otherwise returns the input unchanged. For example, an empty input with no
     * merchant stays empty, so e and w messages then begin with ": ".
     */
    private static String attachMerchantEmail(String inString) {

        String finalString = inString;

        MerchantManager merchantManager = PayPalHereSDK.getMerchantManager();
        Merchant merchant;

        if (merchantManager != null) {
            merchant = merchantManager.getActiveMerchant();
            if (merchant != null) {
                String email = merchant.getEmail();
                if (email != null) {
                    finalString += email + " : ";
                }
            }
        }

        return finalString;
    }

    /**
     *         A level for log messages.
     */
    public enum Level {

        /**
         * Numbered 0 to 4 in this order; these values are separate from the kNSLogger codes used
         * by the log methods.
         */
        Error(0),
        Warning(1),
        Debug(2),
        Info(3),
        Verbose(4);

        private int intValue;

        Level(int value) {
            intValue = value;
        }

        public int getIntValue() {
            return intValue;
        }

        /**
         * Linear search over the constants. Any value outside 0–4 throws IllegalArgumentException,
         * so callers must pass a valid code.
         */
        public static Level fromInt(int aValue) {
            for ( Level tmpVal : values() ) {
                if ( aValue == tmpVal.getIntValue() ) {
                    return tmpVal;
                }
            }
            throw new IllegalArgumentException("No value with the string " + aValue + " found.");
        }
    }

}
