/*
 * Keeps one temporary JPEG file in the photo cache, fills it by copying an image from a content:
 * or file: Uri, and decodes a reduced thumbnail from it. The path is fixed in the constructor and
 * set only when external storage is mounted, and every import first deletes the previous copy.
 */
package net.daldelia.t;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import desire.android.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.daldelia.t.utils.Utils;

final class ImageLoadingHelper {
	
	private File m_PicFile;
	private String m_strDefaultTempPath;
	private Activity activity;
	
	public ImageLoadingHelper(Activity activity) {
		this.activity = activity;
		
        if (FileUtil.hasSDCardMounted()) {
	        // The file is named after the current time in milliseconds; if a file of that name
	        // already exists, "(1)" is inserted before ".jpg".
	        m_strDefaultTempPath = Utils.getPhotoExternalCachePath() + "/" + System.currentTimeMillis() + ".jpg";
	        
	        //如果有相同的文件名
	        if (desire.FileUtil.hasExists(m_strDefaultTempPath)) {
	        	//添加特殊标记
	        	m_strDefaultTempPath = m_strDefaultTempPath.replace(".jpg", "(1).jpg");
	        }
	        
	        m_PicFile = new File(m_strDefaultTempPath);
	        if (m_PicFile != null) {
	        	desire.FileUtil.makesureParentExist(m_PicFile);
	        }
	        
	        // These options are static, so all instances share them; inSampleSize 4 decodes a
	        // quarter of each dimension, so a 4000×3000 image becomes 1000×750.
	        thumbnailOpts.inJustDecodeBounds = false;
			thumbnailOpts.inSampleSize = 4;
        }
	}
	
	public boolean isBitmap() {
		boolean m_isBitmap = false;
		if (desire.FileUtil.hasExists(m_PicFile)) {
			String strPicFile = m_PicFile.getName();
			if (!strPicFile.matches(".mp4") &&
					!strPicFile.matches(".avi") &&
					!strPicFile.matches(".mp3") &&
					!strPicFile.matches(".rm") &&
					!strPicFile.matches(".rmvb") &&
					!strPicFile.matches(".wmv") &&
					!strPicFile.matches(".flv")) {
				m_isBitmap = true;
			}
		}
		return m_isBitmap;
	}
	
	String getTempPath() {
		// Gives an empty string when no file was set up because no SD card was mounted.
		return m_PicFile == null ? "" : m_PicFile.getAbsolutePath();
	}
	
	void reset() {
		desire.FileUtil.deleteDependon(m_PicFile);
	}
	
	/**
	 * Schemes other than content and file copy nothing; any exception, including a stream that
	 * can't be opened, deletes the file again, and isBitmap then reports false.
	 */
	public void importBitmapFile(Uri fileUri, boolean isFromGalleryUri) {
		try {
			reset();
			desire.FileUtil.makesureFileExist(m_PicFile);
			String strScheme = fileUri.getScheme();
			if (strScheme.equals("content")) {
				desire.FileUtil.copy(activity.getContentResolver().openInputStream(fileUri), new FileOutputStream(m_PicFile));
			} else if (strScheme.equals("file")) {
				String strFilePath = fileUri.getPath();
				desire.FileUtil.copy(new FileInputStream(strFilePath), new FileOutputStream(m_PicFile));
			}
		} catch(Exception e) {
			//其它情况暂时不考虑。
			reset();
		}
	}

	/**
	 * Callers must check isBitmap first, because without an imported file this throws
	 * IllegalStateException.
	 */
	Bitmap createThumbnail() {
		if (!isBitmap()) {
			throw new IllegalStateException("There is no pic!");
		}
		
		//下面是创建缩略图方案
		return BitmapFactory.decodeFile(getTempPath(), thumbnailOpts);
	}
	private static BitmapFactory.Options thumbnailOpts = new BitmapFactory.Options();
}
