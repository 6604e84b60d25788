package com.paypal.merchant.sdk.readers.chipnpin;

/**
 * Steps of a Miura software update, in the order MiuraReaderUpdater goes through them.
 */
public enum MiuraReaderUpdaterStates {
    eUpdateStateInitializing,
    eUpdateStateSoftwareStatusCheckFailed,
    eUpdateStateCollectingFileSizes,
    eUpdateStateDownloadingFiles,
    eUpdateStateInstallingFiles,
    eUpdateStateRestartingTerminal,
    eUpdateStateRestartFailed,
    eUpdateStateConfiguringImages,
    eUpdateStateInitializingEncryptionKeys,
    eUpdateStateFetchingEncryptionKeys,
    eUpdateStateInjectingEncryptionKeys,
    eUpdateStateFetchingUpdatedTerminalInfo,
    eUpdateStateDone,
    eUpdateStateUserCancelled
}
