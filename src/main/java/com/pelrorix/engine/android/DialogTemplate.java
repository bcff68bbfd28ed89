/*
 * Shows a cancellable alert with the given title and message on the main activity's UI thread when
 * constructed with type 1; any other type does nothing.
 */
package com.pelrorix.engine.android;

import android.app.AlertDialog;
import android.app.DialogFragment;

public class DialogTemplate  extends DialogFragment {

    public DialogTemplate(int type,String title,String message){
        switch(type){
            case 1:
                InfoDialog(title,message);break;
        }
    }
    private void InfoDialog(final String title,final String message){
        // The flag is set at once on the calling thread, before the dialog is built and shown
        // later on the UI thread.
        MainActivity._Instance.ActivityWillBeShown=true;
        MainActivity._Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity._Instance);
                builder.setCancelable(true);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.show();
            }
        });




    }



}
