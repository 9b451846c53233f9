// Stand-in for the GalleryPick library (not served in a support-era form): open() adds a headless
// fragment to the activity that starts the system image picker (ACTION_GET_CONTENT, plus a camera
// shot when a FileProvider for the configured authority exists). The picked image comes back
// through that fragment's activity result: a file:// URI is used as is, other URIs are copied into
// the cache dir; with crop on, a single image is centre-cropped and scaled into the cache dir.
// The callback gets onStart, then onSuccess(paths) / onCancel / onError, then onFinish.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryPick {
    private static final GalleryPick INSTANCE = new GalleryPick();
    private static final int REQUEST_PICK = 0x6a11;
    private GalleryConfig config;

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig config) {
        this.config = config;
        return this;
    }

    public void open(Activity activity) {
        if (config.callback != null) config.callback.onStart();
        activity.getFragmentManager().beginTransaction().add(new PickFragment(), "gallery_pick").commitAllowingStateLoss();
    }

    public static class PickFragment extends Fragment {
        private File cameraFile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GalleryConfig config = INSTANCE.config;
            if (savedInstanceState != null || config == null) return;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect);
            Intent chooser = Intent.createChooser(pick, null);
            if (config.showCamera) {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), config.filePath);
                    dir.mkdirs();
                    cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    Uri output = FileProvider.getUriForFile(getActivity(), config.provider, cameraFile);
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                } catch (RuntimeException e) {
                    cameraFile = null; // no FileProvider for that authority: picking only
                }
            }
            startActivityForResult(chooser, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) return;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            GalleryConfig config = INSTANCE.config;
            if (config == null || config.callback == null) return;
            if (resultCode != Activity.RESULT_OK) {
                config.callback.onCancel();
                config.callback.onFinish();
                return;
            }
            try {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else if (data != null && data.getData() != null) {
                    uris.add(data.getData());
                }
                List<String> paths = new ArrayList<>();
                for (Uri uri : uris) {
                    // Picks beyond the limit (maxSize with multiSelect on, otherwise one) are
                    // dropped here after the system picker returns, whereas the library's own
                    // gallery screen stops the user from selecting more than that in the first
                    // place.
                    if (paths.size() < (config.multiSelect ? config.maxSize : 1)) paths.add(path(uri));
                }
                if (paths.isEmpty() && cameraFile != null && cameraFile.length() > 0) paths.add(cameraFile.getPath());
                if (paths.isEmpty()) throw new IOException("nothing picked");
                // Cropping happens only when exactly one path came back, and it runs with no
                // screen for the user, whereas the library hands the photo to an interactive crop
                // screen.
                if (config.crop && paths.size() == 1) paths.set(0, crop(paths.get(0), config));
                config.callback.onSuccess(paths);
            } catch (IOException e) {
                config.callback.onError();
            }
            config.callback.onFinish();
        }

        private String path(Uri uri) throws IOException {
            if ("file".equals(uri.getScheme())) return uri.getPath();
            File copy = new File(getActivity().getCacheDir(), "gallery_pick_" + System.nanoTime() + ".jpg");
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) throw new IOException("cannot open " + uri);
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) out.write(buffer, 0, n);
            }
            return copy.getPath();
        }

        // Largest centred area of the configured aspect, scaled to the output size. An image that
        // cannot be decoded is passed on uncropped.
        private String crop(String path, GalleryConfig config) throws IOException {
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source == null || config.aspectX <= 0 || config.aspectY <= 0) return path;
            int width = source.getWidth();
            int height = width * config.aspectY / config.aspectX;
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = height * config.aspectX / config.aspectY;
            }
            if (width <= 0 || height <= 0) return path;
            Bitmap area = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            Bitmap scaled = Bitmap.createScaledBitmap(area, config.outputX, config.outputY, true);
            File out = new File(getActivity().getCacheDir(), "gallery_crop_" + System.nanoTime() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            return out.getPath();
        }
    }
}
