/*
 * Resolves image values to drawables and puts them on views. The public calls parse the value with
 * getSource, handle colours, files and drawable resources at once, and send URLs to a fixed thread
 * pool. download fetches over HTTP, and fetch saves, decodes, optionally caches and then posts the
 * bitmap to the main thread. mRequested records the latest source asked for each view, so a
 * download that finishes after a newer request is dropped. The single instance reads its sizes
 * from resources on creation, so it should first be obtained after Cache.initiate.
 */
package com.ralmezo.avm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Puts images on views. An image value is "IMAGE", an optional ':' and a source, or the source
 * alone (as in _screen.background): "#RRGGBB" is a colour, "file:..." or "/..." a file, a name
 * found under Utilities.getFilesDir() that file, any other URL is fetched on a background thread
 * and then posted to the view, and anything else names a drawable of the app (an extension is
 * ignored). ImageViews get the image as their content; a WebView loads a URL or a file; any other
 * view gets it as its background.
 */
public class ImageManager {
	/**
	 * Created on the first getInstance call; its cache and pool sizes stay fixed from then on.
	 */
	private static ImageManager instance = null;

	/** Fetched bitmaps by URL, for requests made with bCache true. */
	private final LruCache<String, Bitmap> mBitmaps;

	/** The latest image asked for each view, so a late download does not replace a newer image. */
	private final Map<View, String> mRequested = new WeakHashMap<View, String>();

	private final ExecutorService executor;

	/**
	 * Bound to the main looper, so work posted here may touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageManager() {
		// These fallback sizes apply only when the instance is created before Cache has a context.
		int iMaxBitmaps = 50;
		int iMaxDownloads = 3;
		if (Cache.context != null) {
			Resources res = Cache.context.getResources();
			iMaxBitmaps = res.getInteger(R.integer.maxBitmaps);
			iMaxDownloads = res.getInteger(R.integer.maxConcurrentImageDownloads);
		}
		// With the default sizeOf the LruCache counts entries, so this limits how many bitmaps are
		// kept, not their bytes; Math.max keeps the size positive, which LruCache needs.
		mBitmaps = new LruCache<String, Bitmap>(Math.max(1, iMaxBitmaps));
		// At most iMaxDownloads downloads run at once and the rest wait in the pool's queue;
		// daemon threads do not keep the process alive on their own.
		executor = Executors.newFixedThreadPool(Math.max(1, iMaxDownloads), new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ImageManager");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * The single instance.
	 */
	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * Puts the image on the view; null or an empty source clears it. A URL is fetched in the
	 * background; bCache keeps the fetched bitmap for the next request of that URL.
	 */
	public void UpdateView(View view, String sImage, boolean bCache) {
		if (view == null) {
			return;
		}
		// The request is recorded before any branch, so even a local image or a clear cancels an
		// older download still in flight for this view.
		final String sSource = getSource(sImage);
		synchronized (mRequested) {
			mRequested.put(view, sSource);
		}
		if (sSource != null && isRemote(sSource)) {
			if (view instanceof WebView) {
				((WebView) view).loadUrl(sSource);
				return;
			}
			// A cache hit is applied at once; a miss starts a GET without saving a file, and the
			// view keeps its old image until the download arrives.
			Bitmap bitmap = mBitmaps.get(sSource);
			if (bitmap != null) {
				apply(view, new BitmapDrawable(view.getResources(), bitmap));
			} else {
				fetch(view, sSource, bCache, 1, null, null);
			}
			return;
		}
		// Non-URL sources are checked as files first, so a file in the files folder wins over a
		// drawable resource of the same name.
		File file = sSource == null ? null : getFile(sSource);
		if (view instanceof WebView && file != null) {
			((WebView) view).loadUrl("file://" + file.getAbsolutePath());
			return;
		}
		// A null source or an image not found gives a null drawable, which clears the view.
		apply(view, getLocalDrawable(view.getContext(), sSource, file));
	}

	/**
	 * Fetches the image at the URL with the request type (1 GET, 2 POST with the post parameters),
	 * saves it as Utilities.getFilesDir()/sFileName when sFileName is given, and puts it on the
	 * view. Only a 200 answer whose Content-Type is an image is kept.
	 */
	public void UpdateView(View view, String sUrl, boolean bCache, int iRequestType, HashMap<String, String> postParams, String sFileName) {
		// Unlike the other UpdateView, a null URL returns without touching the view or its
		// recorded request.
		if (sUrl == null) {
			return;
		}
		// A null view still downloads and saves the file; there is just nothing to post the result
		// to.
		if (view != null) {
			synchronized (mRequested) {
				mRequested.put(view, sUrl);
			}
		}
		// The caller reuses its map for the next image, so it is copied now.
		fetch(view, sUrl, bCache, iRequestType, postParams == null ? null : new HashMap<String, String>(postParams), sFileName);
	}

	/**
	 * The image as a drawable, or null. A URL gives its cached bitmap (null until fetched; the
	 * fetch is started). The view, when given, supplies the context; iState (the view state the
	 * drawable is meant for) does not change the image.
	 */
	public Drawable getDrawable(View view, String sImage, boolean bCache, int iState) {
		String sSource = getSource(sImage);
		if (sSource == null) {
			return null;
		}
		// Without a view, Cache.context supplies the resources, so it must already be set.
		Context context = view != null ? view.getContext() : Cache.context;
		if (isRemote(sSource)) {
			Bitmap bitmap = mBitmaps.get(sSource);
			if (bitmap == null) {
				// The fetch always caches, so a later call for the same URL finds the bitmap;
				// until then each call returns null and starts another fetch.
				fetch(null, sSource, true, 1, null, null);
				return null;
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		return getLocalDrawable(context, sSource, getFile(sSource));
	}

	/**
	 * The source part of an image value, or null when there is none.
	 */
	private static String getSource(String sImage) {
		// For example "IMAGE: logo.png" becomes ": logo.png", then " logo.png", then "logo.png";
		// "IMAGE" alone or a blank value gives null.
		if (sImage == null) {
			return null;
		}
		String sSource = sImage.trim();
		if (sSource.startsWith("IMAGE")) {
			sSource = sSource.substring(5);
			if (sSource.startsWith(":")) {
				sSource = sSource.substring(1);
			}
			sSource = sSource.trim();
		}
		return sSource.length() == 0 ? null : sSource;
	}

	private static boolean isRemote(String sSource) {
		// The file: test comes first, so such a source is never fetched, whatever Utilities.isUrl
		// says of it.
		return !sSource.startsWith("file:") && Utilities.isUrl(sSource);
	}

	/**
	 * The file a source names, or null when it names none that exists.
	 */
	private static File getFile(String sSource) {
		File file;
		if (sSource.startsWith("file:")) {
			file = new File(sSource.replaceFirst("^file:(//)?", ""));
		} else if (sSource.startsWith("/")) {
			file = new File(sSource);
		} else {
			// A bare name is looked up in the files folder only once Cache has a context.
			String sFilesDir = Cache.context == null ? null : Utilities.getFilesDir();
			file = sFilesDir == null ? null : new File(sFilesDir, sSource);
		}
		// Directories and missing paths give null, so the caller falls through to the drawable
		// lookup.
		return file != null && file.isFile() ? file : null;
	}

	/**
	 * A colour, a file or a drawable resource of the app; null when not found.
	 */
	private static Drawable getLocalDrawable(Context context, String sSource, File file) {
		if (sSource == null || context == null) {
			return null;
		}
		Resources res = context.getResources();
		// A "#" source is only ever a colour; a bad colour returns null and is never retried as a
		// file or resource.
		if (sSource.startsWith("#")) {
			try {
				return new ColorDrawable(Color.parseColor(sSource));
			} catch (IllegalArgumentException iae) {
				LogManager.logError("Unable to parse image colour: " + sSource);
				return null;
			}
		}
		// An existing file that fails to decode gives null, and no drawable resource is tried.
		if (file != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			return bitmap == null ? null : new BitmapDrawable(res, bitmap);
		}
		// Only the last extension is cut: "logo.png" gives "logo", while ".png" keeps its dot
		// because the index must be above 0.
		String sName = sSource.lastIndexOf('.') > 0 ? sSource.substring(0, sSource.lastIndexOf('.')) : sSource;
		// getIdentifier returns 0 for an unknown name in the app's own package.
		int iResId = res.getIdentifier(sName, "drawable", context.getPackageName());
		if (iResId == 0) {
			LogManager.logError("Unable to find image: " + sSource);
			return null;
		}
		return res.getDrawable(iResId);
	}

	/**
	 * Puts the drawable on the view, or clears the view's image when it is null.
	 */
	private static void apply(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Fetches on a background thread, then saves the image and posts it to the view (if the view
	 * still wants this image).
	 */
	private void fetch(final View view, final String sUrl, final boolean bCache, final int iRequestType,
			final HashMap<String, String> postParams, final String sFileName) {
		// Runs on a pool thread, so the download, the file write and the decode never block the
		// caller.
		executor.execute(new Runnable() {
			public void run() {
				byte[] bytes = download(sUrl, iRequestType, postParams);
				if (bytes == null) {
					return;
				}
				// The bytes are saved before decoding, so the file is written even when they later
				// fail to decode as a bitmap.
				if (sFileName != null && sFileName.length() > 0) {
					Utilities.copyFile(new ByteArrayInputStream(bytes), new File(Utilities.getFilesDir(), sFileName).getPath(), true);
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null) {
					LogManager.logError("Unable to decode image from URL: " + sUrl);
					return;
				}
				// The bitmap is cached before the view check, so a viewless getDrawable fetch
				// still fills the cache.
				if (bCache) {
					mBitmaps.put(sUrl, bitmap);
				}
				if (view == null) {
					return;
				}
				// Views may be changed only on the main thread, so the result is posted there.
				handler.post(new Runnable() {
					public void run() {
						synchronized (mRequested) {
							// If the view has since asked for another source, or was cleared, this
							// bitmap is dropped.
							if (!sUrl.equals(mRequested.get(view))) {
								return;
							}
						}
						apply(view, new BitmapDrawable(view.getResources(), bitmap));
					}
				});
			}
		});
	}

	/**
	 * The body of a 200 answer whose Content-Type is an image, else null.
	 */
	private static byte[] download(String sUrl, int iRequestType, HashMap<String, String> postParams) {
		try {
			HttpUriRequest request;
			// Any request type other than 2 is a GET, and a POST with null parameters is passed on
			// to Utilities.convertHashMapToNameValuePairs as it is.
			if (iRequestType == 2) {
				HttpPost post = new HttpPost(sUrl);
				post.setEntity(new UrlEncodedFormEntity(Utilities.convertHashMapToNameValuePairs(postParams), "UTF-8"));
				request = post;
			} else {
				request = new HttpGet(sUrl);
			}
			DefaultHttpClient client = HttpUtils.getThreadSafeClient();
			// Sharing Cache's cookie store sends the same session cookies as the engine's other
			// HTTP calls.
			if (Cache.cookieStore != null) {
				client.setCookieStore(Cache.cookieStore);
			}
			HttpResponse response = client.execute(request);
			Header contentType = response.getEntity() == null ? null : response.getEntity().getContentType();
			// The body is read in full before the status check, which also consumes the response
			// entity on the failure paths.
			byte[] bytes = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
			// All three must hold: status 200, a Content-Type header, and a value beginning with
			// "image/"; anything else is logged with its status and gives null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || contentType == null || !contentType.getValue().startsWith("image/")) {
				LogManager.logError("No image from URL: " + sUrl + " (HTTP " + response.getStatusLine().getStatusCode() + ")");
				return null;
			}
			return bytes;
		} catch (Exception e) {
			LogManager.logError(e, "Unable to get image from URL: " + sUrl);
			return null;
		}
	}
}
