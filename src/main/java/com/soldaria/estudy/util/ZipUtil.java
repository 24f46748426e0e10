/*
 * Extracts each entry of a zip file under the output folder in archive order, creating folders as
 * needed. After the last entry it calls comeplete on the given activity, on the calling thread. If
 * an IOException is thrown, it propagates and comeplete is not reached.
 */
package com.soldaria.estudy.util;

import com.soldaria.estudy.activity.LiveStreamingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压课件zip到课件文件夹，解压完成后通知直播页面
 */
public class ZipUtil {
    public static void unzip(LiveStreamingActivity activity, File input, File output) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(input));
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            File file = new File(output, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parent folders are created here too, because an archive may list files without their
            // folder entries.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            int n;
            // read returns -1 at the end of the current entry, not at the end of the whole
            // archive.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
        }
        in.close();
        activity.comeplete();
    }
}
