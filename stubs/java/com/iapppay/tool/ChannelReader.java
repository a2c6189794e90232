// Stand-in for the payment maker's channel tool (com.iapppay.tool.ChannelReader): reads the channel
// id packed into an APK as the comment of its ZIP archive, which channel builds write without
// touching the signed entries.
package com.iapppay.tool;

import java.io.File;
import java.util.zip.ZipFile;

public class ChannelReader {

    /** The channel id of the APK; fails when the file is no ZIP archive or carries no comment. */
    public static String readChannel(File apk) throws Exception {
        ZipFile zip = new ZipFile(apk);
        try {
            String comment = zip.getComment();
            if (comment == null || comment.trim().length() == 0) {
                throw new Exception("no channel in " + apk);
            }
            return comment.trim();
        } finally {
            zip.close();
        }
    }
}
