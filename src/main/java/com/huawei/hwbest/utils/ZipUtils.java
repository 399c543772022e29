/*
 * Writes a file, or everything under a directory, into a new zip archive, recursing into
 * subdirectories so that entry names keep paths relative to the input directory. Each file is
 * checked for size and entry path before its bytes are copied. A file that fails either check, or
 * hits an I/O error, is logged and skipped while the rest are still added.
 */
package com.huawei.hwbest.utils;

import com.huawei.hwbest.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final AppLogger logger = new AppLogger("ZipUtils");

    private void addToZip(ZipOutputStream zipOutputStream, File file, String baseDir) throws IOException {
        FileInputStream fileInput = null;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        file.getCanonicalPath();
                        // Each level appends the directory's own name and a slash, so file b in
                        // folder a becomes entry a/b.
                        addToZip(zipOutputStream, files[i], baseDir + file.getName() + "/");
                    }
                }
            } else {
                byte[] buffer = new byte[4096];
                fileInput = new FileInputStream(file);
                String fileName = file.getName();
                ZipEntry zipEntry = new ZipEntry(baseDir + fileName);
                // The entry name is resolved under a directory named after the file itself and
                // must stay inside it after canonicalisation; otherwise the IOException skips the
                // file.
                File dir = new File(resolveEntryPath(zipEntry.getName(), fileName));
                if (zipEntry.isDirectory()) {
                    ensureDirectory(dir);
                }
                // Files over 524288000 bytes (500 MiB) are not added; the IOException thrown below
                // is caught by this method's own handler and logged, and the next file continues.
                if (file.length() <= 524288000) {
                    zipOutputStream.putNextEntry(zipEntry);
                    while (true) {
                        int length = fileInput.read(buffer);
                        if (length == -1) {
                            break;
                        }
                        zipOutputStream.write(buffer, 0, length);
                    }
                    zipOutputStream.closeEntry();
                } else {
                    throw new IOException("The ZIP package contains too many files.");
                }
            }
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    logger.exception(e, "zipFileOrDirectory close input error");
                }
            }
        } catch (IOException ex) {
            // Logging here instead of rethrowing lets the remaining files still be added.
            logger.exception(ex, "zipFileOrDirectory error");
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e2) {
                    logger.exception(e2, "zipFileOrDirectory close input error");
                }
            }
        } catch (Throwable th) {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e3) {
                    logger.exception(e3, "zipFileOrDirectory close input error");
                }
            }
            // Other throwables close the input and then propagate up to zip's caller.
            throw th;
        }
    }

    public void zip(String inputPath, String outputFile) {
        ZipOutputStream zipOutput = null;
        try {
            File outFile = new File(outputFile);
            // An existing archive is deleted first; if deletion fails, this is only logged, and
            // FileOutputStream then overwrites the file.
            if (outFile.exists() && !outFile.delete()) {
                logger.info("file delete failed!");
            }
            File inputFile = new File(inputPath);
            zipOutput = new ZipOutputStream(new FileOutputStream(outFile));
            // A single file becomes one root-level entry. For a directory only its contents are
            // added, not the directory itself, and a path that cannot be listed yields an empty
            // archive.
            if (inputFile.isFile()) {
                addToZip(zipOutput, inputFile, "");
            } else {
                File[] files = inputFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        addToZip(zipOutput, file, "");
                    }
                }
            }
            if (zipOutput != null) {
                try {
                    zipOutput.close();
                } catch (IOException ex) {
                    logger.exception(ex, "close outputstream error");
                }
            }
        } catch (IOException ex2) {
            // Errors are logged, not thrown, so the caller cannot tell from the return whether an
            // archive was written.
            logger.exception(ex2, "zip error");
            if (zipOutput != null) {
                try {
                    zipOutput.close();
                } catch (IOException ex3) {
                    logger.exception(ex3, "close outputstream error");
                }
            }
        } catch (Throwable th) {
            if (zipOutput != null) {
                try {
                    zipOutput.close();
                } catch (IOException ex4) {
                    logger.exception(ex4, "close outputstream error");
                }
            }
            throw th;
        }
    }

    private String resolveEntryPath(String entryName, String outputDir) throws IOException {
        String canonicalPath = new File(outputDir, entryName).getCanonicalPath();
        // The separator suffix stops a sibling such as dir2 from passing as inside dir.
        if (canonicalPath.startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
            return canonicalPath;
        }
        throw new IOException("Path Traversal vulnerability: ...");
    }

    private void ensureDirectory(File outDir) throws IOException {
        if (!outDir.mkdirs()) {
            throw new IOException("Create dir failed, path is : " + outDir.getPath());
        }
    }
}
