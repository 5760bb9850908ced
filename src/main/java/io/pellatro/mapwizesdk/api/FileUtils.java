/*
 * Static file helpers used within the package: recursive delete and copy of a file tree, a
 * single-file copy, and extraction of a zip archive into a directory. unzip streams each entry
 * through a 1024-byte buffer, creates directories for directory entries, rejects any entry whose
 * resolved path leaves the destination, and returns the path of the first kept entry so the caller
 * can locate the extracted content.
 */
package io.pellatro.mapwizesdk.api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class FileUtils {

    /**
     * Children are deleted first because File.delete only removes empty directories; the returned
     * value reflects only the deletion of src itself, and a src that does not exist counts as
     * success.
     */
    static boolean deleteRecursively(File src) {
        if (!src.exists()) {
            return true;
        }

        if (src.isDirectory()) {
            for (File child : src.listFiles()) {
                deleteRecursively(child);
            }
        }
        return src.delete();
    }

    static String unzip(String zipFilePath, String destinationDirectory) throws Exception{
        FileInputStream fis = new FileInputStream(zipFilePath);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry ze;
        String firstEntryPath = null;
        try {
        // The trailing separator is appended so the prefix check below cannot match a sibling such
        // as "/data/out2" against "/data/out".
        String destinationCanonicalPath = new File(destinationDirectory).getCanonicalPath() + File.separator;
        while ((ze = zis.getNextEntry()) != null) {
            String zipEntryPath = destinationDirectory + ze.getName();
            // Entries whose path contains __MACOSX are skipped entirely, so they are neither
            // checked, written, nor chosen as the first entry.
            if (zipEntryPath.contains("__MACOSX")) {
                continue;
            }
            // Reject entries that would be written outside the destination directory
            if (!new File(destinationDirectory + "/" + ze.getName()).getCanonicalPath().startsWith(destinationCanonicalPath)) {
                zis.close();
                throw new SecurityException("Zip entry outside of destination directory: " + ze.getName());
            }
            // The first entry that passes the filters becomes the returned path; it is joined to
            // destinationDirectory without a separator, so "/cache/" and "style/" give
            // "/cache/style/".
            if (firstEntryPath == null) {
                firstEntryPath = destinationDirectory + ze.getName();
                File styleDir = new File(firstEntryPath);
                if (styleDir.exists()) {
                    styleDir.delete();
                }
            }
            if(ze.isDirectory()){
                createDirectory(destinationDirectory,ze.getName());
            }else {
                FileOutputStream fout = new FileOutputStream(destinationDirectory + "/" + ze.getName());
                BufferedOutputStream bufout = new BufferedOutputStream(fout);
                try {
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = zis.read(buffer)) != -1) {
                    bufout.write(buffer, 0, read);
                }
                zis.closeEntry();
                } finally {
                bufout.close();
                fout.close();
                }
            }
        }
        } finally {
        zis.close();
        }
        return firstEntryPath;
    }

    private static void createDirectory(String parentDir, String dirName) {
        File dir = new File(parentDir + dirName);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Mirrors the tree of src into dst, creating missing directories and copying each regular
     * file; files already in dst are overwritten because copyFile opens them with a truncating
     * FileOutputStream.
     */
    static void copyRecursively(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            String childrenNames[] = src.list();
            for (int i=0;i<childrenNames.length;i++) {
                copyRecursively(new File(src, childrenNames[i]),
                        new File(dst, childrenNames[i]));
            }
        } else {
            copyFile(src, dst);
        }
    }

    static void copyFile(File sourceFile, File destFile) throws FileNotFoundException, IOException {
        InputStream in = new FileInputStream(sourceFile);
        OutputStream out = null;
        try {
        out = new FileOutputStream(destFile);

        // Copy the bits from input stream to output stream
        byte[] buf = new byte[1024];
        int len;
        // The loop ends at end of stream, where read returns -1.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
