/*
 * Binds MessageProfile items to list rows and loads each row's logo, preferring a PNG cached on
 * external storage. getView reuses rows through ViewHolder tags, resets the per-row state, then
 * calls setLogimg. setLogimg either shows the cached file or loads the image asynchronously and
 * writes it to that same file through savePNGToSD. refreshGallery then broadcasts a media scan for
 * the written file. The ImageView's tag holds the logo URL so that a late async result can be
 * matched to the row.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.imagecache.util.PathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.superlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends ArrayAdapter<MessageProfile> {

	/**
	 * One layout id serves both the ArrayAdapter constructor and the manual inflation in getView.
	 */
	private static final int itemResId = R.layout.item_message;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MessageListAdapter(Context context, List<MessageProfile> messageList) {
		super(context, itemResId, messageList);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means a new row, so it is inflated and its child views are cached in
		// a ViewHolder on the row's tag; recycled rows read the holder back instead of searching
		// the views again.
		if (convertView == null) {
			convertView = mInflater.inflate(itemResId, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tvAuthor);
			viewHolder.tvPublishTime = (TextView) convertView
					.findViewById(R.id.tvPublishTime);
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MessageProfile item = getItem(position);

		// The color is reset to black first because a recycled row may still be gray from an
		// earlier item; only unread == 0 turns it gray.
		viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(
				R.color.normal_black));
		if (item.getUnread() == 0) {
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(
					R.color.normal_gray));
		}
		viewHolder.tvTitle.setText("[" + item.getTypename() + "]" + "  "
				+ item.getTitle());
		viewHolder.tvAuthor.setText(item.getSendername());
		// getSendtime is wrapped in a Date, so it is read as milliseconds since the epoch; the
		// pattern puts a slash, not a colon, between hour and minute.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH/mm",
				Locale.getDefault());
		viewHolder.tvPublishTime.setText(formatter.format(new Date(item
				.getSendtime())));
		// Hiding and clearing the image, then tagging it with the current URL, keeps a recycled
		// row from showing the previous item's logo; the image stays hidden when the URL is null
		// or blank.
		viewHolder.ivImg.setVisibility(View.GONE);
		viewHolder.ivImg.setImageResource(android.R.color.transparent);
		viewHolder.ivImg.setTag(item.getLogoimg());
		if (item.getLogoimg() != null && !item.getLogoimg().trim().equals("")) {
			setLogimg(viewHolder.ivImg, item.getLogoimg());
		}

		return convertView;
	}

	/**
	 * The disk cache is checked only while external storage is mounted; an unmounted card or a
	 * cache miss falls through to the async load.
	 */
	private void setLogimg(ImageView ivImg, final String logoimg) {

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File imageHomePath = new File(
					PathUtil.getImgFolderPath());
			if (!imageHomePath.exists()) {
				imageHomePath.mkdirs();
			}
			// The cache file name is the absolute hash code of the URL plus ".png", the same name
			// the load callback writes, so a URL downloaded once is read from disk the next time.
			File logoimgFile = new File(imageHomePath, Math.abs(logoimg
					.hashCode()) + ".png");
			if (logoimgFile.exists()) {
				ivImg.setVisibility(View.VISIBLE);
				mImageLoader
						.displayImage(Uri.fromFile(logoimgFile).toString(), ivImg);
				return;
			}
		}

		// The async result is applied to the ImageView captured at call time, but only while its
		// tag still holds this URL, so a recycled row keeps its own item's image.
		mImageLoader.loadImage(logoimg, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// A failed, cancelled or null load leaves the row hidden; a loaded image is
				// written to disk even when the row now shows another item.
				if (loadedImage != null) {
					if (ivImg != null && logoimg.equals(ivImg.getTag())) {
						ivImg.setVisibility(View.VISIBLE);
						ivImg.setImageBitmap(loadedImage);						
					}
					
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						File imageHomePath = new File(
								PathUtil.getImgFolderPath());
						if (!imageHomePath.exists()) {
							imageHomePath.mkdirs();
						}
						File imageFile = new File(imageHomePath, Math
								.abs(logoimg.hashCode())
								+ ".png");
						savePNGToSD(loadedImage, imageFile);
					}
					
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

	}

	/**
	 * Returns false for a null bitmap or file, or when writing throws; it returns true only after
	 * the write and the media-scan broadcast. PNG is lossless, so the quality value 80 has no
	 * effect.
	 */
	public boolean savePNGToSD(Bitmap bm, File file) {
		boolean complete = false;
		if (bm == null || file == null) {
			return complete;
		}
		FileOutputStream out;

		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.flush();
			out.close();
			refreshGallery(file);
			complete = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return complete;
	}

	/**
	 * Sends a media-scanner broadcast for the file so that other media apps can see it.
	 */
	private void refreshGallery(File file) {
		if (file != null) {
			Uri localUri = Uri.fromFile(file);
			Intent localIntent = new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
			mContext.sendBroadcast(localIntent);
		}
	}

	/**
	 * Holds the cached child views of one row, stored in the row's tag.
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvPublishTime;
		ImageView ivImg;
	}

}
