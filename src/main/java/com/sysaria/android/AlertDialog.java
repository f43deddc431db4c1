/*
 * Shows a modal dialog with one or two buttons and makes showDialog block until the user presses
 * one. The button listeners store 0 or 1 through endDialog, which posts a message to mHandler.
 * That handler throws a RuntimeException, and showDialog catches it to leave its nested
 * Looper.loop and return the stored result. showDialog must run before any click, because
 * endDialog uses the handler it creates.
 */
package com.sysaria.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class AlertDialog extends android.app.AlertDialog.Builder {
	
	/**
	 * Holds 0 after the first button and 1 after the second; it is 0 until a click, as an int
	 * field defaults to 0.
	 */
	int dialogResult;
	Handler mHandler;

	
	public AlertDialog(Activity context, String title, String message, String button1, String button2) {
		
		super(context);
		
		setTitle(title);
		setMessage(message);
		setCancelable(false);
			
		setPositiveButton(button1, new DialogInterface.OnClickListener()
        {
             public void onClick(DialogInterface dialog, int which)
             {
            	 endDialog(0);

                  Log.d("AlertDialog", "button1 click result : " + dialogResult);
                  
              }
        });
        
		// A null or empty label adds no negative button, so the dialog can only end with result 0.
		if(button2!=null && button2.length()!=0)
		{
	        setNegativeButton(button2, new DialogInterface.OnClickListener()
	        { 
	           public void onClick(DialogInterface dialog, int which)
	           {
	               endDialog(1);
            	   Log.d("AlertDialog", "button2 click result : " + dialogResult);
	           }

	        });
		}
        
        Log.d("AlertDialog", " result : " + dialogResult );
	}
	
	
	public int getDialogResult()
    {
    return dialogResult;
    }
    
	public void setDialogResult(int r)
    {
    dialogResult = r;
    }

    public void endDialog(int r)
    {
    setDialogResult(r);
    Message m = mHandler.obtainMessage();
    mHandler.sendMessage(m);
    
    }
    
    public int showDialog()
    {
	    // The no-argument Handler binds to the calling thread's looper, which is the loop started
	    // below, so the thrown exception surfaces inside the try and ends the wait.
	    mHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message mesg)
	        {
	            throw new RuntimeException();
	        }
	    };
	
	    super.show();
	    
	    // block in a nested message loop until a button handler throws to break out
	    try
	    {
	        Looper.loop();
	    }
	    catch(RuntimeException e){
	    	Log.d("RuntimeException", "RuntimeException exit from " + "Alert Dialog");
	    }
	    
	    return dialogResult;
    }
    

}
