/*
 * Turns a list of thumbnails into rows for a list view. Each row is an inflated layout whose image
 * shows the thumbnail bitmap and whose background marks the displayed thumbnail. Callers pass a
 * new list with updateModelSlide, or call UpdateThumbnailDisplay after changing items in place.
 * The adapter keeps the caller's list reference, so getThumbnailsList returns that same object.
 */
package com.lanlevio.smartmeeting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.model.ANWThumbnail;
import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

public class ANWSlideThumbnailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ANWThumbnail> slideThumbnailsList;
    
    private final static String TAG = "ANWSlideThumbnailsAdapter";

    public ANWSlideThumbnailsAdapter(Context context) {
        this.slideThumbnailsList = new ArrayList<ANWThumbnail>();
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the list reference itself, not a copy, so later edits the caller makes to it show up
     * here. The list must not be null, because getCount calls size on it.
     */
    public final void updateModelSlide(List<ANWThumbnail> result) {
        this.slideThumbnailsList = result;
        this.notifyDataSetChanged();
    }
    
    /**
     * Redraws the rows without touching the list, for when items' bitmaps or displayed flags
     * change in place.
     */
    public final void UpdateThumbnailDisplay(){
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.slideThumbnailsList.size();
    }

    @Override
    public ANWThumbnail getItem(int position) {
        return this.slideThumbnailsList.get(position);
    }
    
    public List<ANWThumbnail> getThumbnailsList(){
        return slideThumbnailsList;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            // A recycled row is reused as it is. Only a fresh row is inflated, and no parent is
            // passed to the inflater.
            if (convertView == null) {             
                convertView = inflater.inflate(R.layout.thumbnail_row,
                        null);
            } 
            
            ANWThumbnail thumbnailItem =  this.getItem(position);
            ImageView image =  (ImageView)convertView.findViewById(R.id.thumbnail_img);
            
            Bitmap bmp = thumbnailItem.getBitmap();
            
            // With no bitmap, the row shows no image.
            if(bmp != null){
                image.setImageBitmap(bmp);
            } else {
                image.setImageBitmap(null);
            }
                
            // The displayed thumbnail gets the slide-list color and every other row gets
            // transparent, which also clears a color left on a recycled row.
            convertView.setBackgroundColor(thumbnailItem.isDisplayed()
                    ? convertView.getContext().getResources().getColor(R.color.color_slide_list)
                    : Color.TRANSPARENT);
            view = convertView;
           
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }

        return view;
    }

}
