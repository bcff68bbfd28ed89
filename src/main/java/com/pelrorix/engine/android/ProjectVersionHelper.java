package com.pelrorix.engine.android;

public class ProjectVersionHelper extends VersionHelper {

    ProjectVersionHelper()
    {
        // Values for this project's VersionHelper fields: game version 1 and a full build.
        GameVersion=1;
        IsFull = true;
        BackgroundSplashImage=com.telvator.hescgoogfull.R.layout.splashimage;
        BASE64_PUBLIC_KEY="BASE64_PUBLIC_KEY_PLACEHOLDER";
        PackageName = "com.telvator.hescgoogfull";
        // The app's label from the manifest.
        TellAFriendGameName = "Game";
        TellAFriendShortGameName = "Game";
    }
}
