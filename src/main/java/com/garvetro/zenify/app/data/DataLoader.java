/*
 * Downloads the audio and image files that the tasks of the given levels point to, and keeps the
 * audio in one directory on external storage. Audio names are resolved against that directory and
 * are used only when their canonical path stays inside it. An existing audio file is reused unless
 * it is too small. Callers can also check, locate and delete audio files by the same name.
 */
package com.garvetro.zenify.app.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Task;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class DataLoader {

	public static final String audioDirPath = Environment.getExternalStorageDirectory().getPath() + "/zenify/data/audio/";

	/**
	 * Every audio request is given this one object as its Ion group.
	 */
	private static final Object downloadLock = new Object();

	public static void downloadLevelFiles(Context context, Collection<Level> levels) {
		log("downloadFiles");

		if (levels == null) {
			log("levels == null");
			return;
		}

		// Creates the .nomedia file first, so the media scanner skips the audio directory before
		// any file lands in it.
		createNoMediaFile();
		log("got " + levels.size() + " levels");

		// Without a context nothing is fetched, but the no-media file has already been created.
		if (context != null) {
			ImageLoader imageLoader = AppUtils.getImageLoader(context);

			for (Level l : levels) {
				for (Task t : l.getTasks()) {
					// Audio is written straight into the audio directory. Images are only handed
					// to the image loader, and nothing is written to disk here.
					if (t.hasAudio() && shouldDownloadAudio(t.getSound())) {
						Ion.with(context)
								.load("http://media.example/images/sounds/" + t.getSound()).group(downloadLock)
								.write(prepareAudioFile(t.getSound()));
					}

					if (t.hasImage()) {
						imageLoader.loadImage("http://media.example/images/" + t.getImageRaw(), AppUtils.createNoCacheDisplayOptions(),
								new SimpleImageLoadingListener());
					}
				}
			}
		}
	}

	// audio files smaller than 10000 bytes are treated as broken and downloaded again
	private static boolean shouldDownloadAudio(String path) {
		File file = new File(audioDirPath + path);

		// A name that resolves outside the audio directory is never downloaded.
		if (!isInAudioDir(file)) {
			return false;
		}

		if (file.exists()) {
			// Example: a 9000-byte file is deleted and true is returned; a 12000-byte file is kept
			// and false is returned.
			boolean isValid = file.length() >= 10000;

			if (!isValid) {
				file.delete();
			}

			return !isValid;
		}

		return true;
	}

	public static boolean audioFileExists(String name) {
		File file = new File(audioDirPath + name);
		return isInAudioDir(file) && file.exists();
	}

	private static boolean isInAudioDir(File file) {
		try {
			// The added separator stops a sibling directory whose name starts with "audio" from
			// matching. A name such as "../x" canonicalises outside the directory and fails.
			String base = new File(audioDirPath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public static String getAudioPath(String name) {
		return audioDirPath + name;
	}

	private static File prepareAudioFile(String name) {
		File file = new File(audioDirPath + name);
		file.getParentFile().mkdirs();

		return file;
	}

	private static void createNoMediaFile() {
		File noMediaFile = new File(audioDirPath + ".nomedia");

		if (!noMediaFile.exists()) {
			noMediaFile.getParentFile().mkdirs();

			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteAudioFile(String name) {
		File file = new File(audioDirPath + name);

		if (isInAudioDir(file) && file.exists()) {
			file.delete();
		}
	}

	private static void log(String text) {
		Log.e("DataLoader", text);
	}

}
