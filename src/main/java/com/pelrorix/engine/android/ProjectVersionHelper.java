package com.pelrorix.engine.android;

public class ProjectVersionHelper extends VersionHelper {

    ProjectVersionHelper()
    {
        // Values for this project's VersionHelper fields: the Google game version and a full build.
        GameVersion=VERSION_GOOGLE;
        IsFull = true;
        BackgroundSplashImage=com.telvator.hescgoogfull.R.layout.splashimage;
        BASE64_PUBLIC_KEY="BASE64_PUBLIC_KEY_PLACEHOLDER";
        PackageName = "com.telvator.hescgoogfull";
        // The app's label from the manifest.
        TellAFriendGameName = "Game";
        TellAFriendShortGameName = "Game";
    }
}
