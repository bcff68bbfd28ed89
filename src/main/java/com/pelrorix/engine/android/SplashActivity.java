/*
 * Launch screen that finds the game's data before it hands off to MainActivity. onCreate shows the
 * splash layout and passes the expected expansion-file path and the device language to the native
 * library. onStart then either re-shows the progress dialog for a download already started, or
 * runs init. init looks for the OBB file or packaged assets and, where they are missing, starts
 * the Google Play expansion downloader. Downloader callbacks drive the dialog and, on completion,
 * open MainActivity once, while each failure state shows a dialog whose OK button kills the
 * process.
 */
package com.pelrorix.engine.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.support.v4.net.MobileLinkQualityInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.regex.Pattern;

import unnamed.u5104;

public class SplashActivity extends Activity implements IDownloaderClient
{
	/**
	 * Created in onStart or initDownloadObb while a download runs, then dismissed and cleared in
	 * onStop; the progress and completion callbacks check it for null because it can be gone when
	 * they arrive.
	 */
	public ProgressDialog mProgressDialog;
    /**
     * Non-null only after initDownloadObb has started a download; onStart, onPause and onResume
     * test it to tell download mode from normal startup, and its Messenger carries service updates
     * back to this activity.
     */
    public IStub mDownloaderClientStub;
	public IDownloaderService mRemoteService;
	private static final String EXP_PATH = "/Android/obb/";
	/**
	 * Guards STATE_COMPLETED so that MainActivity is started at most once, even if completion is
	 * reported more than once.
	 */
	private boolean LaunchedActivity = false;
	/**
	 * Assigned in onCreate; the OBB listener reads mounted paths through it, so a mount result
	 * must not arrive before onCreate has run.
	 */
	private StorageManager mSM;
	
	/**
	 * Set to true at the end of onCreate setup and never reset in this class.
	 */
	public static boolean SplashStarted = false;
	
	/**
	 * Loads the "Game" native library when the class is initialized, so the native methods below
	 * resolve before any of them is called.
	 */
	static
	{
	    System.loadLibrary("Game");   
	}
	
	private void setContentView(SplashActivity splashActivity) {
	}
	
	/**
	 * Handles an OBB mount result. MOUNTED passes the mounted path to native code and switches to
	 * MainActivity. -1 and ERROR_COULD_NOT_MOUNT show a dialog whose OK button kills the process.
	 * Other non-MOUNTED states are only logged. The path lookup and nativeSetObbPath run for every
	 * state, including failures.
	 */
	OnObbStateChangeListener mEventListener = new OnObbStateChangeListener() {
        @Override
        public void onObbStateChange(String path, int state) {
                // Any state other than MOUNTED is logged as a failure.
                if(state!=OnObbStateChangeListener.MOUNTED)
                	Log.d("HoEngine", "Obb mount failed with state: " + String.valueOf(state));
                
                if(state==-1 || state == OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT){
                	runOnUiThread(new Runnable() {
            			public void run()
            		    {
            				 AlertDialog d = new AlertDialog.Builder(SplashActivity.this).create();
            				 d.setMessage("Obb mounting failed. Try to restart your device.");
            				 d.setButton(getResources().getText(android.R.string.ok), 
            					new DialogInterface.OnClickListener()
            					{
            					    public void onClick(DialogInterface dialog, int which)
            						{
            					    	android.os.Process.killProcess(android.os.Process.myPid());
            					    }
            					}
            				 );
            				 d.show();
            		    }
            		});
                }
                
                Log.d("HoEngine", "Obb mount STATE IS: " + String.valueOf(state));
                
                Log.d("HoEngine", "Mounted path: " + mSM.getMountedObbPath(path));
                String the_path = mSM.getMountedObbPath(path);

                nativeSetObbPath(the_path);
                
                // Only a successful mount moves on; a failed one either waits for the kill dialog
                // or stays on this screen.
                if(state==OnObbStateChangeListener.MOUNTED){
                	Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        			SplashActivity.this.startActivity(mainIntent);
        			SplashActivity.this.finish();
                }
        }
	};
    
	public native void nativeSetObbPath(String path);
	public native void nativeSetArchivePath(String path);
	public native void nativeObbAvailable(int available);
    public native void nativeFolder(String model);
	public native void nativeGetFdInfo(long offset, long length);
	public native void nativeAsset(AssetManager assets);
	public native void nativeGetDeviceLang(String language);

	/**
	 * True only when there is an active network and it reports connected; with no active network,
	 * getActiveNetworkInfo gives null and the result is false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	    
	 /**
	  * Posts an OK-only dialog to the UI thread, so it can be called from any thread; pressing OK
	  * ends the whole process, not just this activity.
	  */
	 public void ErrorMessage(final String error)
	 {
		runOnUiThread(new Runnable() {
			public void run()
		    {
				 AlertDialog d = new AlertDialog.Builder(SplashActivity.this).create();
				 d.setMessage(error);
				 d.setButton(getResources().getText(android.R.string.ok), 
					new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int which)
						{
					    	android.os.Process.killProcess(android.os.Process.myPid());
					    }
					}
				 );
				 d.show();
		    }
		});
	 }
	
	/**
	 * Builds the path where Google Play stores the main expansion file: <external
	 * storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For example, versionCode 12
	 * gives main.12.<package>.obb. If the package lookup throws, the exception is printed and null
	 * is returned.
	 */
	public String getExpansionFile(){
    	String packageName=getApplicationContext().getPackageName();
		
		String completePath = null;
    	
    	try 
    	{
    		int the_version=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    		
			File x=Environment.getExternalStorageDirectory();
			File file_obb = new File(x.toString()+ "/Android/obb/"+packageName);
	    	
			completePath = file_obb + File.separator + "main." +  (the_version) + "." + packageName + ".obb";
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	return completePath;
	}
	
	/**
	 * Returns true at the first account whose name matches Patterns.EMAIL_ADDRESS and is longer
	 * than three characters. With no accounts, or none that match, it returns false, and
	 * initDownloadObb then refuses to download.
	 */
	public boolean getGoogleAccount(){
		boolean canDownload = false;
		
		 Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+    
		 Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
		  
		  for (Account account : accounts) {
				  if (emailPattern.matcher(account.name).matches()) {

					  String possibleEmail = account.name;
					  if(possibleEmail.length()>3)
					  {
						  canDownload = true;
						  break;
					  }
				    }
			  }
		  
		  return canDownload;
	}
	
	public void getLocalLanguage() {
		String language;
		// Keeps the first two characters of the system locale string, so "en_US" becomes "en".
		language = Resources.getSystem().getConfiguration().locale.toString().substring(0, 2);
		if(language.equals(null)) language = "en";
		nativeGetDeviceLang(language);
    }
	
	/**
	 * Order matters here: mSM must be set before any OBB callback can run. A VersionHelper
	 * subclass must already have been constructed, because setBackgroundImage and init go through
	 * sharedInstance, which returns null until then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		u5104.三(SplashActivity.this);
		
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        mSM = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        
        // Sets the splash layout chosen by the build's VersionHelper as this activity's content.
        VersionHelper.sharedInstance().setBackgroundImage(SplashActivity.this);
        
        // Native code receives the expected OBB path whether or not the file exists; init decides
        // later where data is actually read from.
        nativeSetArchivePath(getExpansionFile());
        
        SplashStarted = true;
        
        getLocalLanguage();
        MobileLinkQualityInfo.iLLLLiiIIiIILLii(SplashActivity.this);
        
	}

	
	/**
	 * If this activity has already started a download (stub set), only the progress dialog is
	 * rebuilt, because onStop dismissed it; otherwise the full init runs.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.d("HoEngine", "onStart");

		if(mDownloaderClientStub!=null)
		{
			mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage("Downloading expansion files.");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
		}
		else
		{
			init();
		}
	}
    
	/**
	 * Detaches from the downloader service while paused; onResume attaches again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mDownloaderClientStub!=null)
			mDownloaderClientStub.disconnect(this);
	}

	/**
	 * Reconnects the client stub; the service then answers through onServiceConnected, and
	 * progress and state callbacks resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mDownloaderClientStub!=null)
			mDownloaderClientStub.connect(this);
	}
	
	/**
	 * Dismisses the dialog when the activity stops so that it does not outlive the window; onStart
	 * rebuilds it if a download is still pending.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if(mProgressDialog!=null)
		{
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Chooses where game data comes from. On the Google build, if the OBB folder exists and the
	 * version code is known, it uses the main OBB when that file exists, or else downloads it (or
	 * shows an error when offline). If the folder is missing, it probes a packaged asset and
	 * downloads only when that probe fails. MainActivity is opened here only for a found OBB or
	 * for the Amazon build; otherwise the download completion callback opens it.
	 */
	public void init()
	{	
		// Native code gets the app's private files directory and the AssetManager before any data
		// source is chosen.
		nativeFolder(getApplicationContext().getFilesDir().toString());
		AssetManager assetManager = getResources().getAssets();
        nativeAsset(assetManager);
    
        // Stays 0 if the package lookup fails, and 0 skips the whole OBB file check below.
        int the_version = 0;
        
        try 
    	{
			the_version=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}

		String path = null;
		
		if(VersionHelper.sharedInstance().getGameVersion() == VersionHelper.VERSION_GOOGLE)
		{
			String mainPath= Environment.getExternalStorageDirectory().getAbsolutePath();
			String packageName=getApplicationContext().getPackageName();
			String fullPath=mainPath+ EXP_PATH +packageName;
			
			 // Without mounted external storage, nothing is checked or downloaded and path stays
			 // null.
			 if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			 {
			 	Log.d("HoEngine", "SD card not mounted.");
			 }
			else
			{
			 	File x = Environment.getExternalStorageDirectory();
				File file_obb = new File(x.toString()+ EXP_PATH +packageName);
			
				if(file_obb.exists())
				{
			     	if(the_version>0)
			     	{
			     		String path_obb = file_obb + File.separator + "main." + (the_version) + "." + packageName + ".obb";
			     		File obbFile = new File(path_obb);
	
			     		// Reported as available as soon as the folder exists and the version is
			     		// known, before the file itself is checked.
			     		nativeObbAvailable(1);
	
			     		if(obbFile.isFile())
			     		{
			     			path=path_obb;
			     		}
			     		else
			     		{
			     			if(isNetworkAvailable())
			     			{
			     				initDownloadObb();	
			     			}
			     			else
			     			{
			     				ErrorMessage("Error Downloading Resources. Please check your internet connection.");
			     			}
			     		}	
			     	}
			 	}
			 	else
			 	{
	 				// With no OBB folder, native code is told that no expansion file exists.
	 				nativeObbAvailable(0);

	 				try 
	 	    		{
	 		        	// Only a probe: if this asset opens, the game data is packaged in the APK
	 		        	// and no download is needed. The stream is closed unread.
	 		        	String testPath = "data/game.script";
	 		        	assetManager.open(testPath).close();
	 		    	}
	 		        catch (Exception e) 
	 		        {
	 		        	if(isNetworkAvailable())
		     			{
		     				initDownloadObb();	
		     			}
		     			else
		     			{
		     				ErrorMessage("Error Downloading Resources. Please check your internet connection.");
		     			}
	 	            }
			 	}
			}
		}
    	
	    // Both branches pass null to nativeSetObbPath; the OBB path that was found is not sent
	    // from here.
	    if(path==null)
	    {
	    	Log.d("HoEngine", (VersionHelper.sharedInstance().getGameVersion()==VersionHelper.VERSION_GOOGLE) ?  "Mounting obb failed" : "Reading from assets");
	    	nativeSetObbPath(null);
	    	
	    	// The Amazon build never downloads an OBB, so it goes straight to MainActivity.
	    	if(VersionHelper.sharedInstance().getGameVersion()==VersionHelper.VERSION_AMAZON)//If its amazon... we dont download obb!Next step.
			{
				Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
	        	startActivity(mainIntent);
	        	finish();
			}
	    }
	    else
	    {
	    	nativeSetObbPath(null);	
	    	
	    	Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        	startActivity(mainIntent);
        	finish();
	    }
    }
	
	/**
	 * Starts the Play expansion downloader only when getGoogleAccount finds an e-mail account. The
	 * relaunch Intent copies this activity's action and categories and adds NEW_TASK|CLEAR_TOP, so
	 * tapping the download notification brings back this screen. When a download is needed, the
	 * client stub is created (onResume connects it) and a non-cancelable progress dialog is shown.
	 * Any exception is only logged.
	 */
	public void initDownloadObb()
	{
        // Build an Intent to start this activity from the Notification
		if(getGoogleAccount())
		{
	        try {
	        	
	        	Intent launchIntent = SplashActivity.this.getIntent();
	            Intent intent = new Intent(SplashActivity.this,
	            		SplashActivity.this.getClass());
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.setAction(launchIntent.getAction());
	            if (launchIntent.getCategories() != null) {
	                for (String category : launchIntent.getCategories()) {
	                    intent.addCategory(category);
	                }
	            }

	            // Build PendingIntent used to open this activity from Notification
	            PendingIntent pendingIntent =
	                PendingIntent.getActivity(SplashActivity.this,
	                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            
	            // Request to start the download
	            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(SplashActivity.this, pendingIntent,
		              	ObbService.class);

	            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
	                // The DownloaderService has started downloading the files,
	                // show progress
	            	
	                mDownloaderClientStub = DownloaderClientMarshaller
	                        .CreateStub(this, ObbService.class);
	                
	                mProgressDialog = new ProgressDialog(this);
	                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                mProgressDialog.setMessage("Downloading expansion files.");
	                mProgressDialog.setCancelable(false);
	                mProgressDialog.show();
	            } else {
	            	
	                Log.v("HoEngine", "No download required");
	            }
	        } catch (Exception e) {
	            Log.w("HoEngine", "Catch Exception try expansion files");
	        } 
		}
		else
		{
			ErrorMessage("Download error. You need to have google account to proceed.");
		}
	}
	
	/**
	 * Runs after the stub connects: it wraps the service Messenger in a proxy and hands it this
	 * client's Messenger, so that state and progress updates reach this activity.
	 */
	@Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }
 
	/**
	 * Only COMPLETED and the five failure states act; idle, fetching, connecting, downloading and
	 * paused states change nothing. Each failure shows a dialog whose OK button kills the process.
	 * FAILED and FAILED_CANCELED show the state constant's name as their message.
	 */
	@Override
	public void onDownloadStateChanged(int newState) 
	{
        switch (newState)
        {
            case IDownloaderClient.STATE_IDLE:
                break;
                
            case IDownloaderClient.STATE_FETCHING_URL:
                break;
                
            case IDownloaderClient.STATE_CONNECTING:
                break;
                
            case IDownloaderClient.STATE_DOWNLOADING:
                break;

            // Marks the OBB as available and opens MainActivity on the UI thread; LaunchedActivity
            // keeps a repeated completion from launching it twice.
            case IDownloaderClient.STATE_COMPLETED:
            	if(mProgressDialog!=null)
            		mProgressDialog.dismiss();
            	
            	if(!LaunchedActivity)
            	{
	            	LaunchedActivity = true;

	            	runOnUiThread(new Runnable() {
	        			public void run()
	        		    {
	        		    	nativeObbAvailable(1);
	        		    	
	        		    	// Handle any final initialization work.
	                    	Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
	                    	SplashActivity.this.startActivity(mainIntent);
	                    	SplashActivity.this.finish();
	        		    }
	        		});
            	}
            	
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            	runOnUiThread(new Runnable() {
        			public void run()
        		    {
        				 AlertDialog d = new AlertDialog.Builder(SplashActivity.this).create();
        				 d.setMessage("STATE_FAILED_CANCELED");
        				 d.setButton(getResources().getText(android.R.string.ok), 
        					new DialogInterface.OnClickListener()
        					{
        					    public void onClick(DialogInterface dialog, int which)
        						{
        					    	android.os.Process.killProcess(android.os.Process.myPid());
        					    }
        					}
        				 );
        				 d.show();
        		    }
        		});
            	
                break;
                
            case IDownloaderClient.STATE_FAILED:
            	runOnUiThread(new Runnable() {
        			public void run()
        		    {
        				 AlertDialog d = new AlertDialog.Builder(SplashActivity.this).create();
        				 d.setMessage("STATE_FAILED");
        				 d.setButton(getResources().getText(android.R.string.ok), 
        					new DialogInterface.OnClickListener()
        					{
        					    public void onClick(DialogInterface dialog, int which)
        						{
        					    	android.os.Process.killProcess(android.os.Process.myPid());
        					    }
        					}
        				 );
        				 d.show();
        		    }
        		});
                break;
                
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            	runOnUiThread(new Runnable() 
            	{
            		public void run()
            		{
            			 AlertDialog d = new AlertDialog.Builder(SplashActivity.this).create();
            			 d.setMessage("Error contacting licensing server.");
            			 d.setButton(getResources().getText(android.R.string.ok), 
            			    new DialogInterface.OnClickListener()
            				{
            				    public void onClick(DialogInterface dialog, int which)
            					{
            				    	android.os.Process.killProcess(android.os.Process.myPid());
            				    	finish();
            				    }
            				});
            			 
            			d.show();
            		}
            	});

            	break;
            
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            	runOnUiThread(new Runnable() {
        			public void run()
        		    {
        				 AlertDialog d = new AlertDialog.Builder(SplashActivity.this).create();
        				 d.setMessage("Download failed. Game is unlicenced.");
        				 d.setButton(getResources().getText(android.R.string.ok), 
        					new DialogInterface.OnClickListener()
        					{
        					    public void onClick(DialogInterface dialog, int which)
        						{
        					    	android.os.Process.killProcess(android.os.Process.myPid());
        					    }
        					}
        				 );
        				 d.show();
        		    }
        		});
            	
            	break;
            
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            	runOnUiThread(new Runnable() {
        			public void run()
        		    {
        				 AlertDialog d = new AlertDialog.Builder(SplashActivity.this).create();
        				 d.setMessage("Sd card storage is full.");
        				 d.setButton(getResources().getText(android.R.string.ok), 
        					new DialogInterface.OnClickListener()
        					{
        					    public void onClick(DialogInterface dialog, int which)
        						{
        					    	android.os.Process.killProcess(android.os.Process.myPid());
        					    }
        					}
        				 );
        				 d.show();
        		    }
        		});
            	
            	break;
            
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            	break;
            
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            	break;
            
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
            	break;
            
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            	break;
            
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            	break;
            
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            	break;

        }
	}
	
	/**
	 * Converts the overall byte counts to a 0–100 percentage for the dialog: 50 MB done of 200 MB
	 * gives 100*50/200 = 25. Multiplying before dividing keeps integer division from returning 0
	 * for every value below the total.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		long progress_data = (100*progress.mOverallProgress)/progress.mOverallTotal;
		
    	if (mProgressDialog != null) 
        {
    		mProgressDialog.setProgress((int)progress_data);
        }
	}
}
