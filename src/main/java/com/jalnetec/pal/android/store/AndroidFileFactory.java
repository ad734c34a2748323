/*
 * Reads, writes, sizes, lists, renames and deletes files and directories on the device file
 * system, and extracts zip archives and copies input streams into files. A single shared instance
 * keeps a list of paths that saveFile and removeFile hold while they work; getFile and removeFile
 * refuse any path on that list. Zip extraction and stream copying report failures as numeric codes
 * (0 for success), and stream copying and directory deletion report start, progress, error and
 * completion to an optional listener. Directory deletion first renames the target to a hidden
 * sibling and then deletes it recursively while reporting percentage progress.
 */
package com.jalnetec.pal.android.store;

import android.os.StatFs;

import com.jalnetec.pal.store.IFileFactory;
import com.jalnetec.pal.store.NBFileOperationException;
import com.jalnetec.pal.store.NimStoreException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidFileFactory implements IFileFactory {

    /**
     * Created lazily by getInstance and cleared by resetInstance, so the next getInstance call
     * builds a new object with an empty lock list.
     */
    private static AndroidFileFactory instance = null;

    /**
     * Paths that saveFile or removeFile are currently writing or deleting; each is added before
     * the file is touched and removed afterwards, including on the exception path.
     */
    private Vector<String> lockedFiles = new Vector<String>();

    AndroidFileFactory() {

    }

    public static AndroidFileFactory getInstance() {
        if (instance == null) {
            instance = new AndroidFileFactory();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns the whole file as bytes, or null when the path is locked, missing, or reading fails;
     * the buffer is sized from File.length() cast to int before reading.
     */
    public byte[] getFile(String filename) {
        byte[] data = null;
        try {

            filename.replaceAll("//", "/");

            if (!isFileLocked(filename)) {
                File dataFile = new File(filename);
                if (dataFile.exists()) {
                    data = new byte[(int) dataFile.length()];
                    FileInputStream fin = new FileInputStream(dataFile);
                    try {
                        // readFully keeps reading until the buffer is full, so the result holds
                        // the complete file rather than just the first chunk a single read
                        // returns.
                        new DataInputStream(fin).readFully(data);
                    } finally {
                        fin.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            data = null;
        }
        return data;
    }

    public boolean hasFile(String filename) {
        File myFile = new File(filename);
        return myFile.exists();
    }

    /**
     * Returns false for a locked or missing path and otherwise the path stays locked only while
     * delete runs; the result of File.delete is not checked, so true means the file existed, not
     * that it is gone.
     */
    public boolean removeFile(String filename) {
        boolean ret = true;
        try {

            if (isFileLocked(filename)) {
                ret = false;
                return ret;
            }

            File myFile = new File(filename);
            if (myFile.exists()) {
                lockedFiles.add(filename);
                myFile.delete();
                lockedFiles.remove(filename);
            } else {
                ret = false;
            }
        } catch (Exception e) {
            lockedFiles.remove(filename);
            e.printStackTrace();
            // Any unexpected exception is rethrown as a NimStoreException after the path is
            // unlocked, so callers see a failure rather than a false return.
            throw new NimStoreException(e.getMessage());
        }
        return ret;
    }

    /**
     * Writes numBytes bytes starting at data[offset] into a fresh file, replacing any existing
     * one, and returns true only when writing and closing succeed; the path is locked for the
     * duration so getFile and removeFile skip it.
     */
    public boolean saveFile(String filename, byte[] data, int offset, int numBytes) {
        boolean ret = false;
        try {

            File dataFile = new File(filename);

            lockedFiles.add(filename);

            if (dataFile.exists()) {
                dataFile.delete();
                File f = new File(dataFile.getAbsolutePath());
                f.delete();
            } else if (!(new File(dataFile.getPath()).exists())) {
                final String path = dataFile.getParent();
                new File(path).mkdirs();
            }

            dataFile.createNewFile();
            FileOutputStream fout = new FileOutputStream(dataFile);
            try {
                fout.write(data, offset, numBytes);
                fout.flush();
            } finally {
                fout.close();
            }

            lockedFiles.remove(filename);

            ret = true;
            // The modification time is set after the stream is closed, so the close cannot
            // overwrite it.
            dataFile.setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
            lockedFiles.remove(filename);
            ret = false;

            e.printStackTrace();
        }
        return ret;
    }

    /**
     * For a directory this returns the free space of the file system holding it rather than a file
     * size; -1 means the lookup threw.
     */
    public int getFileSize(String filename) {
        int ret = -1;

        try {
            File dataFile = new File(filename);

            if (dataFile.isDirectory()) {
                StatFs stat = new StatFs(filename);
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Block size and count are multiplied as longs and then capped, e.g. 4096 ×
                // 1,000,000 = 4,096,000,000 exceeds Integer.MAX_VALUE, so 2,147,483,647 is
                // returned instead of a wrapped negative int.
                ret = (int) Math.min(blockSize * availableBlocks, Integer.MAX_VALUE);
            } else
                ret = (int) dataFile.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Creates the file (and its parent directories) and sets its length to exactly size bytes,
     * extending or truncating an existing file; negative sizes and directory targets return false.
     */
    public boolean createFile(String filename, int size) {
        if (size < 0)
            return false;

        final File target = new File(filename);

        if (target.isDirectory())
            return false;

        final File parent = target.getParentFile();

        if (parent != null)
            parent.mkdirs();

        try {
            target.createNewFile();
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            return false;
        } catch (final SecurityException se) {
            se.printStackTrace();
            return false;
        }

        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(target, "rw");
            raf.setLength(size);
            return true;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                    // A failed close returns false from the finally block, which replaces the true
                    // already returned from the try.
                    return false;
                }
            }
        }
    }

    /**
     * File.lastModified yields 0 when the file does not exist, so 0 doubles as "missing".
     */
    public long lastUpdate(String filename) {
        File file = new File(filename);
        return file.lastModified();
    }

    /**
     * Returns the entry names of the directory, or null when the path is not a readable directory
     * or listing throws.
     */
    public String[] list(String path) {
        String[] ret = null;
        try {
            File thePath = new File(path);

            ret = thePath.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean isFileLocked(String filename) {
        return lockedFiles.contains(filename);
    }

    public boolean isDirectory(String path) {
        final File theFile = new File(path);
        return theFile.isDirectory();
    }

    /**
     * File.mkdirs returns false when the directory already exists, so false does not by itself
     * mean failure.
     */
    public boolean mkDirs(String path) {
        final File newPath = new File(path);
        return newPath.mkdirs();
    }

    /**
     * Extracts every entry of the archive under rootPath and returns 0 on success or an error
     * code: 10 for opening the archive or an output file, or for an entry that resolves outside
     * rootPath; 11 for a permission error; 12 for a write error; 14 for a read error or any other
     * exception. Extraction stops at the first entry that fails.
     */
    public int unZipFile(String rootPath, String zippedFilename) {
        int err = 0;

        ZipFile zip = null;
        // One 64 KiB buffer is reused for every entry of this archive; each nested call allocates
        // its own.
        byte[] data = new byte[65536];
        try {
            try {
                zip = new ZipFile(new File(zippedFilename));
            } catch (IOException ioe) {
                throw new NBFileOperationException(10);
            }

            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            if (!(new File(rootPath).exists()))
                new File(rootPath).mkdir();
            // The canonical root is computed once so every entry path can be compared against it
            // after resolving ".." and links.
            final String rootDir = new File(rootPath, "").getCanonicalPath();
            // Process each entry
            while (err == 0 && zipFileEntries.hasMoreElements()) {

                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(rootPath, currentEntry);
                // Rejects entries whose name escapes the root, such as "../x", before any
                // directory or file is created for them.
                if (!isInsideDir(rootDir, destFile)) {
                    throw new NBFileOperationException(10,
                            "error opening " + destFile, null);
                }
                File destinationParent = destFile.getParentFile();

                // create the parent directory structure if needed
                destinationParent.mkdirs();

                if (!entry.isDirectory()) {

                    BufferedInputStream zipIn = new BufferedInputStream(zip.getInputStream(entry));

                    FileOutputStream fileOut = null;
                    BufferedOutputStream bufOut = null;

                    try {
                        try {
                            fileOut = new FileOutputStream(destFile);
                            bufOut = new BufferedOutputStream(fileOut, 65536);
                        } catch (FileNotFoundException ex) {
                            throw new NBFileOperationException(10,
                                    "error opening " + destFile, ex);
                        } catch (SecurityException ex) {
                            throw new NBFileOperationException(11,
                                    "permission error opening " + destFile, ex);
                        }

                        int count;
                        try {
                            while ((count = zipIn.read(data, 0, 65536)) != -1) {
                                try {
                                    bufOut.write(data, 0, count);
                                } catch (IOException ex) {
                                    throw new NBFileOperationException(
                                            12, "error writing to "
                                                    + destFile, ex);
                                }
                            }
                        } catch (IOException ex) {
                            throw new NBFileOperationException(14,
                                    "error reading zip stream for " + destFile, ex);
                        }

                        bufOut.flush();
                    } finally {
                        try {
                            if (bufOut != null)
                                bufOut.close();
                        } finally {
                            zipIn.close();
                            if (fileOut != null)
                                fileOut.close();
                        }
                    }
                }

                // An extracted entry whose name ends in ".zip" is itself extracted into the folder
                // it was written to, and its nonzero result ends the outer loop through err.
                if (currentEntry.endsWith(".zip")) {
                    err = unZipFile(destinationParent.getAbsolutePath(), destFile.getAbsolutePath());
                }
            }
            zip.close();
        } catch (final NBFileOperationException ex) {
            ex.printStackTrace();
            err = ex.getErrorCode();
        } catch (final Exception ex) {
            ex.printStackTrace();
            err = 14;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return err;
    }

    /**
     * Accepts the root itself or any canonical path strictly beneath it; the separator is appended
     * so that a root of /data/a does not accept /data/ab/x, whose path merely starts with the same
     * characters.
     */
    private static boolean isInsideDir(String dirPath, File target) throws IOException {
        final String targetPath = target.getCanonicalPath();
        if (targetPath.equals(dirPath)) {
            return true;
        }
        final String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Copies the stream into the file in 8 KiB chunks and returns 0 or an error code: 10 or 11
     * when opening fails, 2 on a socket timeout or interrupted I/O, 13 on a read error, 12 on a
     * write error, and 1 for anything else. The listener gets onStart first, then onProgress with
     * the running byte total after each chunk, then either onError or, only when the code is 0,
     * onComplete.
     */
    public int saveStreamToFile(String filename, InputStream in,
            FileOperationStatusListener listener) {
        long fileSize = 0;
        final byte[] data = new byte[8192];
        int err = 0;

        int count;
        FileOutputStream fileOut = null;
        BufferedOutputStream bufOut = null;

        // notify the caller task start
        if (listener != null) {
            listener.onStart();
        }

        try {
            try {
                fileOut = new FileOutputStream(filename);
                bufOut = new BufferedOutputStream(fileOut, 8192);
            } catch (FileNotFoundException ex) {
                throw new NBFileOperationException(10,
                        "error opening " + filename, ex);
            } catch (SecurityException ex) {
                throw new NBFileOperationException(11,
                        "permission error opening " + filename, ex);
            }

            while (true) {
                try {
                    count = in.read(data, 0, 8192);
                } catch (SocketTimeoutException ex) {
                    throw new NBFileOperationException(2,
                            "network stream timed out for " + filename, ex);
                } catch (IOException ex) {
                    throw new NBFileOperationException(13,
                            "error reading network stream for " + filename, ex);
                }

                // end of stream
                if (count == -1) {
                    // The buffered bytes are pushed to the file here because the finally block
                    // closes the raw file stream before the buffered one.
                    bufOut.flush();
                    break;
                }

                // The total is cumulative, e.g. chunks of 8192 and 1000 bytes give progress values
                // 8192 and then 9192.
                fileSize += count;
                try {
                    bufOut.write(data, 0, count);
                } catch (IOException ex) {
                    throw new NBFileOperationException(12,
                            "error writing to " + filename, ex);
                }

                if (listener != null) {
                    listener.onProgress(fileSize);
                }
            }

        } catch (final NBFileOperationException ex) {
            if (listener != null) {
                listener.onError(ex);
            }
            err = ex.getErrorCode();
        } catch (final InterruptedIOException ex) {
            if (listener != null) {
                listener.onError(new NBFileOperationException(2, ex
                        .getMessage(), ex));
            }
            err = 2;
        } catch (final Exception ex) {
            if (listener != null) {
                listener.onError(new NBFileOperationException(
                        1, ex.getMessage(), ex));
            }
            err = 1;
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            if (bufOut != null) {
                try {
                    bufOut.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if (err == 0 && listener != null) {
            listener.onComplete();
        }

        return err;
    }

    /**
     * Shared progress state for one deleteDir call: the byte total measured up front, the bytes
     * deleted so far, and the last whole percentage sent to the listener.
     */
    private class FileOperationStatus {

        private long totalSize = 0;
        private long deletedSize = 0;
        private long percentage = 0;

    }

    /**
     * Renames the path to a hidden sibling through markAsDelete, measures all returned paths, then
     * deletes each one, reporting progress as whole percentages. If any path fails to delete, the
     * last failing one is named in an error passed to onError instead of onComplete; the method
     * itself never throws.
     */
    public void deleteDir(String path, FileOperationStatusListener listener) {
        FileOperationStatus fos = new FileOperationStatus();
        try {
            Vector paths = markAsDelete(path);
            if (paths != null) {
                if (listener != null) {
                    listener.onStart();
                }
                for (int i = 0; i < paths.size(); i++) {
                    fos.totalSize += getSizeOfDir((String) paths.elementAt(i));
                }

                String failed = null;
                // Every path is attempted even after a failure, so leftovers from earlier runs are
                // still cleaned up.
                for (int i = 0; i < paths.size(); i++) {
                    if (!delete((String) paths.elementAt(i), listener, fos)) {
                        failed = (String) paths.elementAt(i);
                    }
                }
                if (failed != null) {
                    throw new IOException("error deleting " + failed);
                }
            }

            if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new NBFileOperationException(e));
            }
        }
    }

    /**
     * Sums the lengths of all files below the path recursively; a plain file contributes its own
     * length.
     */
    private long getSizeOfDir(String path) {
        File dir = new File(path);
        long result = 0;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                result = result + getSizeOfDir(path + File.separator + children[i]);
            }
        } else {
            result = dir.length();
        }

        return result;
    }

    /**
     * Deletes depth-first, children before their directory, and returns false at the first child
     * that cannot be deleted so the parent is left in place.
     */
    private boolean delete(String path, FileOperationStatusListener listener, FileOperationStatus fos) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            boolean success = true;
            for (int i = 0; i < children.length; i++) {
                success = delete(path + File.separator + children[i], listener, fos);
                if (!success) {
                    return false;
                }

            }
        }

        fos.deletedSize += dir.length();
        // Progress is deleted bytes over the measured total, e.g. 500 of 2000 bytes gives 25; the
        // listener is called only when this whole number changes, so each percentage is reported
        // at most once.
        float p = fos.deletedSize * 100.0F / fos.totalSize;
        if (listener != null && (long) p != fos.percentage) {
            fos.percentage = (long) p;
            listener.onProgress(fos.percentage);
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Builds hidden names ".0_name", ".1_name" and so on beside the path, collecting each one that
     * already exists, and renames the path to the first free name. The result lists any leftover
     * hidden copies plus the renamed path, or only the leftovers when the path does not exist.
     */
    public Vector markAsDelete(String path) {
        File dir = new File(path);
        int i = 0;
        File tmpFile = null;
        Vector<String> deleteDirs = new Vector<String>();

        while (true) {
            // The name found to exist in the previous pass is recorded here, at the start of the
            // next pass, before the next index is tried.
            if (tmpFile != null) {
                deleteDirs.add(tmpFile.getAbsolutePath());
            }

            String tmpName = dir.getParent() + File.separator + "." + i++ + "_" + dir.getName();

            tmpFile = new File(tmpName);
            if (!tmpFile.exists()) {
                if (dir.exists()) {
                    dir.renameTo(tmpFile);
                    deleteDirs.add(tmpFile.getAbsolutePath());
                }

                break;
            }

        }

        return deleteDirs;
    }

    /**
     * newName is used as a complete path, so the file can move to another directory and is not
     * renamed within its own folder.
     */
    public boolean renameFile(String currentPath, String newName) {
        boolean success = false;
        try {
            File f = new File(currentPath);
            File dest = new File(newName);
            success = f.renameTo(dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Sets the modification time to the current time without changing the contents; false means
     * the file system refused or the file is missing.
     */
    public boolean touchFile(String filePath) {
        boolean success = false;
        try {
            File f = new File(filePath);
            success = f.setLastModified(new Date().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
