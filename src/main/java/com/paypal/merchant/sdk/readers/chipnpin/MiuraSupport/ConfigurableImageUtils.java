package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigurableImageUtils {

    /**
     * A screen image is a bitmap whose name ends in "-" and the screen index, e.g. "idle-screen-3.bmp".
     */
    private static final Pattern SCREEN_IMAGE = Pattern.compile(".*-(\\d+)\\.bmp", Pattern.CASE_INSENSITIVE);

    /**
     * The screen images among the files of a module, named as they are stored on the terminal: the
     * text after the last slash of the url. Other files are left out.
     */
    public static ArrayList<ConfigurableImage> parseImageUrls(ArrayList<String> urls) {
        ArrayList<ConfigurableImage> images = new ArrayList<>();
        for (String url : urls) {
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            Matcher matcher = SCREEN_IMAGE.matcher(fileName);
            if (matcher.matches()) {
                images.add(new ConfigurableImage(Integer.parseInt(matcher.group(1)), fileName));
            }
        }
        return images;
    }
}
