/*
 * Pages through wallpaper images given as drawable resource ids in a TypedArray, loading each
 * page's image with Picasso. A long press on an image opens a yes/no dialog. Yes starts
 * SetWallpaperTask, which shows a progress dialog that cannot be dismissed on the UI thread, sets
 * the wallpaper from the resource on a pool thread, then shows a toast with the outcome and
 * cancels the dialog. The task holds its context only through a weak reference.
 */
package app.gallery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import god.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import util.Toaster;

public class WallpaperPagerAdapter extends PagerAdapter {
    private final TypedArray images;
    private final LayoutInflater inflater;

    public WallpaperPagerAdapter(Context context, TypedArray resourceIds) {
        this.images = resourceIds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One page per entry in the TypedArray.
        return images.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches its key object by identity, because instantiateItem returns the page
        // view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching, then added to the container explicitly.
        View imageLayout = inflater.inflate(R.layout.item_wallpaper, container, false);

        ImageView imageView = imageLayout.findViewById(R.id.image);

        Context context = imageView.getContext();
        RequestCreator requestCreator = null;
        if (context != null) {
            // A resource id of 0 is the fallback when the entry is not a resource; fit() sizes the
            // image to the ImageView.
            requestCreator = Picasso.get()
                    .load(images.getResourceId(position, 0))
                    .fit();

            requestCreator.into(imageView);
        } else if (context != null) {
            requestCreator = Picasso.get()
                    .load(images.getResourceId(position, 0))
                    .resize(360, 540);

            requestCreator.into(imageView);
        }

        // Captures this page's position, so the dialog sets the wallpaper from this page's image.
        imageView.setOnLongClickListener(view -> onImageLongClick(position, view));

        container.addView(imageLayout);
        return imageLayout;
    }

    private boolean onImageLongClick(int position, View view) {
        Context context = view.getContext();
        showSetWallpaperDialog(context, images.getResourceId(position, 0));
        // Returning false leaves the long press unconsumed.
        return false;
    }

    // Removes the page's view from the container.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    public void showSetWallpaperDialog(Context context, int res) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage("Set as wallpaper?")
                .setPositiveButton("Yes", (dialog, id) -> onSetWallpaperConfirmed(context, res, dialog, id))
                .setNegativeButton("No", WallpaperPagerAdapter::onSetWallpaperCancelled);

        builder.show();
    }

    private void onSetWallpaperConfirmed(Context context, int res, DialogInterface dialog, int id) {
        setWallpaper(context, res);
    }

    private static void onSetWallpaperCancelled(DialogInterface dialog, int id) {

    }

    private void setWallpaper(Context context, int res) {
        // THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind other
        // AsyncTasks on the default serial executor.
        new SetWallpaperTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res);
    }

    private static class SetWallpaperTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Both fields are set in onPreExecute on the UI thread and read later, in doInBackground
         * and onPostExecute.
         */
        ProgressDialog progressDialog;
        WallpaperManager wallpaperManager;
        /**
         * Weak, so a pending task does not keep the context from being garbage collected.
         */
        private final WeakReference<Context> contextRef;

        public SetWallpaperTask(Context context) {
            contextRef=new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Integer... res) {
            try {
                // Only the first resource id passed to the task is used.
                wallpaperManager.setResource(res[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException yields false, which onPostExecute turns into the failure toast.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Context context=contextRef.get();
            // When the context is gone there is no toast, and the dialog is not cancelled.
            if (context != null) {
                String message = result ? "Wallpaper changed successfully":"Fail to set wallpaper";
                Toaster.show(context, message, Toast.LENGTH_SHORT);

                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            if (context != null) {
                wallpaperManager = WallpaperManager.getInstance(context);

                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait...");
                // Not cancelable, so the dialog stays until onPostExecute cancels it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }
}
