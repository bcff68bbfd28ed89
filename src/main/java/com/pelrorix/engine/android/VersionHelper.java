/*
 * Holds per-build settings that a concrete subclass fills in, and exposes the most recently
 * constructed instance as a process-wide singleton. Constructing any subclass replaces the shared
 * instance, so one must exist before SplashActivity runs; until then, sharedInstance logs an error
 * and returns null.
 */
package com.pelrorix.engine.android;

import android.app.Activity;
import android.util.Log;

public abstract class VersionHelper {
	
	/**
	 * GameVersion holds one of these two values, and callers compare against them to choose Google
	 * Play or Amazon behaviour.
	 */
	public static final int VERSION_GOOGLE = 1;
	public static final int VERSION_AMAZON = 2;
	
	protected static VersionHelper _sharedInstance = null;
	
	protected int BackgroundSplashImage;
	protected int GameVersion;
	protected String BASE64_PUBLIC_KEY;
	protected boolean IsFull;
	public boolean Unlocked;
	protected String TellAFriendGameName;
	protected String TellAFriendShortGameName;
    protected String PackageName;
	
	public String getPublicKey(){
		return BASE64_PUBLIC_KEY;
	}
	
	/**
	 * Forwards only on the Amazon build and catches any exception, so a failed unlock is logged
	 * instead of reaching the caller.
	 */
	public void UnlockAchievemnts(String achievemntID){
		if (VersionHelper.sharedInstance().getGameVersion() == VersionHelper.VERSION_AMAZON) {
			try {
				UserProfileStats.unlockAchievement(achievemntID);
			} catch(Exception x) {
				Log.d("HoEngine", "error in UnlockAmazonAchievement");
			}
		}
	}
	
	public static VersionHelper sharedInstance(){
		if(_sharedInstance == null)
			Log.e("HoEngine", "VersionHelper not initialized.");
		
		return _sharedInstance; 
	}
	
	public VersionHelper(){
		_sharedInstance = this;
	}
	
	public void setBackgroundImage(Activity a){
		a.setContentView(BackgroundSplashImage);
	}
	
	public int getGameVersion(){
		return GameVersion;
	}
	 
	public boolean isFull(){
		return IsFull;
	}
	
	public String getTellAFriendGameName(){
		return TellAFriendGameName;
	}
	
	public String getTellAFriendShortGameName(){
		return TellAFriendShortGameName;
	}
	
	public String getPackageName()
	{
		return PackageName;
	}
}
