/*
 * Static helpers that pack files into ZIP archives, unpack them, read and write small UTF-8 text
 * files, and share a file through a send chooser. Files in the Download/NetMonitorPro folder, with
 * an optional subfolder, are reached in one of two ways chosen by App.isAndroidQ: through
 * MediaStore URIs from getFileUriToWright and getFileUriToRead, or through plain File paths from
 * fileFromName. getInputStream and getOutputStream hide that choice, and zipFile chains them into
 * zipFileAtStream. FileProvider URIs from getFileUriToShare serve both share and the File variant
 * of readSmallTextFile. Errors are mostly caught and printed, and failure is reported as a null or
 * false result.
 */
package ru.draritix.netmonitorpro.model;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ru.draritix.netmonitorpro.App;
import ru.draritix.netmonitorpro.R;

public class FileTools {
    private static final String TAG = "FileTools";
    /**
     * Chunk size in bytes for every copy loop and buffered stream here; each read moves at most
     * 1024 bytes, so a 2500-byte file needs at least three reads.
     */
    private static final int BUFFER_SIZE = 1024;

    /*
    заархивировать файл sourceFileName в файл zipFileName
    оба файла лежат в папке загрузок приложения (подпапка markerSubDir)
     */
    public static boolean zipFile(Context context, String sourceFileName, String zipFileName, String markerSubDir) {
        // Stays false unless both streams open and zipFileAtStream finishes without an exception.
        boolean result = false;

        InputStream inSource = getInputStream(context, sourceFileName, markerSubDir);
        // The destination is opened only after the source has opened. On Android Q, opening it
        // deletes any MediaStore entry with the same name and folder and inserts a new one, so a
        // missing source leaves an existing archive untouched.
        OutputStream osDest = inSource != null ? getOutputStream(context, zipFileName, markerSubDir) : null;
        if (inSource != null && osDest != null) {
            // The archive gets a single entry named sourceFileName, and zipFileAtStream closes
            // both streams.
            result = zipFileAtStream(inSource, osDest, sourceFileName);
        }
        return result;
    }

    /*
    заархивировать путь
    sourcePath путь до дериктории или файла
    targetPath путь к результирующему файлу, включая имя файла, с расширением ZIP
     */
    public static boolean zipFileAtPath(String sourcePath, String targetPath) {
        final int buffer = BUFFER_SIZE;
        boolean result = true;

        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        try {
            // A directory source keeps its own folder name inside the archive, because the length
            // cut from each path is that of its parent path. A file source is stored under its
            // last path component only.
            File sourceFile = new File(sourcePath);
            //поток на запись
            FileOutputStream dest = new FileOutputStream(targetPath);
            //накрыть заспоротым потоком
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            //пытаемся получить список вложеных файлов директории
            if (sourceFile.isDirectory()) {
                //вытаскиваем имя всех вложений и добавляем к файлу. Так же указываем длину пути, что бы удалить его (оставить только имя)
                zipFolderEntries(out, sourceFile, sourceFile.getParent().length());

            } else { /* if there is no subfolder  */
                // Single file: one entry, copied in BUFFER_SIZE chunks until read returns -1.
                byte data[] = new byte[buffer];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, buffer);

                // getLastPathComponent drops the folders, e.g. /sdcard/logs/a.txt becomes the
                // entry a.txt.
                ZipEntry entry = new ZipEntry(FileTools.getLastPathComponent(sourcePath));
                out.putNextEntry(entry);

                int count;
                while ((count = origin.read(data, 0, buffer)) != -1) {
                    out.write(data, 0, count);
                }

            }
        } catch (Exception e) {
            // Any failure, such as a missing source or an unwritable target, turns the result
            // false; a target file already created is not removed.
            result = false;
            e.printStackTrace();
        } finally {
            if (origin != null) {
                try { origin.close(); }
                catch (IOException e) {}
            }
            // Closing the ZipOutputStream finishes the archive and also closes the
            // FileOutputStream beneath it; without this close the ZIP would lack its central
            // directory.
            if (out != null) {
                try { out.close(); }
                catch (IOException e) {}
            }
        }
        return result;
    }

    /*
    принимаем InputStream, упакованные данные отдаем в OutputStream
    sourcePathFileName имя элемента в архиве
     */
    public static boolean zipFileAtStream(InputStream inSource,
                                          OutputStream osDest,
                                           String sourcePathFileName)
    {
        final int buffer = BUFFER_SIZE;
        boolean result = true;

        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        try {
            //опредлеяем выходной поток
            out = new ZipOutputStream(new BufferedOutputStream(osDest));
            //буфер для чтения
            byte data[] = new byte[buffer];
            //определяем входной поток
            origin = new BufferedInputStream(inSource, buffer);

            // The name is used as given; a name containing slashes places the entry in nested
            // folders inside the archive.
            ZipEntry entry = new ZipEntry(sourcePathFileName);
            out.putNextEntry(entry);

            int count;
            while ((count = origin.read(data, 0, buffer)) != -1) {
                out.write(data, 0, count);
            }

        } catch (Exception e) {
            // Failure shows only as the false result; whatever was written to osDest so far stays
            // there.
            result = false;
            e.printStackTrace();
        } finally {
            if (origin != null) {
                try {
                    origin.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     Добавляет в архив все файлы папки, включая вложенные, и по окончании закрывает out
     @param basePathLength длина начала пути, отсекаемого от имени элемента в архиве
     */
    public static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) {
        final int buffer = BUFFER_SIZE;

        File[] fileList = null;
        BufferedInputStream origin = null;

        try {
            // listFiles gives null when folder is not a directory or cannot be read; then nothing
            // is added and out is left open, unlike the normal path, which closes it.
            fileList = folder.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileList == null) {
            return;
        }

        try {
            for (File file : fileList) {
                if (file.isDirectory()) {                        //если дериктория
                    // Subdirectories go to zipFolderEntries, which recurses without closing out,
                    // so only this outer call finishes the archive.
                    zipFolderEntries(out, file, basePathLength);
                } else {
                    byte data[] = new byte[buffer];
                    String unmodifiedFilePath = file.getPath();
                    // basePathLength characters are cut from the full path, e.g. 7 on
                    // /sdcard/logs/a.txt gives the entry name /logs/a.txt.
                    String relativePath = unmodifiedFilePath.substring(basePathLength);    //отрезаем стартовый путь
                    FileInputStream fi = new FileInputStream(unmodifiedFilePath);    //получаем поток чтения из файла
                    origin = new BufferedInputStream(fi, buffer);                        //связываем поток чтения со входным буфером

                    ZipEntry entry = new ZipEntry(relativePath);        //элемент архива с относительным путем
                    out.putNextEntry(entry);                            //начинаем новый элемент в потоке вывода

                    int count;                                            //количество прочитанных байт
                    while ((count = origin.read(data, 0, buffer)) != -1) {
                        out.write(data, 0, count);         //копируем один поток записи в другой
                    }
                    // Each file's stream is closed before the next file opens; the finally block
                    // only handles the one left open by an exception.
                    origin.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (origin != null) {
                try { origin.close(); }
                catch (IOException e) {}
            }
            // out is closed here, so no entries can be added after this call returns.
            if (out != null) {
                try { out.close(); }
                catch (IOException e) {}
            }
        }
    }

    /**
     * Recursive helper that adds every regular file under folder, naming each entry by its path
     * with the first basePathLength characters removed. It throws on I/O errors and leaves out
     * open, so the caller decides when the archive is finished.
     */
    private static void zipFolderEntries(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        File[] fileList = folder.listFiles();
        if (fileList == null) {
            return;
        }
        // One buffer serves the whole walk; each file is copied in full before the next entry
        // begins.
        byte[] data = new byte[BUFFER_SIZE];
        for (File file : fileList) {
            if (file.isDirectory()) {
                // Directories add no entry of their own, so an empty folder does not appear in the
                // archive.
                zipFolderEntries(out, file, basePathLength);
            } else {
                BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
                try {
                    out.putNextEntry(new ZipEntry(file.getPath().substring(basePathLength)));
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // The file stream is closed even when putNextEntry or a write fails, before
                    // the exception reaches the caller.
                    origin.close();
                }
            }
        }
    }

    public static String getLastPathComponent(String filePath) {
        // Splits on '/' only: 'logs/a.txt' gives 'a.txt', 'logs/' gives 'logs' because trailing
        // empty parts are dropped, and '/' yields no parts at all, so the empty string is
        // returned.
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        return segments[segments.length - 1];
    }

    //зачистить папку
    public static int clearDir(File dir){
        // Deletes only regular files directly inside dir, not subfolders or their contents. The
        // count includes every listed entry, folders and files whose delete failed included, so it
        // is the number of entries seen, not the number removed.
        int entryCount = 0;
        File[] list = null;
        try {
            list = dir.listFiles();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // A missing, unreadable or non-directory dir gives a null list and a count of 0.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].isFile()) {
                    list[i].delete();
                }
                entryCount++;
            }
        }
        return entryCount;
    }

    //распаковать
    public static void unzip(String zipFile, String targetPath) {
        InputStream is;
        ZipInputStream zis = null;
        String filename;

        try {
            // The trailing slash makes the concatenation below produce a child path, e.g.
            // /data/out plus a.txt gives /data/out/a.txt.
            if (!targetPath.endsWith("/")) targetPath = targetPath + "/";

            File folder = new File(targetPath);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }

            //входной поток
            is = new FileInputStream(zipFile);
            //входной поток углубляем в воходной буферезированный
            zis = new ZipInputStream(new BufferedInputStream(is, BUFFER_SIZE));
            //служебный объект на хранение данных и метадвнных
            ZipEntry ze;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            //перебираем файлы
            while ((ze = zis.getNextEntry()) != null) {
                //как будет называться файл потом
                filename = targetPath +  ze.getName();
                // An entry named ../x.txt resolves to a canonical path outside the folder and is
                // skipped without being written. The separator suffix in the check also rejects a
                // sibling such as /data/outer when the target is /data/out.
                File fmd = new File(filename);

                //не даем выйти за пределы целевой папки
                if (!fmd.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    continue;
                }

                //если это все же папка, то ее следует создать пред добавлением в ней файлов
                if (ze.isDirectory()) {
                    if (!fmd.isDirectory()) {
                        fmd.mkdirs();
                    }
                    continue;
                }

                //если целевая папка для писанини отсутствует, то создаем ее
                File targetDirePath = fmd.getParentFile();
                // Parent folders are created here because a file entry may come before its
                // folder's entry, or without any folder entry.
                if (targetDirePath != null && !targetDirePath.isDirectory()) {
                    targetDirePath.mkdirs();
                }

                //исходящий для записи поток
                FileOutputStream fout = new FileOutputStream(fmd);
                BufferedOutputStream bufout = new BufferedOutputStream(fout, BUFFER_SIZE);
                try {
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // each pass of this loop copies exactly one file.
                    while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        bufout.write(buffer, 0, count);
                    }
                    zis.closeEntry();
                } finally {
                    // The output file is flushed and closed even when reading the entry fails; the
                    // exception then ends the whole extraction, and files written so far stay in
                    // place.
                    bufout.flush();
                    bufout.close();
                }
            }
        } catch (Exception e) {
            // Errors are only printed; the caller gets no sign that the extraction was partial.
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void share(Context context, String[] addresses, String subject, String body, File attachmentFile) {
        // Builds an ACTION_SEND intent with optional recipients, a subject and a body, wraps it in
        // a chooser titled from R.string.mail_chooser and starts it.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (addresses != null)
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        final Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.mail_chooser));

        emailIntent.setType("text/plain");
        if (attachmentFile != null) {
            Uri attachmentUri = null;

            // The read and write grant flags let the receiving activity open the content URI given
            // as EXTRA_STREAM.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            attachmentUri = getFileUriToShare(context, attachmentFile);
            // When the file lies outside the FileProvider paths the URI is null, and the message
            // is sent without an attachment.
            if (attachmentUri != null)
                emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            // Lists activities that can take the plain-text send intent with MATCH_DEFAULT_ONLY;
            // the SuppressLint annotation silences the package-visibility lint warning for this
            // query.
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each package that resolves the send intent gets read and write access to the
            // FileProvider URI, so the receiving app can open the attachment.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, attachmentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            // When no activity can handle the chooser, a long toast with R.string.mail_no_client
            // is shown instead of the exception propagating.
            Toast.makeText(context, R.string.mail_no_client, Toast.LENGTH_LONG).show();
        }
    }

    private static Uri getFileUriToShare(Context context, File attachmentFile) {
        Uri attachmentUri = null;
        // The authority must equal the one the app's FileProvider is registered with, or
        // getUriForFile cannot map the file.
        String authority = "ru.draritix.netmonitorpro.fileprovider";
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for this authority; that case is logged and null is returned, which
            // callers treat as no URI.
            attachmentUri = FileProvider.getUriForFile(context, authority, attachmentFile);
        } catch (IllegalArgumentException e) {
            Log.e("File Selector",
                    "The selected file can't be accessed: "
                            + attachmentFile.toString());
        }
        return attachmentUri;
    }

    public static boolean wrightFile() {
        return false;
    }

    private static Uri getFileUriToWright(Context context, String fileName, String markerSubFolder) {
        Uri uri = null;
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"application/octet-stream");
        String folderPath;
        if ( markerSubFolder != null && ! markerSubFolder.isEmpty()) {
            // RELATIVE_PATH is built with a trailing separator, e.g. Download/NetMonitorPro/logs/,
            // and the same string is the match value for the delete below, so both must keep this
            // form.
            folderPath = Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "NetMonitorPro" + File.separatorChar + markerSubFolder + File.separatorChar;
        } else {
            folderPath = Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "NetMonitorPro" + File.separatorChar;
        }
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath);

        //удаляем если что перед
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ?" + " AND " + MediaStore.MediaColumns.RELATIVE_PATH + " = ?";
        String[] projection = new String[]{
                MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        String[] selectionArgs = new String[]{
                fileName,
                folderPath
        };
        // Deleting any entry with the same name and folder first means the caller always writes
        // into a new, empty entry; old content under that name is gone even if the later write
        // fails.
        contentResolver.delete(MediaStore.Files.getContentUri("external"), selection, selectionArgs);

        // insert can return null, which getOutputStream passes on as a null stream.
        uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);

        return uri;
    }

    private static Uri getFileUriToRead(Context context, String fileName, String markerSubFolder){
        Uri uri = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String folderPath;
        if ( markerSubFolder != null && ! markerSubFolder.isEmpty()) {
            folderPath = Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "NetMonitorPro" + File.separatorChar + markerSubFolder + File.separatorChar;
        } else {
            folderPath = Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "NetMonitorPro" + File.separatorChar;
        }
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID };
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ?" + " AND " + MediaStore.MediaColumns.RELATIVE_PATH + " = ?";
        String[] selectionArgs = new String[]{
                fileName,
                folderPath
        };

        // Matches on display name and the same relative-path form that getFileUriToWright stores,
        // so files written through MediaStore there are found here.
        cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                selectionArgs,
                null
        );

        int columnIndex = cursor != null ? cursor.getColumnIndex(MediaStore.Files.FileColumns._ID) : -1;
        // Only the first matching row is used; no cursor, no match or no _ID column gives null.
        if (cursor != null && cursor.moveToFirst() && columnIndex >= 0) {
            int id = cursor.getInt(columnIndex);
            cursor.close();
            // Appending the row id to the external files URI gives a content URI for that single
            // row; the cursor is closed on both branches.
            uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + id);
        } else if (cursor != null) {
            cursor.close();
        }
        return uri;
    }


    public static File fileFromName(Context context, String fileName, String markerSubFolder) {
        File file = null;
        try {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separatorChar + "NetMonitorPro");
            // mkdir creates one level only, so the NetMonitorPro folder is made before the
            // subfolder; an existing folder is left as is and the return value is not checked.
            file.mkdir();

            if ( markerSubFolder != null && ! markerSubFolder.isEmpty()) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separatorChar + "NetMonitorPro" + File.separatorChar + markerSubFolder);
                file.mkdir();
            }

            // Only a File object is built; the file itself is not created or opened here.
            file = new File(file, fileName);
        }
        catch (SecurityException e) {
            // A SecurityException while resolving or creating the folders gives null, which
            // getInputStream and getOutputStream turn into a null stream.
            e.printStackTrace();
            //нет доступа
            file = null;
        }

        return file;
    }

    public static void deleteFile(File file) {
        // A null file is ignored, and the result of delete is not checked.
        if (file != null)
            file.delete();
    }

    //читаем файл
    public static String readSmallTextFile(Context context, File scanFile) {
        String rezultValue = null;
        if (scanFile != null) {
            // First tries the FileProvider URI through the ContentResolver; a null URI or a failed
            // open falls back to reading the file by its path.
            Uri uri = getFileUriToShare(context, scanFile);
            InputStream inputStream = null;
            try {
                if (uri == null) {
                    throw new FileNotFoundException(scanFile.toString());
                }
                inputStream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    inputStream = new FileInputStream(scanFile);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
            if (inputStream == null) {
                return rezultValue;
            }
            try {
                // The buffer is sized from the file length, e.g. 2500 bytes; the loop reads until
                // all 2500 arrive or the stream ends early, and only the offset bytes actually
                // read are decoded as UTF-8.
                byte[] data = new byte[(int)scanFile.length()];
                int offset = 0;
                int read;
                while (offset < data.length && (read = inputStream.read(data, offset, data.length - offset)) != -1) {
                    offset += read;
                }
                inputStream.close();
                rezultValue = new String(data, 0, offset, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A read error leaves the result null.
                e.printStackTrace();
            }
        }
        return rezultValue;
    }

    public static String readSmallTextFile(Context context, Uri uri) {
        String rezultValue = null;
        if (uri != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A failed open or a null stream from the resolver both give null.
            if (inputStream == null) {
                return rezultValue;
            }

            // The size of a content URI is not known up front, so bytes are collected one at a
            // time into a growing buffer and decoded as UTF-8 once the stream ends.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                int i = inputStream.read();
                while( i != -1) {
                    byteArrayOutputStream.write(i);
                    i = inputStream.read();
                }
                inputStream.close();
                byteArrayOutputStream.close();
                rezultValue = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rezultValue;
    }

    public static boolean wrightSmallTextFile(Context context, Uri uri, String text) {
        OutputStream outputStream = null;
        if (uri != null) {
            try {
                // true is returned only after the write, flush and close all succeed; a null uri,
                // a failed open or an I/O error gives false.
                outputStream = context.getContentResolver().openOutputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (outputStream != null) {
                try {
                    outputStream.write(text.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    outputStream.close();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static OutputStream getOutputStream(Context context, String fileName, String markerSubFolder) {
        OutputStream OStream = null;
        // A null or empty name returns null without touching storage.
        if (fileName != null && !fileName.isEmpty()) {
            // On Android Q the file goes through MediaStore, which first deletes an existing entry
            // of the same name and folder. Otherwise a FileOutputStream replaces the file at the
            // path from fileFromName.
            if (App.isAndroidQ) {
                Uri uri = getFileUriToWright(context, fileName, markerSubFolder);
                if (uri != null) {
                    try {
                        OStream = context.getContentResolver().openOutputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                File file = FileTools.fileFromName(context, fileName, markerSubFolder);
                if (file != null) {
                    try {
                        OStream = new FileOutputStream(file);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // null means the target could not be created or opened; a returned stream belongs to the
        // caller, who must close it.
        return OStream;
    }

    public static InputStream getInputStream(Context context, String fileName, String markerSubFolder) {
        InputStream iStream = null;
        if (fileName != null && !fileName.isEmpty()){
            // On Android Q the file is looked up in MediaStore by name and folder, and no matching
            // entry gives null; otherwise it is opened by path.
            if (App.isAndroidQ) {
                Uri uri = getFileUriToRead(context, fileName, markerSubFolder);
                if (uri != null) {
                    try {
                        iStream = context.getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                File file = fileFromName(context, fileName, markerSubFolder);
                if (file != null) {
                    try {
                        iStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // null means not found or not readable; a returned stream is closed by the caller.
        return  iStream;
    }
}
