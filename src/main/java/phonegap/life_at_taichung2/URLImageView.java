package phonegap.life_at_taichung2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class URLImageView extends ImageView implements CacheManagerResponse {
	// variables
	public int maxSize = 200;

	private boolean needsToAdjustSize = false;
	private int maxWidth = 0;
	private int maxHeight = 0;
	private String displayingUrl = "";
	private String assignedUrl = "";
	
	/* ---------------------------------------------------------------------------- */
	/*                 Constructor												    */
	/* ---------------------------------------------------------------------------- */
	public URLImageView(Context context) {
		super(context);
	}

	public URLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public URLImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* ---------------------------------------------------------------------------- */
	/*                 Public Methods												*/
	/* ---------------------------------------------------------------------------- */
	public void loadImageFromURL(String URL) {		
		// Recorded before the early return so the callback matches the newest request.
		assignedUrl = URL;
		if (displayingUrl == URL) {
			// The image has been assigned, skip
			return;
		}
		
		// Try to fetch the cached image path
		CacheManager cacheManager = Global.getCacheManager();
		
		// Load the default drawable if there is already an image on screen
		if (displayingUrl.length() > 0 && displayingUrl != URL) {
			loadDefaultImage();
		}
		
		if (URL == null) {
			// Load the default image
			loadDefaultImage();
		} else if (URL.length() == 0){
			// Load the default image
			loadDefaultImage();
		} else if (Global.getCacheManager() != null) {
			// Ask the cache manager for the path; imageDownloaded() is called
			// once the image has been downloaded
			String cachedPath = cacheManager.getCachedPathByUrl(URL, this);
			// An empty path means the file is not cached yet, and imageDownloaded() will follow.
			if (cachedPath.length() > 0) {
				// Set the cached path
				setImageFromPath(cachedPath);
			} else {
				// Load the default image, image will be downloading
				loadDefaultImage();
			}
		} else {
			// Cache manager is null, load the default image
			loadDefaultImage();
		}
	}
	
	public void setAdjustBound(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		// Takes effect only for images loaded after this call.
		needsToAdjustSize = true;
	}

	/* ---------------------------------------------------------------------------- */
	/*                 Private Methods												*/
	/* ---------------------------------------------------------------------------- */
	// Load the default image of the drawable
	private void loadDefaultImage() {
		// Load the default image
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.taichung_city_logo);
		setImageBitmap(bitmap);
		
		// Get the image size
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (needsToAdjustSize) {
			adjustSize(width, height);
		}
	}	
	
	// Load image from path
	private void setImageFromPath(String path) {
		if (path.length() > 0) {
			File imgFile = new File(path);
			if (imgFile.exists()) {
				
				// Fetch the image information
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the dimensions without allocating pixels, so the sample size is known
				// before the full decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int width = options.outWidth;
				int height = options.outHeight;
				
				// Get the image sample size
				int sample = sampleSize(width, height, maxSize);
				
				// decode the bitmap
				BitmapFactory.Options opts;
				opts = new BitmapFactory.Options();
				if (sample > 1) {
					opts.inSampleSize = sample;					
				} 
				opts.inJustDecodeBounds = false;
				
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
						.getAbsolutePath(), opts);
				
				// Set bitmap
				setImageBitmap(myBitmap);
				
				if (needsToAdjustSize) {
					// Uses the original bounds rather than the sampled ones. Both have about the
					// same ratio.
					adjustSize(width, height);
				}
			}
		}
	}		
	
	// Adjust Size for given width and height
	private void adjustSize(int actualWidth, int actualHeight) {
		// Fits the image inside maxWidth x maxHeight and keeps its aspect ratio. For example, a
		// 400x400 image with bounds 300x200 gives height 300, which is too tall, so it becomes
		// 200x200.
		float WHRatio = (float)actualWidth / actualHeight;
		// Set width at first
		float targetWidth = maxWidth; 
		// Calculate height
		float targetHeight = targetWidth / WHRatio;
		
		if (targetHeight > maxHeight) {
			// Calculate width
			targetHeight = maxHeight;
			targetWidth = targetHeight * WHRatio;
		}
		
		// Update LayoutParams
		getLayoutParams().width = (int)targetWidth;
		// Needs layout params already set on this view, usually by its parent.
		getLayoutParams().height = (int)targetHeight;
	}
	
    /**
     * Halves both sides until each fits within maxSize and returns a power of two. For example,
     * 800x600 with maxSize 200 goes 400x300, then 200x150, and returns 4. BitmapFactory treats
     * inSampleSize as a power of two.
     */
    private int sampleSize(int width, int height, int maxSize) {

        int ssize = 1;
        while (width > maxSize || height > maxSize)
        {
            width = (width / 2);
            height = (height / 2);

            ssize = (ssize * 2);
        }

       return ssize;
    }	
	
	/* ---------------------------------------------------------------------------- */
	/*                 CacheManagerResponse Methods									*/
	/* ---------------------------------------------------------------------------- */
	@Override
	public void imageDownloaded(String url, String cachedPath) {
		// Applies a finished download only if this view is still assigned that URL, so a late
		// result for an earlier URL is ignored.
		if (url.equals(assignedUrl)) {
			setImageFromPath(cachedPath);
			displayingUrl = url;
		}
	}
}
