// Stand-in for Firebase Storage's StorageReference (not served here): an object path under the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * Slashes are normalised as in the real client: none leading or trailing, none doubled.
     */
    public StorageReference child(String pathString) {
        String child = pathString == null ? "" : pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (child.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * A file: URI of the stored object; fails when there is no such object.
     */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(StorageException.notFound(path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    /**
     * Copies the stored object into destinationFile on a background thread.
     */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        task.start(file(), destinationFile, path);
        return task;
    }

    /**
     * Copies the file of a file: URI into the bucket on a background thread.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        // Only the URI's path is opened as a local file, so a content: URI fails here with "File
        // not found", whereas Storage reads any URI through the ContentResolver.
        task.start(new File(uri.getPath()), file(), null);
        return task;
    }

    File file() {
        return new File(FirebaseStorage.root(), path);
    }
}
