/*
 * Tracks whether EditorActivity shows the face panel or the soft keyboard and switches between
 * them through the activity's callbacks. onClick flips between the two, displayInputMethod returns
 * to the keyboard only while the panel is shown, and onFinish hides the panel and reports whether
 * it did. The flag is flipped after each view change, so it always matches the screen.
 */
package net.daldelia.t;

import android.view.View;

/**
 * @Description :管理用户对面板行为的帮助类，这个类控制显示输入法、显示表情大表、控制图标的变换
 */
public final class FaceClickHelper{
private boolean isFaceDiaplay = false;
private EditorActivity activity;
	
	public FaceClickHelper(EditorActivity activity){
		this.activity = activity;
	}
	
	private void changeDisplayFlag(){
		if( isFaceDiaplay ) isFaceDiaplay = false;
		else isFaceDiaplay = true;
	}
	
	/**
	 * helper to judge if the face image is displayed.
	 * @return true if face image is displayed
	 */
	boolean isFaceDiaplay(){
		return isFaceDiaplay;
	}
	
	
	
	/**
	 * Updates the views for the current state first, then flips the flag.
	 */
	void onClick(View v){
		if( isFaceDiaplay ){
			activity.setInputMethodVisibility(true);
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();
		}else{
			activity.setInputMethodVisibility(false);
			activity.setFaceViewVisibility(true);
			activity.showKeyBoardImageSrc();
		}
		changeDisplayFlag();
	}
	
	public void displayInputMethod(){
		if(isFaceDiaplay){
			activity.setInputMethodVisibility(true);
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();
			
			changeDisplayFlag();
		}
	}
	
	/**
	 * True means the panel was open and has now been hidden.
	 */
	boolean onFinish(){
		if( isFaceDiaplay ){
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();
			
			changeDisplayFlag();
			
			return true;
		}else{
			return false;
	}
	}
	}
