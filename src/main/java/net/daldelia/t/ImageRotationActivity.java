/*
 * Lets the user turn a picked picture in 90-degree steps and then keep it or discard it. onCreate
 * takes the picture either from a "uri" extra through ImageLoadingHelper or from a Bitmap in the
 * extras. It writes a copy to the path from Utils.getBitmapAbsolute and stores that path in
 * MainTabActivity.picAbsolute. The rotate buttons replace the in-memory bitmap. Confirm deletes
 * the file at picAbsolute, writes the rotated bitmap to the same path and sets
 * MainTabActivity.isFromImageRotation to true; cancel and Back delete the file and set the flag to
 * false. The result is handed back through those two static fields, not through an activity
 * result.
 */
package net.daldelia.t;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import desire.FileUtil;

import java.io.File;

public class ImageRotationActivity extends Activity implements View.OnClickListener{

	public Uri uri;
	public Bitmap bitmap;
	private ImageLoadingHelper m_ImageLoadingHelper;
	public ImageView iv_NO,iv_left,iv_right,iv_YES,iv_Pic;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_rotation_activity);
        init();
        
        // A "uri" extra is loaded through the helper. Without it, a Bitmap under "data" in the
        // extras is used. With neither, nothing is shown and bitmap stays null: only cancel works.
        uri = getIntent().getParcelableExtra("uri");
        if(uri==null){
        	Bundle data = getIntent().getExtras();
            if(data!=null){
            	bitmap = (Bitmap) data.getParcelable("data");
            	
            	// The extras bitmap is written and then compressed in every case, whereas
            	// displayInsertBitmap compresses only sources above 320000 bytes.
            	String p = net.daldelia.t.utils.Utils.getBitmapAbsolute();
				net.daldelia.t.utils.Utils.writeBitmapByAbsolute(p, bitmap);
				
				net.daldelia.t.utils.Utils.compress_picture(p);
				
				MainTabActivity.picAbsolute = p;
				iv_Pic.setImageBitmap(bitmap);
            }
        }else{
        	m_ImageLoadingHelper.importBitmapFile(uri, true);
        	// When the helper yields no bitmap, a toast reports it and bitmap stays null, so the
        	// rotate and confirm branches in onClick do nothing.
        	if(!m_ImageLoadingHelper.isBitmap()){
        		net.daldelia.t.utils.Utils.showToast(this, R.string.downloadpic_failed, Toast.LENGTH_SHORT);
        	}else{
            	displayInsertBitmap();
            }
        }
    }
    /**
     * 控件们添加事件，初始化
     */
    private void init() {
    	iv_NO = (ImageView)findViewById(R.id.iv_rotationNo);
    	iv_left = (ImageView)findViewById(R.id.iv_rotationLeft);
    	iv_right = (ImageView)findViewById(R.id.iv_rotationRight);
    	iv_YES = (ImageView)findViewById(R.id.iv_rotationYES);
    	iv_Pic = (ImageView)findViewById(R.id.iv_rotationPic);
    	
    	iv_NO.setOnClickListener(this);
    	iv_left.setOnClickListener(this);
    	iv_right.setOnClickListener(this);
    	iv_YES.setOnClickListener(this);
    	
    	m_ImageLoadingHelper = new ImageLoadingHelper(this);
	}
    /**
     * Shows the helper's thumbnail rather than the full file. The size test reads the helper's
     * temp file, not the thumbnail just written: a 500000-byte source gets compress_picture on the
     * written file, while a 300000-byte source is left as written. An OutOfMemoryError clears the
     * view, resets the helper and requests a collection instead of ending the activity.
     */
    private void displayInsertBitmap() {
		try {
			if(m_ImageLoadingHelper.isBitmap()){
				
				bitmap = m_ImageLoadingHelper.createThumbnail();
				long bsize = net.daldelia.t.utils.Utils.getFileSize(m_ImageLoadingHelper.getTempPath());
				System.out.println("原来size---"+bsize);
				
				String p = net.daldelia.t.utils.Utils.getBitmapAbsolute();
				net.daldelia.t.utils.Utils.writeBitmapByAbsolute(p, bitmap);
				
				if(bsize>320000){
					net.daldelia.t.utils.Utils.compress_picture(p);
				}
				MainTabActivity.picAbsolute = p;
				
				iv_Pic.setImageBitmap(bitmap);
			}else
				iv_Pic.setImageBitmap(null);
		} catch (OutOfMemoryError error) {
			iv_Pic.setImageBitmap(null);
			m_ImageLoadingHelper.reset();
			System.gc();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Cancel removes the file written in onCreate so the caller finds nothing, and clears the
		// flag the caller checks.
		if(v==iv_NO){
			MainTabActivity.isFromImageRotation=false;
			if(MainTabActivity.picAbsolute!=null){
				File f = new File(MainTabActivity.picAbsolute);
				if(f.exists())
					FileUtil.deleteDependon(f);
			}
			finish();
		}else if(v==iv_left && bitmap!=null){
			// Each turn builds a new bitmap through a Matrix, which swaps the sides: a 640x480
			// picture becomes 480x640. The last argument enables filtering.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(-90f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			iv_Pic.setImageBitmap(bitmap);
		}else if(v==iv_right && bitmap!=null){
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();// 旋转可以用Matrix
			matrix.postRotate(90f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);// 构造一个旋转90度的图片
			iv_Pic.setImageBitmap(bitmap);
		}else if(v==iv_YES && bitmap!=null){
			// The old file is deleted first and the rotated bitmap is written to the same path, so
			// picAbsolute still names the result for the caller.
			MainTabActivity.isFromImageRotation=true;
			if(MainTabActivity.picAbsolute!=null){
				File f = new File(MainTabActivity.picAbsolute);
				if(f.exists())
					FileUtil.deleteDependon(f);
			}
			net.daldelia.t.utils.Utils.writeBitmapByAbsolute(MainTabActivity.picAbsolute, bitmap);
			finish();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back does the same as the cancel button. Returning true consumes the key, so the default
        // Back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTabActivity.isFromImageRotation=false;
			if(MainTabActivity.picAbsolute!=null){
				File f = new File(MainTabActivity.picAbsolute);
				if(f.exists())
					FileUtil.deleteDependon(f);
			}
			finish();
			return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session hooks; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
