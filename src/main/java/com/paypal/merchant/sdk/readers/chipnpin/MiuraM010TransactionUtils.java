package com.paypal.merchant.sdk.readers.chipnpin;

/**
 * Image file names used on the Miura M010 reader.
 */
public class MiuraM010TransactionUtils {

    /**
     * Insert logo.
     */
    public static final String INSERT_LOGO =  "Insert.bmp";

    /**
     * Swipe logo.
     */
    public static final String SWIPE_LOGO =  "Swipe.bmp";

    /**
     * Insert/Swipe logo.
     */
    public static final String INSERT_SWIPE_LOGO =  "insertswipe.bmp";

    /**
     * Contactless logo.
     */
    public static final String CONTACTLESS_LOGO =  "ctls-logo.bmp";

    /**
     * Confirm tip screen.
     */
    public static final String CONFIRM_TIP_LOGO =  "confirm-tip.bmp";

    /**
     * Add tip screen.
     */
    public static final String ADD_TIP_LOGO =  "add-tip.bmp";

    /**
     * Mpi idle screen background.
     */
    public static final String MPI_IDLE_LOGO =  "idle-screen-3.bmp";

}
