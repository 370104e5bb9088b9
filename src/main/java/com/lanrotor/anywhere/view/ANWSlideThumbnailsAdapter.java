/*
 * Adapter that supplies slide thumbnails to a list view, one row each, inflated from a layout and
 * reused when the list recycles rows. Each row shows the thumbnail's bitmap and is highlighted
 * when that thumbnail's slide is the one displayed. updateModelSlide replaces the whole list and
 * triggers a redraw. UpdateThumbnailDisplay only redraws, for when the thumbnails already in the
 * list have changed.
 */
package com.lanrotor.anywhere.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.model.ANWThumbnail;
import com.lanrotor.anywhere.util.ANWDebug;

import java.util.ArrayList;
import java.util.List;

public class ANWSlideThumbnailsAdapter extends BaseAdapter {
	private static final String TAG = "ANWSlideThumbnailsAdapter";
	private List<ANWThumbnail> slideThumbnailsList = new ArrayList<ANWThumbnail>();
	private LayoutInflater inflater;
	
	public ANWSlideThumbnailsAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final void updateModelSlide(List<ANWThumbnail> list) {
		// The list is kept by reference, not copied. It must not be null, because getCount calls
		// size() on it.
		slideThumbnailsList = list;
		notifyDataSetChanged();
	}
	
	public final void UpdateThumbnailDisplay() {
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return slideThumbnailsList.size();
	}
	
	public ANWThumbnail getItem(int position) {
		return slideThumbnailsList.get(position);
	}
	
	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Returns the adapter's live list, so changes made through it appear only after a notify call.
	 */
	public List<ANWThumbnail> getThumbnailsList() {
		return slideThumbnailsList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		try {
			if (convertView == null) {
				// Inflated with a null parent, so the row layout's root layout parameters are not
				// resolved against the list.
				convertView = inflater.inflate(R.layout.thumbnail_row, null);
			}
			
			ANWThumbnail thumbnail = getItem(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.thumbnail_img);
			Bitmap bitmap = thumbnail.getBitmap();
			// With no bitmap, the image is cleared so a recycled row shows no earlier image. A
			// background of 0 is transparent, which clears a highlight left by an earlier row.
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			} else {
				img.setImageDrawable(null);
			}
			// highlight the currently displayed slide
			convertView.setBackgroundColor(thumbnail.isDisplayed()
					? convertView.getContext().getResources().getColor(R.color.color_slide_list) : 0);
			row = convertView;
		} catch (Exception e) {
			// On any exception, row is still null, so null is returned for this position.
			ANWDebug.log(TAG, e);
		}
		
		return row;
	}
}
