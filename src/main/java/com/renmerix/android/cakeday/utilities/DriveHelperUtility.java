package com.renmerix.android.cakeday.utilities;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Backups are files in Drive's hidden app-data folder, the only one the DRIVE_APPDATA scope
 * opens; each backup adds a file and the newest one counts. The calls run on a background thread,
 * and listeners added without an executor are called on the main thread.
 */
public class DriveHelperUtility {

    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final String BACKUP_FILE_NAME = "Backup";
    private static final String BACKUP_MIME_TYPE = "application/octet-stream";

    /** Shared by every instance, as each sign-in makes a new one. */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveHelperUtility(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Result: the newest backup's modified time in epoch milliseconds as text, or null when there
     * is no backup file.
     */
    public Task<String> getLatestBackupTimestamp() {
        return Tasks.call(EXECUTOR, () -> {
            File file = getLatestBackupFile();
            return file == null ? null : String.valueOf(file.getModifiedTime().getValue());
        });
    }

    /**
     * Result: the newest backup's bytes, or null when there is no backup file.
     */
    public Task<byte[]> restore() {
        return Tasks.call(EXECUTOR, () -> {
            File file = getLatestBackupFile();
            if (file == null) return null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            driveService.files().get(file.getId()).executeMediaAndDownloadTo(outputStream);
            return outputStream.toByteArray();
        });
    }

    /**
     * Uploads the bytes as a new backup file, metadata and content in one multipart request.
     */
    public Task<Void> backup(byte[] bytes) {
        return Tasks.call(EXECUTOR, () -> {
            File metadata = new File().setName(BACKUP_FILE_NAME)
                                      .setParents(Collections.singletonList(APP_DATA_FOLDER));
            Drive.Files.Create create = driveService.files()
                                                    .create(metadata, new ByteArrayContent(BACKUP_MIME_TYPE, bytes));
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            create.setFields("id").execute();
            return null;
        });
    }

    private File getLatestBackupFile() throws IOException {
        List<File> files = driveService.files().list()
                                       .setSpaces(APP_DATA_FOLDER)
                                       .setOrderBy("modifiedTime desc")
                                       .setPageSize(1)
                                       .setFields("files(id, modifiedTime)")
                                       .execute()
                                       .getFiles();
        return files == null || files.isEmpty() ? null : files.get(0);
    }
}
