/*
 * Feeds a grid of thumbnails from an array of path strings. The literal entry "add" is drawn as an
 * add-picture icon taken from NativeImageLoader's memory cache, which the constructor seeds with
 * that icon and a no-image bitmap. Every other entry is passed as a URI to Universal Image Loader,
 * which loads it asynchronously with placeholder, empty and error images. Row views are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.rentavel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.rentavel.R;
import com.rentavel.model.MyImageView;
import com.rentavel.utils.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ThumbnailAdapter2 extends BaseAdapter {

    private Context context;
    private GridView mGridView;
    private LayoutInflater inflater;
    /**
     * Array index equals adapter position; each entry is either "add" or a URI string for
     * ImageLoader.
     */
    private String[] paths;

    public ThumbnailAdapter2(GridView gridView, String[] paths, Context context) {
        mGridView = gridView;
        this.context = context;
        inflater = LayoutInflater.from(context);
        setPathList(paths);
        // Decoding these bitmaps once into the shared cache lets getView fetch the "add" icon
        // without decoding the resource for each row.
        NativeImageLoader.getInstance()
                .addBitmapToMemoryCache("no",
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_no_image));
        NativeImageLoader.getInstance()
                .addBitmapToMemoryCache("add",
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_focused));
    }

    /**
     * A null argument is ignored and the previous array is kept; the grid is not notified here, so
     * a caller that swaps arrays must call notifyDataSetChanged.
     */
    public void setPathList(String[] paths) {
        if (paths != null)
            this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public String getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the array's order or length changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when no recycled one is offered; the holder in its tag spares a
        // findViewById on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_homeworkeditor_thumbnail, null);
            holder = new ViewHolder();
            holder.imageView = (MyImageView) convertView.findViewById(R.id.adpter_homeworkeditor_thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String path = paths[position];
        // Recycled views get their tag rewritten here, so it always names the path currently
        // shown.
        holder.imageView.setTag(path);
        if (path.equals("add")) {

            Bitmap bitmapAdd = NativeImageLoader.getInstance().getBitmapFromMemCache("add");

            // If the cached icon has been evicted, it is decoded from the resource for this row
            // only and not put back in the cache.
            if (bitmapAdd != null) {
                holder.imageView.setImageBitmap(bitmapAdd);
            } else {
                holder.imageView.setImageBitmap(
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_focused));
            }
        } else {
            // RGB_565 uses 2 bytes per pixel instead of 4, so a 200 by 200 thumbnail takes 80,000
            // bytes rather than 160,000; images are cached in memory and on disk and rotated
            // according to their EXIF data.
            ImageLoader.getInstance().displayImage(paths[position], holder.imageView,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_no_image1)
                            .showImageForEmptyUri(R.drawable.ic_empty)
                            .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                            .cacheOnDisk(true).considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build());
        }
        return convertView;
    }

    /**
     * One holder per inflated row view, reached again through that view's tag.
     */
    public class ViewHolder {
        public MyImageView imageView;
    }
}
