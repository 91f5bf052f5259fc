/*
 * Lets the user pick a gallery image, position it and save the chosen area as the user background.
 * onCreate wires the buttons and the fullscreen controls, then starts the system picker.
 * onActivityResult queries the returned URI and then takes one of two routes: it decodes a local
 * file at once with a memory-based sample size, or it hands a remote or provider source to
 * LoadImageTask. Both routes fill selectedBitmap and imageView. SaveImageTask later crops
 * imageView's selected area, writes it through BackgroundLoader, returns the path as the activity
 * result and broadcasts it.
 */
package com.evririo.lockscreen.background;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.theme.ThemeImageType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BackgroundPickerActivity extends Activity {

    /**
     * Shows the chosen bitmap and reports move and resize gestures to dispatchTouchEvent.
     * SaveImageTask takes the cropped area it supplies.
     */
    SelectedImageView imageView;
    private Button saveButton;
    private Button cancelButton;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    /**
     * Holds the decoded image. LoadImageTask writes it on a worker thread and reads it back in
     * onPostExecute on the UI thread. It stays null when decoding or downloading fails.
     */
    private Bitmap selectedBitmap;

    /**
     * Shows and hides the top and bottom control bars. dispatchTouchEvent hides them while the
     * image is dragged and toggles them when a tap finishes.
     */
    private FullscreenController controls;

    View bottomControls;
    View topControls;

    int zoomSteps = 0;

    private OnClickListener saveListener = new SaveClickListener(this);

    /**
     * Calculates a sample size so that the decoded image fits into the available memory
     *
     * @param imagePath - image file path
     * @return sample
     */
    private int calculateSampleSize(String imagePath, Options options) {
        // Starts at 1, which decodes at full size, and is raised only when the estimate exceeds
        // free memory.
        int sample = 1;

        final long freeMem = getAvailableMemory();
        final long neededMem = estimateMemoryBytes(imagePath, options);

        if (freeMem < neededMem) {
            // Integer division plus one keeps the result above the ratio. Example: a 2000x1500
            // image is estimated at 2000*1500*16 = 48,000,000 bytes. With 20,000,000 bytes free,
            // 48,000,000 / 20,000,000 = 2, and adding 1 gives a sample of 3.
            sample = (int) (neededMem / freeMem) + 1;
        }

        return sample;
    }

    private void openGallery(final Activity activity, Bundle savedInstanceState) {
        // The flag exists only in state saved by onSaveInstanceState. A fresh launch has a null
        // bundle and always opens the picker, while a recreated instance never does.
        boolean sameInstance = savedInstanceState != null && savedInstanceState.getBoolean("launch_gallery_extra");
        if (!sameInstance) {
            // RESULT_FIRST_USER is used as the request code, and it is the only code
            // onActivityResult handles. Any other code makes it finish.
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    Activity.RESULT_FIRST_USER);
        }
    }

    /**
     * Estimates how much the decoded bitmap will use in memory. Only the bitmap size is decoded, without loading any content into memory.
     *
     * @param imagePath
     * @return estimate bytesize
     */
    private long estimateMemoryBytes(String imagePath, Options options) {
        // Sets bounds-only decoding on the caller's Options, so the decode below fills only
        // outWidth and outHeight. For this reason the caller must turn inJustDecodeBounds off
        // again before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Allows 16 bytes per pixel, which is well above the 2 bytes per pixel of the RGB_565
        // config the caller decodes with.
        long estimated = options.outWidth * options.outHeight * 16L;
        return estimated;
    }

    private long getAvailableMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is the system-wide available memory that ActivityManager reports, not the limit
        // of this process's heap.
        return mi.availMem;
    }

    /**
     * Opens content URIs of the com.google.android.gallery3d provider through the ContentResolver,
     * and any other string as a java.net.URL stream. It then decodes the whole stream without
     * sampling. Any exception is printed and yields null, and the stream is closed in every case.
     */
    private Bitmap loadBitmap(String imagePath) {
        InputStream is = null;
        Bitmap b = null;

        try {
            Uri address = Uri.parse(imagePath);

            // If content from gallery3d
            if (imagePath.startsWith("content://com.google.android.gallery3d")) {
                is = getContentResolver().openInputStream(address);
            } else {
                URL aURL = new URL(imagePath);
                is = aURL.openStream();
            }

            b = BitmapFactory.decodeStream(is);
        } catch (Exception e) { // Catch the download exception
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return b;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Lets the views handle every touch first. Their return value is ignored, and true is
        // always returned, so this activity consumes the whole event stream.
        super.dispatchTouchEvent(ev);
        // Dispatch drag event.
        boolean isTouchControl = cancelButton.isPressed()
                                    | saveButton.isPressed()
                                    | zoomInButton.isPressed()
                                    | zoomOutButton.isPressed()
                                    | rotateLeftButton.isPressed()
                                    | rotateRightButton.isPressed();
        // Hides the bars once a drag or resize of the image is under way, so they do not cover the
        // image.
        if ((imageView.isMoving() || imageView.isResizing()) && ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (controls.isVisible()) {
                controls.hide();
            }
        }

        // A finished or cancelled touch with none of the six buttons pressed shows or hides the
        // bars, so tapping a button does not also toggle them. After a drag, the move hides the
        // bars and lifting the finger toggles them back on.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && !isTouchControl) {
            controls.toggle();
        }

        return true;

    }

    /**
     * The TargetApi annotation lets the executeOnExecutor calls, which are guarded by the SDK
     * check, compile against a lower minimum SDK.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Becomes true once the query step runs without an exception, even if the cursor was null
        // or nothing could be loaded. The check at the end finishes the activity for any other
        // request code, a cancelled pick or an error.
        boolean hasPhoto = false;
        switch (requestCode) {
            case Activity.RESULT_FIRST_USER:
                // With no returned Intent there is nothing to load, so the activity ends at once.
                if (imageReturnedIntent == null) {
                    finish();
                    return;
                }

                Uri selectedImage = imageReturnedIntent.getData();
                if (resultCode == RESULT_OK && selectedImage != null) {

                    Cursor cursor = null;
                    try {
                        // After this rewrite, the later prefix checks treat both providers as the
                        // google one and load them through LoadImageTask.
                        if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                            // use the com.google provider, not the com.android provider.
                            selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                        }

                        // DATA holds the file path or remote address, and for the google gallery3d
                        // provider DISPLAY_NAME is read instead. ORIENTATION is the rotation in
                        // degrees that is passed to setImageWithRotation.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.ORIENTATION };

                        // Obtaining cursor
                        cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                        if (cursor != null) {
                            // Only the first row is read.
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                            if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
                                columnIndex = cursor.getColumnIndex(filePathColumn[1]);
                            }

                            int orientationIndex = cursor.getColumnIndex(filePathColumn[2]);
                            String picturePath = cursor.getString(columnIndex);
                            int orientation = cursor.getInt(orientationIndex);

                            // Three routes follow. Google gallery3d URIs load in the background
                            // when online, http paths do the same, and any other path is decoded
                            // from the local file on this thread.
                            if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
                                // loading image only if there is an active connection to the remote server
                                if (ConnectionStateListener.getInstance().isConnectedNow()) {
                                    Uri uri = selectedImage;
                                    if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                                        // use the com.google provider, not the com.android provider.
                                        uri = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                                    }
                                    // The task gets the content URI itself, not the queried
                                    // column. Unless that text contains "http", doInBackground
                                    // reads it through loadBitmap.
                                    LoadImageTask loadImageTask = new LoadImageTask(uri.toString());
                                    // On Honeycomb and later the task runs on the thread pool
                                    // instead of the default serial executor, so it does not wait
                                    // behind other AsyncTasks.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        loadImageTask.execute();
                                    }
                                }
                            } else if (picturePath.startsWith("http")) {
                                final boolean isConnectedNow = ConnectionStateListener.getInstance().isConnectedNow();
                                if (isConnectedNow) {
                                    LoadImageTask loadImageTask = new LoadImageTask(picturePath);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        loadImageTask.execute();
                                    }
                                } else {
                                    // When offline, a toast is shown and nothing is loaded. The
                                    // activity still stays open, because hasPhoto is set below.
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.bp_toast_message), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                Options options = new Options();
                                options.inDensity = 160;
                                // RGB_565 stores 2 bytes per pixel with no alpha channel.
                                options.inPreferredConfig = Config.RGB_565;
                                options.inDither = false;
                                // This call runs the bounds-only decode, which leaves
                                // inJustDecodeBounds set. The next line turns it off; otherwise
                                // decodeFile would return null without pixels.
                                options.inSampleSize = calculateSampleSize(picturePath, options);
                                options.inJustDecodeBounds = false;

                                selectedBitmap = BitmapFactory.decodeFile(picturePath, options);

                                // Only this local-file route applies the queried orientation.
                                // LoadImageTask sets its bitmap without rotation.
                                imageView.setImageWithRotation(selectedBitmap, orientation);
                            }
                        }
                        hasPhoto = true;
                    } catch (Exception e) {
                        Log.w(BackgroundPickerActivity.class.getSimpleName(), e);
                        finish();
                    } finally {
                        // The cursor is closed on every path, including the exception path that
                        // finishes the activity.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    finish();
                }
        }

        // if Back is pressed or an error occurred.
        if (!hasPhoto) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_background_picker);
        bottomControls = findViewById(R.id.fullscreen_content_controls_bottom);
        topControls = findViewById(R.id.fullscreen_content_controls_top);

        imageView = (SelectedImageView)findViewById(R.id.background_image_id);

        // Create Save button
        saveButton = (Button)findViewById(R.id.bp_save_button);
        saveButton.setOnClickListener(saveListener);

        // Create cancel button
        cancelButton = (Button)findViewById(R.id.bp_cancel_button);
        cancelButton.setOnClickListener(new FinishClickListener(this));

        // Create Rotate Left button
        rotateLeftButton = (ImageButton)findViewById(R.id.button_rotate_left);
        rotateLeftButton.setOnClickListener(new RotateLeftClickListener(this));

        // Create Rotate Right button
        rotateRightButton = (ImageButton)findViewById(R.id.button_rotate_right);
        rotateRightButton.setOnClickListener(new RotateRightClickListener(this));

        // Create ZoomIn button
        zoomInButton = (ImageButton)findViewById(R.id.button_zoom_in);
        zoomInButton.setOnClickListener(new ZoomInClickListener(this));

        // Create ZoomOut button
        zoomOutButton = (ImageButton)findViewById(R.id.button_zoom_out);
        zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

        // Needs imageView, so it is created after the view lookup.
        controls = FullscreenController.create(this, imageView, 2);
        controls.setup();
        controls.setVisibilityListener(new ControlsVisibilityListener(this));

        // We want to show up userPictureChooser only in case we show picker for the first time
        // also if activity is restored let's not show it
        openGallery(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Kills the picker's process once the activity finishes, so everything in it ends with
        // this activity. A destroy for a configuration change keeps it for the recreation.
        if (isFinishing()) {
            Process.killProcess(Process.myPid());
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set on every save, so any recreated instance skips the picker launch in openGallery.
        outState.putBoolean("launch_gallery_extra", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the URL with HttpURLConnection and decodes the full response body at full size. An
     * IOException or OutOfMemoryError is printed and gives null. The stream is closed and the
     * connection released in every case. LoadImageTask calls it from its worker thread.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        HttpURLConnection urlConnection = null;

        try {
            final URL aURL = new URL(url);
            urlConnection = (HttpURLConnection)aURL.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();

            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Loads a remote or provider image off the UI thread. onPreExecute hides the image and shows a
     * spinner, doInBackground fills selectedBitmap, and onPostExecute shows the result and
     * dismisses the spinner. The dialog is created in onPreExecute, which runs before the other
     * two, so it exists when onPostExecute dismisses it.
     */
    private final class LoadImageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String source;

        LoadImageTask(String picturePath) {
            source = picturePath;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Any source containing "http" anywhere goes to downloadBitmap, and everything else
            // goes to loadBitmap.
            if (source.contains("http")) {
                selectedBitmap = downloadBitmap(source);
            } else {
                selectedBitmap = loadBitmap(source);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // After a failed load selectedBitmap is null, and the view is still made visible with
            // it.
            imageView.setImageBitmap(selectedBitmap);
            imageView.invalidate();

            imageView.setVisibility(View.VISIBLE);

            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BackgroundPickerActivity activity = BackgroundPickerActivity.this;
            imageView.setVisibility(View.GONE);

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.bp_progress_dialog_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Saves the selected area off the UI thread behind a progress dialog. On success it returns
     * the saved path and ends the activity. On failure it only dismisses the dialog and leaves the
     * picker open.
     */
    final class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private String savedPath;
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveImage(params);
        }

        protected void onPostExecute(Boolean result) {
            finishSave(result);
        }

        @Override
        protected void onPreExecute() {

            // The last two arguments make the dialog indeterminate and not cancelable, so Back
            // cannot dismiss it while the image is saving.
            progressDialog = ProgressDialog.show(BackgroundPickerActivity.this, BackgroundPickerActivity.this.getString(R.string.please_wait),
                                                    BackgroundPickerActivity.this.getString(R.string.saving_image), true, false);

        }

        protected Boolean saveImage(Void... arg0) {
            Boolean result = false;

            try {

                // Crops on the worker thread. A null crop, any exception or an OutOfMemoryError
                // leaves the result false.
                Bitmap theBitmap = imageView.getSelectedArea();

                if (theBitmap != null) {
                    // savedPath is written here and read in finishSave, which AsyncTask runs on
                    // the UI thread after doInBackground returns.
                    savedPath = BackgroundLoader.saveBitmap(getApplicationContext(), theBitmap, ThemeImageType.USER_BACKGROUND.getFilename());
                    result = true;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void finishSave(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // The same Intent is both the activity result and, once the action is set, the
                // broadcast that BackgroundReceiver handles.
                Intent data = new Intent().putExtra("image_file_path", savedPath);
                // Returning address of saved image
                setResult(RESULT_OK, data);
                data.setAction("intent_action_save_background");
                sendBroadcast(data);
                finish();
            }
        }
    }
}
