// Stand-in for Firebase Storage (a server, not served): an upload copies the file's bytes into the app's
// files/storage folder off the main thread and completes later, as a server would; the download URL is the copy's.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path + "/" + name);
    }

    public UploadTask putFile(final Uri uri) {
        final TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = file();
                file.getParentFile().mkdirs();
                try (InputStream in = application().getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                    source.setResult(new UploadTask.TaskSnapshot());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }).start();
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.exists() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.<Uri>forException(new IllegalStateException(path + " does not exist"));
    }

    private File file() {
        return new File(new File(application().getFilesDir(), "storage"), path);
    }

    /** The application, which the real client takes from its own start-up provider. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
